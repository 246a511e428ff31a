/*
 * Shows one event as a vertical pager whose first page is a cover and whose later pages are
 * content pictures, with a page indicator, an optional start-time line and a help overlay shown on
 * the first visit. init is called from both the after-extras and after-views hooks and does its
 * work only once the views are bound and the model extra is set, whichever hook finds both ready.
 * The adapter calls back through onClickToFirst to scroll the pager back to the cover page.
 */
package com.zenbetra.meetin.eventslayout.detail;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenbetra.base.ui.VerticalViewPager;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.ui.CirclePageIndicator;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_event_detail)
public class EventDetailActivity extends FragmentActivity implements EventDetailViewPagerAdapter.OnClickToFirst {

    /**
     * Extra key names; they match the model and time fields that are filled from the launching
     * intent.
     */
    public static final String ARG_MODEL = "model";
    public static final String ARG_TIME = "time";

    @ViewById
    VerticalViewPager viewPager;
    @ViewById
    CirclePageIndicator indicator;
    @ViewById
    View helpTip;

    @Extra
    MeetinActivesModel model;
    /**
     * Stays false unless the caller supplies it; handed to the adapter to decide whether the fly
     * button can show.
     */
    @Extra
    boolean showFlyButton = false;
    /**
     * Epoch milliseconds; zero or less leaves the time tip hidden.
     */
    @Extra
    long time;

    /**
     * Set only in afterView, so init knows the views have been bound.
     */
    private boolean afterView = false;

    @AfterViews
    void afterView() {
        viewPager.setPageMargin(0);
        afterView = true;
        init();
    }

    @AfterExtras
    void afterExtras() {
        init();
    }

    /**
     * Builds the pager only when both preconditions hold; with a null model nothing is shown.
     */
    void init() {
        if (model != null && afterView) {
            initTimeTip();
            // Keeps one neighbouring page alive on each side of the current one.
            viewPager.setOffscreenPageLimit(1);
            EventDetailViewPagerAdapter adapter = new EventDetailViewPagerAdapter(getSupportFragmentManager(), this,
                    model, showFlyButton);

            adapter.setListener(this);
            viewPager.setAdapter(adapter);
            // Indicator and page listener are set only when content pictures exist; the dot count
            // matches the adapter's page count, e.g. 3 pictures give 4 dots.
            if (model.getContentCount() > 0) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setOrientation(1);
                indicator.setCount(model.getContentCount() + 1);
                viewPager.setOnPageChangeListener(pageChangeListener);
            }

            MeetInSharedPreferences.isFirstDetailActivity(this);

            // The flag is stored right away, so the tip appears on one visit only; events without
            // content pages never show it or consume the flag.
            if (MeetInSharedPreferences.isFirstDetailActivity(this) && model.getContentCount() > 0) {
                MeetInSharedPreferences.setFirstDetailActivity(this);

                helpTip.setVisibility(View.VISIBLE);
                helpTip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        helpTip.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    private void initTimeTip() {
        if (time > 0) {
            // The formatted date is appended to the localized prefix string.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String timeTip = getResources().getString(R.string.event_detail_time);
            timeTip = timeTip + format.format(time);
            TextView timeTipTextView = (TextView) findViewById(R.id.timeTip);
            timeTipTextView.setText(timeTip);
            timeTipTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the indicator dot in step with the selected page; the other callbacks do nothing.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            if (indicator != null) {
                indicator.setCurrentItem(position);
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Called by the fly button on non-cover pages to return to the cover.
     */
    @Override
    public void onClickToFirst() {
        viewPager.setCurrentItem(0);
    }

}
