/*
 * ListView that passes every touch event to an optional listener before normal dispatch, and
 * estimates how far it has scrolled from the first visible row.
 */
package com.zenbetra.meetin.eventslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that reports its touches and how far it has scrolled from the top.
 */
public class EventsLayoutListview extends ListView {

    public interface TouchListener {
        void onMove(MotionEvent event);
    }

    private TouchListener touchListener;

    public EventsLayoutListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Pixels scrolled from the top, counting the rows above the first visible one at its height.
     */
    public int getScrollYDistance() {
        // Assumes every row is as tall as the first visible one. With first visible position 3,
        // row height 100 and top -40, the result is 3*100+40 = 340.
        View first = getChildAt(0);
        // An empty list, or one not yet laid out, has no children and reports 0.
        if (first == null) {
            return 0;
        }
        return getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // Called for every action, not only moves, and before the list handles it, so the
            // listener also sees events the list goes on to consume.
            touchListener.onMove(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
