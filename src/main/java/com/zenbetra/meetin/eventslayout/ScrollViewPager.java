/*
 * A ViewPager, inflated from layout attributes, that draws pages through AccordionTransformer and
 * can advance itself one page after a delay. startAutoScroll clears the stop flag and queues a
 * delayed message on its handler. When the message arrives, the handler advances one page with
 * animation unless stopScroll has set the flag in the meantime.
 */
package com.zenbetra.meetin.eventslayout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ScrollViewPager extends ViewPager {
	private static final String TAG = "ScrollViewPager";
	private static final int SCROLL = 1;
    private boolean stop = true;
    private int delayTimeInMills=3000;

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true draws the pages in reverse order, last to first.
        setPageTransformer(true, new AccordionTransformer());
    }

    private static class ScrollHandler extends Handler {
        private ScrollViewPager viewPager;

        public ScrollHandler(ScrollViewPager viewPager){
            this.viewPager = viewPager;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScrollViewPager viewPager = this.viewPager;
            switch (msg.what) {
                case SCROLL:
                	// Each message advances at most one page and queues no further message.
                	if(!viewPager.isStopScroll()){
                		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                	}
                    break;
            }
        }
    }

    private ScrollHandler handler = new ScrollHandler(this);

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void startAutoScroll() {
        stop = false;
        sendScrollMessage(); 
    }

    public void stopScroll() {
        stop = true;
    }
    
    public boolean isStopScroll(){
    	return stop;
    }
    
    private void sendScrollMessage() {
    	// Dropping a pending SCROLL first means repeated calls leave only one advance queued, 3000
    	// ms after the latest call.
    	handler.removeMessages(SCROLL);
        handler.sendEmptyMessageDelayed(SCROLL, delayTimeInMills);
    }

    private void scrollToNext() {
    	if (getAdapter().getCount() > 1) {
            // Wraps to the first page: with 5 pages, current item 4 gives 0.
            int next = (getCurrentItem() + 1) % getAdapter().getCount();
            setCurrentItem(next ,true);
        }
    }
}
