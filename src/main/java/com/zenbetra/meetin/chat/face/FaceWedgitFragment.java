/*
 * Shows one type of faces as swipeable pages. The type comes in as a fragment argument, and the
 * same type builds the FaceViewPagerAdapter and sets how many dots the CirclePageIndicator gets.
 * The ViewPager's page-change listener keeps the indicator on the selected page. The indicator is
 * only shown when FaceCommon reports more than one page for the type.
 */
package com.zenbetra.meetin.chat.face;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetra.meetin.R;
import com.zenbetra.meetin.ui.CirclePageIndicator;

/**
 * 表情部件的Fragment
 *
 */
public class FaceWedgitFragment extends Fragment {
    private static final String TAG = "FaceWedgitFragment";

    public static final String ARG_TYPE = "type";
    /**
     * 内容视图
     */
    private View contentView;
    /**
     * 表情的ViewPager
     */
    private ViewPager faceViewPager;
    /**
     * 适配器
     */
    private FaceViewPagerAdapter viewPagerAdapter;
    /**
     * 表情的类型
     */
    private String type;
    /**
     * viewpage的指示器
     */
    private CirclePageIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs an arguments Bundle set before the fragment is created. Without one,
        // getArguments() returns null and this throws. onCreateView depends on type being set here
        // first.
        type = getArguments().getString(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.face_widget, container, false);

        // The adapter gets the child fragment manager, the one that handles fragments nested
        // inside this fragment.
        viewPagerAdapter = new FaceViewPagerAdapter(getChildFragmentManager(), type);
        faceViewPager = (ViewPager) contentView.findViewById(R.id.faceViewPager);
        faceViewPager.setAdapter(viewPagerAdapter);
        // The listener is a field initializer, so it already exists here. It uses indicator, which
        // is assigned just below and before any page can be selected.
        faceViewPager.setOnPageChangeListener(viewPageChangeListener);

        indicator = (CirclePageIndicator) contentView.findViewById(R.id.indicator);
        indicator.setCircleMargin(10);
        // With a count of 1 the indicator is hidden. With 3, it shows three dots, 10 pixels of
        // margin apart as set above.
        int count = FaceCommon.getPageCount(type);
        if (count > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setCount(count);
            indicator.setOrientation(0);
        } else {
            indicator.setVisibility(View.GONE);
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * viewpager的监听器
     */
    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Moves the indicator dot to follow each swipe or programmatic page change.
            indicator.setCurrentItem(position);
            Log.d(TAG, "onPageScrollStateChanged " + position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
