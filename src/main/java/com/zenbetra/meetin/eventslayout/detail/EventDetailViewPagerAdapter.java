/*
 * Supplies the event detail pages: there is one cover page plus one page per content picture, and
 * each page is a fragment that stores only its position and reads the model, activity, listener
 * and fly flag from the enclosing adapter. Page 0 shows category, title, description, the large
 * picture and, for events with locations, a map button; page n from 1 up shows content picture n
 * minus 1. On the cover the fly button opens the fly screen and finishes the activity, and
 * elsewhere it asks the listener to go back to page 0. OnClickMap opens the event's location page
 * in the map screen.
 */
package com.zenbetra.meetin.eventslayout.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EventDetailViewPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "EventsPagerAdapter";

    private MeetinActivesModel meetinActivesModel;

    private Activity context;

    private OnClickToFirst listener;

    private boolean showFlyButton;

    /**
     * The listener receives fly-button taps made on non-cover pages; if it is never set those taps
     * do nothing.
     */
    public void setListener(OnClickToFirst listener) {
        this.listener = listener;
    }

    public EventDetailViewPagerAdapter(FragmentManager fm, Activity context, MeetinActivesModel model,
            boolean showFlyButton) {
        super(fm);
        this.context = context;
        meetinActivesModel = model;
        this.showFlyButton = showFlyButton;
    }

    /**
     * Each call builds a new fragment and passes the page index through its arguments bundle,
     * which onCreateView reads back.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new PageViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PageViewFragment.ARG_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // Cover page plus one page per content picture
        return meetinActivesModel.getContentCount() + 1;
    }

    /**
     * Inner class, so each fragment reads the adapter's model, activity, flag and listener.
     */
    public class PageViewFragment extends Fragment {
        private static final String ARG_POSITION = "position";

        /**
         * Holds this page's position so the fly click handler can tell the cover from other pages.
         */
        private int currentItem = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int p = getArguments().getInt(ARG_POSITION);
            return initView(p, container);
        }

        private View initView(int position, ViewGroup parent) {
            Log.d(TAG, "initView");
            currentItem = position;

            LayoutInflater inflater;
            // Inflates with the adapter's activity rather than the fragment's own inflater.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.event_detail, parent, false);

            ImageView event_image = (ImageView) rowView.findViewById(R.id.eventBackground);

            TextView category = (TextView) rowView.findViewById(R.id.category);
            category.setText(meetinActivesModel.getLayoutTitle());

            TextView title = (TextView) rowView.findViewById(R.id.event);
            title.setText(meetinActivesModel.getTitle());

            ImageButton map = (ImageButton) rowView.findViewById(R.id.map);
            Button fly = (Button) rowView.findViewById(R.id.fly);
            // Visible only when the activity allowed it and the model's status equals 1.
            if (!showFlyButton || meetinActivesModel.getStatus() != 1)
                fly.setVisibility(View.GONE);
            else
                fly.setVisibility(View.VISIBLE);

            fly.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cover tap starts the fly screen and closes this one; any other page scrolls
                    // back to the cover instead.
                    if (currentItem == 0) {
                        MeetInActivityNavigation.startFlyEventActivity(context, meetinActivesModel);
                        context.finish();
                    } else if (listener != null) {
                        listener.onClickToFirst();
                    }
                }
            });

            if (position == 0) {

                // The span enlarges only the first character to 30sp in pixels; the non-empty
                // check guarantees index range 0 to 1 exists.
                if (meetinActivesModel.getDescribes() != null && meetinActivesModel.getDescribes().length() > 0) {
                    TextView detail = (TextView) rowView.findViewById(R.id.detail);

                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(meetinActivesModel.getDescribes());
                    ssb.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 30f)), 0, 1,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    detail.setText(ssb);

                }

                // A negative picture index falls back to 0, e.g. -1 becomes 0.
                String picUrl = UrlManager.getEventLargePic(meetinActivesModel.getId(),
                        meetinActivesModel.getVersion(),
                        meetinActivesModel.getPicIndex() > 0 ? meetinActivesModel.getPicIndex() : 0);

                Log.d(TAG, "URL : " + picUrl);
                ImageLoader.getInstance().displayImage(picUrl, event_image);
                category.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                if (meetinActivesModel.isLocations()) {
                    map.setVisibility(View.VISIBLE);
                    map.setOnClickListener(new OnClickMap(meetinActivesModel));
                } else {
                    map.setVisibility(View.GONE);
                }

            } else {
                category.setVisibility(View.GONE);
                title.setVisibility(View.GONE);

                // Content pictures are zero-based, so page 1 loads picture 0.
                String picUrl = UrlManager.getEventContentPic(meetinActivesModel.getId(),
                        meetinActivesModel.getVersion(), position - 1);

                ImageLoader.getInstance().displayImage(picUrl, event_image);
                map.setVisibility(View.GONE);
            }

            return rowView;
        }
    }

    /**
     * Builds the location page URL from the event id and opens it in the map screen through the
     * adapter's activity.
     */
    public class OnClickMap implements View.OnClickListener {

        private MeetinActivesModel model;

        public OnClickMap(MeetinActivesModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "Click event " + model.getId());
            String url = UrlManager.getLocationPageUrl(model.getId());
            MeetInActivityNavigation.startMapActivity(context, url);
        }

    }

    /**
     * Implemented by the detail activity to scroll the pager back to page 0.
     */
    public interface OnClickToFirst {

        public void onClickToFirst();
    }

}
