/*
 * Sets up a ViewPager with one text page per entry of the welcome_pages array, a circle indicator
 * that follows scrolling, and a start button shown only on the last page. The adapter builds a
 * centered TextView for each position and removes it when the pager drops it. Clicking start opens
 * the login selection and finishes this activity, so pressing back does not return here.
 */
package com.zenbetra.meetin.login;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.ui.MeetInBaseActivityNoTitle;

/**
 * Welcome pages shown once after the first install. The start button on the last page opens the
 * login choice and closes this screen.
 */
public class WelcomeActivity extends MeetInBaseActivityNoTitle {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The page count comes from this array, so adding an entry adds a page and moves the start
        // button to the new last page.
        final String[] pages = getResources().getStringArray(R.array.welcome_pages);
        final View btnStart = findViewById(R.id.btnWelcomeStart);
        final CirclePagerIndicator indicator = (CirclePagerIndicator) findViewById(R.id.welcomeIndicator);
        // The indicator must know the page count before the first scroll callback arrives.
        indicator.setPageNum(pages.length);
        ViewPager viewPager = (ViewPager) findViewById(R.id.welcomePager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the key, so an identity comparison is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView tvPage = new TextView(WelcomeActivity.this);
                tvPage.setGravity(Gravity.CENTER);
                tvPage.setTextColor(0xFFFFFFFF);
                tvPage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                tvPage.setText(pages[position]);
                // The pager expects the view to be added to the container here and removed in
                // destroyItem.
                container.addView(tvPage);
                return tvPage;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passes fractional progress: halfway from page 0 to page 1 gives position 0 and
                // offset 0.5.
                indicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // With 3 pages only position 2 shows the button, and swiping back hides it again;
                // INVISIBLE keeps its space in the layout.
                btnStart.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetInActivityNavigation.startLoginSelectActivity(WelcomeActivity.this);
                // Finishing takes the welcome screen off the back stack.
                finish();
            }
        });
    }
}
