package com.zenbetra.meetin.eventslayout;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Squeezes pages horizontally as they slide. Position is the offset from the centre in page
 * widths: -1 is one full page to the left, 0 is centred and 1 is one full page to the right.
 */
public class AccordionTransformer implements ViewPager.PageTransformer {
	@Override
    public void transformPage(View page, float position) {
        //Page offscreen to the left
        if(position < -1){
            // Pages out of view go back to full width around their centre, so a view that is
            // brought back does not keep an earlier squeeze.
            page.setPivotX(page.getMeasuredWidth() * 0.5f);
            page.setPivotY(page.getMeasuredHeight() * 0.5f);
            page.setScaleX(1);
        }

        // Page offscreen to the right so apply no transform
        else if(position > 1){

            page.setPivotX(page.getMeasuredWidth() * 0.5f);
            page.setPivotY(page.getMeasuredHeight() * 0.5f);
            page.setScaleX(1);
        }

        // Page left of center: shrink horizontally towards its right edge
        else if (position <= 0){

            page.setPivotX(page.getMeasuredWidth());
            page.setPivotY(0);
            // Example: at -0.25 the page keeps 75% of its width, anchored at its right edge.
            page.setScaleX(1 + position);

        }
        // Page right of center: shrink horizontally towards its left edge
        else if(position<=1){

            page.setPivotX(0);
            page.setPivotY(0);
            page.setScaleX(1 - position);

        } else{

            page.setPivotX(page.getMeasuredWidth() * 0.5f);
            page.setPivotY(page.getMeasuredHeight() * 0.5f);
            page.setScaleX(1);

        }
    }
}
