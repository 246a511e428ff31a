package com.zenbetra.meetin.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CirclePagerIndicator extends View {

    private Paint mUnfocusedPaint;
    private Paint mFocusedPaint;
    private int mPageNum;
    private int mPosition;
    private float mPositionOffset;
    private static int unfocused_color = 0x88FFFFFF;
    private static int focused_color = 0xFFFFFFFF;

    public CirclePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUnfocusedPaint = new Paint();
        mUnfocusedPaint.setColor(unfocused_color);
        mUnfocusedPaint.setAntiAlias(true);
        mFocusedPaint = new Paint();
        mFocusedPaint.setColor(focused_color);
        mFocusedPaint.setAntiAlias(true);
    }

    public void setPageNum(int pageNum) {
        mPageNum = pageNum;
    }

    public void onPageScrolled(int position, float positionOffset) {
        mPosition = position;
        mPositionOffset = positionOffset;

        invalidate();
    }

    /**
     * The circle radius is half the height, and centres run from radius to width minus radius. For
     * example, width 100, height 20 and 3 pages give a gap of 40 and centres at 10, 50 and 90. The
     * focused circle slides by (position + offset) × gap. With one page the gap is 0.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int radius = height / 2;
        int gap;

        if (mPageNum > 1) {
            gap = (width - radius * 2) / (mPageNum - 1);
        } else {
            gap = 0;
        }

        int circleX = radius;
        for (int i = 0; i < mPageNum; i++) {
            canvas.drawCircle(circleX, radius, radius, mUnfocusedPaint);
            circleX += gap;
        }

        int focusedCircleX = (int) (radius + (mPosition + mPositionOffset) * gap);
        canvas.drawCircle(focusedCircleX, radius, radius, mFocusedPaint);
    }
}
