/*
 * Turns ViewPager's horizontal paging into vertical paging without touching its scrolling logic.
 * The page transformer cancels each page's horizontal offset and moves it by whole heights
 * instead. Touch events are rescaled with their axes swapped before ViewPager sees them, so a
 * vertical drag reads as a horizontal one.
 */
package com.zenbetra.base.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that pages vertically: each page is moved from its horizontal slot to the matching
 * vertical one, and touches reach the pager with x and y swapped.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The overscroll glow would show on the horizontal edges of the underlying pager, so it is
        // turned off.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages more than one screen away are hidden, as they would overlap the current one.
                page.setAlpha(position < -1 || position > 1 ? 0 : 1);
                // Cancels the pager's own horizontal placement, then moves the page down by whole
                // heights: at position 1 the page moves left by one width and down by one height,
                // so it sits directly below the current page.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    /**
     * Maps the touch point from the vertical pager onto the horizontal one it really is, and back
     * when called again.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Each coordinate is scaled onto the other axis. On a 1080x1920 view, (540, 480) becomes
        // (270, 960); applying it again gives back (540, 480).
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The event goes on to child views if the pager does not intercept it, so its real
        // coordinates must be restored.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not swapped back, because the pager is the last to handle this event.
        return super.onTouchEvent(swapXY(ev));
    }
}
