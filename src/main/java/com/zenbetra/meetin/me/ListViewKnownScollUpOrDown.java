/*
 * ListView that lets its owner attach a gesture detector and passes it every touch event before
 * the list handles the event.
 */
package com.zenbetra.meetin.me;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that also hands its touches to a gesture detector, so the owner learns whether the
 * user scrolls up or down.
 */
public class ListViewKnownScollUpOrDown extends ListView {

    private GestureDetectorCompat gestureDetectorCompat;

    public ListViewKnownScollUpOrDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetectorCompat(GestureDetectorCompat gestureDetectorCompat) {
        this.gestureDetectorCompat = gestureDetectorCompat;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetectorCompat != null) {
            // The detector sees the whole event stream, including events the list or its children
            // then consume, so the owner learns the scroll direction while the list scrolls. The
            // detector's return value is ignored.
            gestureDetectorCompat.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
