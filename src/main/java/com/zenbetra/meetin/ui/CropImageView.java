/*
 * Lays a bitmap out unscaled in the centre of the view and keeps a crop rectangle, highLight, in
 * view coordinates. layoutImage runs for a new bitmap and on layout changes. It computes
 * imageRect, clips it to the view into bounds and places the starting frame; highLightChanged then
 * redraws and reports the frame. When touch is enabled, ACTION_DOWN chooses between resizing from
 * a corner and moving the whole frame, and each ACTION_MOVE either offsets the frame within bounds
 * or calls resize.
 */
package com.zenbetra.meetin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap centred at its own size (one bitmap pixel to one screen pixel) with a crop frame
 * over it. Dragging inside the frame moves it; dragging a corner resizes it. The frame stays on
 * the visible part of the bitmap. The listener gets the bitmap's rectangle and the frame in the
 * view's coordinates, so the frame minus the bitmap's left and top is the region in the bitmap.
 */
public class CropImageView extends View {

    public interface OnLayoutListener {
        void onLayoutChanged(boolean changed, int left, int top, int right, int bottom);

        void onHighLightViewPositionChanged(int left, int top, int right, int bottom);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_RESIZE = 2;

    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();

    private Bitmap bitmap;
    private boolean showHighLight;
    /**
     * Starting frame in bitmap coordinates, as passed to setImageBitmap. Every later layout
     * restores this frame and drops any moves made since.
     */
    private Rect startHighLight;

    /**
     * Where the bitmap is drawn, and the part of it inside the view.
     */
    private final Rect imageRect = new Rect();
    private final Rect bounds = new Rect();
    /**
     * The crop frame in view coordinates; moves and the room cap in resize hold it within bounds.
     */
    private final Rect highLight = new Rect();

    /**
     * Smallest side, in view pixels, that a resize may leave; 0 until set.
     */
    private int minCropSize;
    private double aspectRatio = 1;
    private boolean fixedAspectRatio;
    /**
     * False until setTouchAble(true) is called; clear turns it off again.
     */
    private boolean touchAble;
    private OnLayoutListener onLayoutListener;

    /**
     * One of the TOUCH_ constants. ACTION_DOWN sets it, and any action other than down or move
     * resets it.
     */
    private int touchMode;
    /**
     * Pointer position at the previous handled event, used for the delta on each move.
     */
    private float lastX;
    private float lastY;
    /**
     * The corner that stays put while resizing, and the directions the dragged corner grows in.
     */
    private int anchorX;
    private int anchorY;
    /**
     * +1 or -1, the sign that turns a pointer offset from the anchor into a width or height.
     */
    private int dirX;
    private int dirY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setMinCropSize(int minCropSize) {
        this.minCropSize = minCropSize;
    }

    /**
     * @param aspectRatio width divided by height of the frame
     * @param fixed       whether resizing keeps that ratio
     */
    public void setAspectRatio(double aspectRatio, boolean fixed) {
        this.aspectRatio = aspectRatio;
        this.fixedAspectRatio = fixed;
    }

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
    }

    /**
     * @param showHighLight whether the crop frame is shown
     * @param highLight     the starting frame in bitmap coordinates, or null for the largest frame
     *                      of the aspect ratio, centred
     */
    public void setImageBitmap(Bitmap bitmap, boolean showHighLight, Rect highLight) {
        this.bitmap = bitmap;
        this.showHighLight = showHighLight;
        this.startHighLight = highLight;
        // Lays out at once if the view already has a size; otherwise onLayout does it later.
        layoutImage();
    }

