/*
 * Binds each layout model to a list row holding a ScrollViewPager of that model's active events,
 * sizing the pager to three quarters of the screen width. Rows are recycled, so each bind gives
 * the row's pager a new EventsPagerAdapter and sets its auto-scroll state afresh.
 */
package com.zenbetra.meetin.eventslayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.model.MeetinLayoutModel;
import com.zenbetra.meetin.utils.DisplayUtils;

import java.util.List;

public class EventsListViewAdapter extends BaseAdapter {
	private static final String TAG = "EventsListViewAdapter";
	
	private Context mContext;
	private List<MeetinLayoutModel>meetinLayoutModels;
	private int PAGE_HEIGHT=400;
	
	public EventsListViewAdapter(Context context, List<MeetinLayoutModel>meetinLayoutModels){
		mContext=context;
		this.meetinLayoutModels=meetinLayoutModels;
		// For a 1080-pixel-wide screen this gives 810 pixels of pager height.
		PAGE_HEIGHT=DisplayUtils.getScreenWidth(MeetInApplication.getContext())*3/4;
	}
	
	@Override
	public int getCount() {
		return meetinLayoutModels.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.eventslist_item_layout, parent, false);
		}
		if(meetinLayoutModels.size()>1){
			position=position%meetinLayoutModels.size();
		}
		MeetinLayoutModel layoutModel=meetinLayoutModels.get(position);
		
		EventsPagerAdapter adapter=new EventsPagerAdapter(mContext, layoutModel.getMeetInActiveList());
		ScrollViewPager pager=(ScrollViewPager)convertView.findViewById(R.id.viewPager);
		pager.getLayoutParams().height=PAGE_HEIGHT;
		pager.setAdapter(adapter);
		// Only the first row auto-scrolls. The others are stopped explicitly because a recycled
		// row may carry a pager that was started while bound to row 0.
		if(position==0){
			pager.startAutoScroll();
		}
		else{
			pager.stopScroll();
		}
		return convertView;
	}
	
}
