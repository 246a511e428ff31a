/*
 * Measures itself from the dot count, radius and margin, and draws the dots centred along its long
 * axis. Every setter stores its value and redraws. count, orientation and margin also request a
 * new layout because they change the size; currentItem only changes a colour.
 */
package com.zenbetra.meetin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row (orientation 0) or column (orientation 1) of dots, one per page, centred in the view. The
 * dot of the current page is darker.
 */
public class CirclePageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Three density-independent pixels, fixed in the constructor.
     */
    private final float radius;

    private int count;

    private int currentItem;

    private int orientation;

    /**
     * Space between two dots, in pixels.
     */
    private int circleMargin;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
        invalidate();
    }

    public void setCircleMargin(int circleMargin) {
        this.circleMargin = circleMargin;
        requestLayout();
        invalidate();
    }

    private int getLength() {
        // Full length of the row: count diameters plus count-1 gaps, with no gap when there are no
        // dots. Example: 4 dots, radius 6 and margin 10 give 48 + 30 = 78.
        return (int) Math.ceil(count * 2 * radius + Math.max(count - 1, 0) * circleMargin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = getLength();
        int thickness = (int) Math.ceil(2 * radius);
        // resolveSize keeps the wanted size unless the parent's spec is exact or allows less.
        setMeasuredDimension(resolveSize(orientation == 0 ? length : thickness, widthMeasureSpec),
                resolveSize(orientation == 0 ? thickness : length, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centre of the first dot: the spare space is split evenly and one radius is added.
        // Example: width 100, length 78 and radius 6 give 11 + 6 = 17, and each next dot sits 22
        // further on.
        float along = ((orientation == 0 ? getWidth() : getHeight()) - getLength()) / 2f + radius;
        float across = (orientation == 0 ? getHeight() : getWidth()) / 2f;
        for (int i = 0; i < count; i++) {
            // A currentItem outside 0..count-1 leaves every dot light.
            paint.setColor(i == currentItem ? 0xFF888888 : 0xFFD8D8D8);
            float at = along + i * (2 * radius + circleMargin);
            canvas.drawCircle(orientation == 0 ? at : across, orientation == 0 ? across : at, radius, paint);
        }
    }
}