    /**
     * Drops the bitmap; the caller recycles it.
     */
    public void clear() {
        // imageRect and highLight stay as they were; onDraw and onTouchEvent stop at the null
        // bitmap.
        bitmap = null;
        touchAble = false;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            layoutImage();
        }
    }

    private void layoutImage() {
        // The width is 0 before the first layout, so there is nothing to centre on yet.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // A bitmap larger than the view gets a negative left or top and hangs over both edges
        // evenly. Example: view 400 wide and bitmap 600 wide give left -100.
        int left = (getWidth() - bitmap.getWidth()) / 2;
        int top = (getHeight() - bitmap.getHeight()) / 2;
        imageRect.set(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
        bounds.set(imageRect);
        // The part of the bitmap that is actually on screen; moves and resizes keep the frame
        // inside it.
        bounds.intersect(0, 0, getWidth(), getHeight());
        if (onLayoutListener != null) {
            onLayoutListener.onLayoutChanged(true, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
        }
        if (startHighLight != null) {
            highLight.set(startHighLight);
            // Shifts the frame from bitmap to view coordinates; the start frame is not checked
            // against bounds.
            highLight.offset(imageRect.left, imageRect.top);
        } else {
            // Largest frame of the ratio that fits bounds. Example: bounds 400x300 with ratio 1
            // give width min(400, 300) = 300 and height 300; with ratio 2 they give min(400, 600)
            // = 400 and height 200.
            int width = (int) Math.min(bounds.width(), bounds.height() * aspectRatio);
            int height = (int) (width / aspectRatio);
            highLight.set(0, 0, width, height);
            // Centres the frame in bounds.
            highLight.offset(bounds.centerX() - width / 2, bounds.centerY() - height / 2);
        }
        highLightChanged();
    }

    private void highLightChanged() {
        invalidate();
        if (onLayoutListener != null) {
            onLayoutListener.onHighLightViewPositionChanged(highLight.left, highLight.top, highLight.right, highLight.bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageRect.left, imageRect.top, null);
        if (showHighLight) {
            // Four shade bands around the frame: full-width bands above and below it, then the
            // left and right parts of the frame's own rows, so no area is darkened twice.
            canvas.drawRect(bounds.left, bounds.top, bounds.right, highLight.top, shadePaint);
            canvas.drawRect(bounds.left, highLight.bottom, bounds.right, bounds.bottom, shadePaint);
            canvas.drawRect(bounds.left, highLight.top, highLight.left, highLight.bottom, shadePaint);
            canvas.drawRect(highLight.right, highLight.top, bounds.right, highLight.bottom, shadePaint);
            canvas.drawRect(highLight, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without touch or a bitmap the event goes to View's default handling, and lastX and lastY
        // are not updated.
        if (!touchAble || bitmap == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Grab distance of 24 dp around each edge. A corner counts when the pointer is
                // near one vertical and one horizontal edge.
                float slop = 24 * getResources().getDisplayMetrics().density;
                boolean nearLeft = Math.abs(x - highLight.left) < slop;
                boolean nearRight = Math.abs(x - highLight.right) < slop;
                boolean nearTop = Math.abs(y - highLight.top) < slop;
                boolean nearBottom = Math.abs(y - highLight.bottom) < slop;
                // A corner wins over a move even when the point is inside the frame; on a frame so
                // small that both sides are near, the left one is taken.
                if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
                    touchMode = TOUCH_RESIZE;
                    // The opposite corner becomes the anchor: grabbing top-left anchors
                    // bottom-right and sets both directions to -1.
                    anchorX = nearLeft ? highLight.right : highLight.left;
                    anchorY = nearTop ? highLight.bottom : highLight.top;
                    dirX = nearLeft ? -1 : 1;
                    dirY = nearTop ? -1 : 1;
                } else if (highLight.contains((int) x, (int) y)) {
                    touchMode = TOUCH_MOVE;
                } else {
                    touchMode = TOUCH_NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    // Delta since the previous event, truncated to whole pixels.
                    int dx = (int) (x - lastX);
                    int dy = (int) (y - lastY);
                    // Clamps the delta so the frame stops at the edges of bounds. Example: frame
                    // left 10, bounds left 0 and dx -25 give max(-10, -25) = -10.
                    dx = Math.max(bounds.left - highLight.left, Math.min(dx, bounds.right - highLight.right));
                    dy = Math.max(bounds.top - highLight.top, Math.min(dy, bounds.bottom - highLight.bottom));
                    highLight.offset(dx, dy);
                    highLightChanged();
                } else if (touchMode == TOUCH_RESIZE) {
                    resize(x, y);
                }
                break;
            default:
                // UP, CANCEL and every other action end the gesture.
                touchMode = TOUCH_NONE;
                break;
        }
        // Recorded for every handled event, the down included, so the first move measures from the
        // touch-down point.
        lastX = x;
        lastY = y;
        // Consuming the down keeps the move events of the gesture coming here.
        return true;
    }

    /**
     * Moves the dragged corner towards (x, y), keeping the opposite corner, the aspect ratio when
     * fixed, the minimum size and the bounds.
     */
    private void resize(float x, float y) {
        // Room from the anchor to the far edge of bounds in the drag direction.
        int maxWidth = dirX > 0 ? bounds.right - anchorX : anchorX - bounds.left;
        int maxHeight = dirY > 0 ? bounds.bottom - anchorY : anchorY - bounds.top;
        // Signed size: positive while the pointer is on the growing side of the anchor, negative
        // once it crosses over.
        double width = dirX * (x - anchorX);
        double height = dirY * (y - anchorY);
        if (fixedAspectRatio) {
            // Takes the larger of the pointer's width and the width its height implies, then caps
            // it by the room on both axes. Example: ratio 1, pointer 120x80 and room 100x200 give
            // min(120, 100) = 100.
            width = Math.min(Math.max(width, height * aspectRatio), Math.min(maxWidth, maxHeight * aspectRatio));
            // Raises the width to at least minCropSize, and to minCropSize times the ratio so the
            // derived height stays at or above the minimum when the ratio is above 1.
            width = Math.max(width, Math.max(minCropSize, minCropSize * aspectRatio));
            height = width / aspectRatio;
        } else {
            // Each side is clamped on its own, first to the room and then up to the minimum.
            width = Math.max(Math.min(width, maxWidth), minCropSize);
            height = Math.max(Math.min(height, maxHeight), minCropSize);
        }
        // The cast truncates towards zero before the direction is applied.
        int right = anchorX + dirX * (int) width;
        int bottom = anchorY + dirY * (int) height;
        // Min and max keep left before right and top above bottom, whichever way the corner was
        // dragged.
        highLight.set(Math.min(anchorX, right), Math.min(anchorY, bottom), Math.max(anchorX, right), Math.max(anchorY, bottom));
        highLightChanged();
    }
}
