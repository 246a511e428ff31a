/*
 * Draws a partly see-through dark mask over the whole view, leaving a clear window in the middle:
 * a circle when cricle is set, otherwise a rectangle with a white outline. The circle flag and
 * window size are copied from CropActivityOther's static fields in each constructor, so those
 * fields must hold their values before the view is built. An optional OnDrawListener runs after
 * every draw.
 */
package com.zenbetra.meetin.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {

    Paint areaPaint = null;
    private float mClipViewWidth,mClipViewHeight;

    /**
     * Called at the end of each onDraw, after the mask is drawn.
     */
    public interface OnDrawListener {
        public void draw();
    }

    public ClipView(Context context) {
        super(context);
        areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setClickable(false);
        cricle = CropActivityOther.cricle;
        mClipViewWidth = CropActivityOther.clipViewWidth;
        mClipViewHeight = CropActivityOther.clipViewHeight;
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setClickable(false);
        cricle = CropActivityOther.cricle;
        mClipViewWidth = CropActivityOther.clipViewWidth;
        mClipViewHeight = CropActivityOther.clipViewHeight;
    }
    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setClickable(false);
        cricle = CropActivityOther.cricle;
		mClipViewWidth = CropActivityOther.clipViewWidth;
		mClipViewHeight = CropActivityOther.clipViewHeight;
    }
    /**
     * Read on every onDraw, so a change shows at the next redraw.
     */
    public boolean cricle;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        // The alpha byte AA makes the black mask partly transparent.
        areaPaint.setColor(0xAA000000);
        if(cricle){
            drawCricle(canvas, canvasHeight, areaPaint);
            
        }else{
            drawRect(canvas, canvasWidth, canvasHeight, areaPaint);
            drawFrame(canvas, canvasWidth, canvasHeight);
        }
        
        if (onDrawListener != null) {
            onDrawListener.draw();
        }
    }

    private OnDrawListener onDrawListener;

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    /**
     * A zero or negative width or height falls back to the default window; both must be positive
     * to use the prescribed size.
     */
    private void drawRect(Canvas canvas, int canvasWidth, int canvasHeight, Paint areaPaint) {
        if (mClipViewWidth <= 0f || mClipViewHeight <= 0f) {
            drawDefaultRect(canvas, canvasWidth, canvasHeight, areaPaint);
        } else {
            drawPrescribedRect(canvas, canvasWidth, canvasHeight, areaPaint);
        }
    }

    /**
     * Four bands surround a centred window: a full-width top band, left and right bands beside the
     * window, and a full-width bottom band. On a 1080 x 1920 canvas with a 600 x 600 window, the
     * top band ends at y 660, the side bands span x 0 to 240 and 840 to 1080, and the bottom band
     * starts at y 1260.
     */
    private void drawPrescribedRect(Canvas canvas, int canvasWidth, int canvasHeight, Paint areaPaint) {
        canvas.drawRect(0, 0, canvasWidth, (canvasHeight - mClipViewHeight) / 2, areaPaint);
        canvas.drawRect(0, (canvasHeight - mClipViewHeight) / 2, (canvasWidth - mClipViewWidth) / 2, (canvasHeight + mClipViewHeight) / 2,
                areaPaint);
        canvas.drawRect((canvasWidth + mClipViewWidth) / 2, (canvasHeight - mClipViewHeight) / 2, canvasWidth, (canvasHeight + mClipViewHeight) / 2,
                areaPaint);
        canvas.drawRect(0, (canvasHeight + mClipViewHeight) / 2, canvasWidth, canvasHeight, areaPaint);
    }

    /**
     * The default window is a square whose side is a third of the height, centred across. With
     * integer division on 1080 x 1920 the side is 640, so the square spans x 220 to 860 and y 640
     * to 1280.
     */
    private void drawDefaultRect(Canvas canvas, int canvasWidth, int canvasHeight, Paint areaPaint) {
        canvas.drawRect(0, 0, canvasWidth, canvasHeight / 3, areaPaint);
        canvas.drawRect(0, canvasHeight / 3, (canvasWidth - canvasHeight / 3) / 2, canvasHeight * 2 / 3, areaPaint);
        canvas.drawRect((canvasHeight / 3 + canvasWidth) / 2, canvasHeight / 3, canvasWidth, canvasHeight * 2 / 3, areaPaint);
        canvas.drawRect(0, canvasHeight * 2 / 3, canvasWidth, canvasHeight, areaPaint);
    }

    /**
     * Height of the band above or below the prescribed window, so a height of 1920 with a 600-high
     * window gives 660.
     */
    public float getBottomHeight() {
        return (getHeight() - mClipViewHeight) / 2;
    }

    /**
     * The right line is drawn one pixel left of the window edge, at x 839 in the example above, so
     * it falls inside the window rather than on the first pixel of the right band.
     */
    private void drawFrame(Canvas canvas, int canvasWidth, int canvasHeight) {
        Paint linePaint = new Paint();
        linePaint.setTextSize(22);
        linePaint.setColor(Color.WHITE);
        // 上
        canvas.drawLine((canvasWidth - mClipViewWidth) / 2, (canvasHeight - mClipViewHeight) / 2, (canvasWidth + mClipViewWidth) / 2,
                (canvasHeight - mClipViewHeight) / 2, linePaint);
        // 左
        canvas.drawLine((canvasWidth - mClipViewWidth) / 2, (canvasHeight - mClipViewHeight) / 2, (canvasWidth - mClipViewWidth) / 2,
                (canvasHeight + mClipViewHeight) / 2, linePaint);
        // 右
        canvas.drawLine((canvasWidth + mClipViewWidth) / 2 - 1, (canvasHeight - mClipViewHeight) / 2, (canvasWidth + mClipViewWidth) / 2 - 1,
                (canvasHeight + mClipViewHeight) / 2, linePaint);
        // 下
        canvas.drawLine((canvasWidth - mClipViewWidth) / 2, (canvasHeight + mClipViewHeight) / 2, (canvasWidth + mClipViewWidth) / 2,
                (canvasHeight + mClipViewHeight) / 2, linePaint);
    }
    
    /**
     * Builds one path from the full view rectangle, which starts at the origin because there is no
     * moveTo, plus a centred circle of radius clipViewWidth / 2. The EVEN_ODD fill leaves the
     * doubly enclosed circle unfilled, so only the area outside it is darkened.
     */
    private void drawCricle(Canvas canvas, int height, Paint areaPaint) {
        
        // The centre is found by integer division before conversion to float, so a width of 1081
        // gives 540.
        float dx = getWidth()/2;
        float dy = getHeight()/2;
        float radius = (mClipViewWidth)/2;
        Path mPath = new Path();
        mPath.lineTo(getWidth(), 0);
        mPath.lineTo(getWidth(), getHeight());
        mPath.lineTo(0, getHeight());
        mPath.lineTo(0, 0);
        mPath.addCircle(dx, dy, radius, Path.Direction.CCW);
        mPath.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(mPath, areaPaint);
        
    }

}
