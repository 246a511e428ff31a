/*
 * Draws 27 labels in equal horizontal bands and maps the y position of a touch to a band index.
 * onTouchEvent updates choose and calls the listener only when the index changes. onDraw reads
 * choose to highlight that label and shade the background while the finger is down, and every
 * touch event triggers a redraw.
 */
package com.zenbetra.meetin.friends;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Side bar with the letters A to Z and "#" from top to bottom. Touching or sliding over it reports
 * each letter the finger reaches.
 */
public class MyLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    /**
     * Index of the letter under the finger, -1 when not touched.
     */
    private int choose = -1;

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (choose >= 0) {
            canvas.drawColor(0x40000000);
        }
        // The 27 labels share the height equally; a 540-pixel view gives 20-pixel bands.
        float itemHeight = (float) getHeight() / LETTERS.length;
        // Text size is 80% of the band height or of the width, whichever is smaller, so each
        // letter fits both ways.
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xFF3399FF : 0xFF666666);
            // The baseline sits a fifth of a band above the band's bottom, so in 20-pixel bands
            // label 0 is drawn at y 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Up or cancel clears the highlight without calling the listener.
            choose = -1;
        } else {
            // On a 540-pixel view, y 105 gives 105/540*27 = 5.25, which truncates to index 5, the
            // letter "F".
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            // A finger dragged above or below the view keeps sending events, so these clamp to "A"
            // and "#".
            index = Math.max(0, Math.min(index, LETTERS.length - 1));
            // Fires only on a change, so sliding inside one band reports its letter once.
            if (index != choose && onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            choose = index;
        }
        invalidate();
        // Returning true claims the gesture, so the later move and up events come here too.
        return true;
    }
}
