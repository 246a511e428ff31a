/*
 * Supplies the pages of one layout's events to a ViewPager. Each page shows the event's category,
 * title and a thumbnail loaded through ImageLoader, and opens the event when tapped. With more
 * than one event the pager gets Integer.MAX_VALUE pages, and getRealPosition folds every position
 * back into the list, so swiping never reaches an end. Views are inflated fresh in instantiateItem
 * and removed in destroyItem, and each view is also its own page key.
 */
package com.zenbetra.meetin.eventslayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.tcp.model.TCPMessageCommand;
import com.zenbetra.meetin.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.List;
import java.util.Random;

public class EventsPagerAdapter extends PagerAdapter {
	private Context context;
	private static final String TAG = "EventsPagerAdapter";
	private List<MeetinActivesModel> meetinActivesModels;
	private static final int MAX_ITEM=2;
	private DisplayImageOptions displayOptions;
	
	public EventsPagerAdapter(Context context, List<MeetinActivesModel> mData) {
		this.context = context;
		this.meetinActivesModels = mData;
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new ResizeImageDisplay())
		.build();
	}

	private View initDataByIndex(int position) {
		// Folding a position already below the size leaves it unchanged, so callers may pass raw
		// or folded positions.
		position=getRealPosition(position);
		MeetinActivesModel model = meetinActivesModels.get(position);
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.event_layout, null, false);
		
		view.setOnClickListener(new OnClickEventItem(model));
		
		TextView categoryTextView = (TextView) view.findViewById(R.id.category);
		categoryTextView.setText(model.getLayoutTitle());

		TextView eventTextView = (TextView) view.findViewById(R.id.event);
		eventTextView.setText(model.getTitle());
		
		
		// A negative picture index means none has been chosen yet. A random index in 0..count-1 is
		// picked once and stored on the model, so the same model keeps its picture when its page
		// is rebuilt; a model without pictures gets 0.
		if(model.getPicIndex()<0){
			int index=0;
			if(model.getPictureCount()>0){
				Random random=new Random();
				index=random.nextInt(model.getPictureCount());
			}
			model.setPicIndex(index);
		}
		String backgroundUrl=UrlManager.getEventThumbUrl(model.getId(), model.getVersion(), model.getPicIndex());
		ImageView backgroundImageView = (ImageView) view.findViewById(R.id.eventImageView);
		ImageLoader.getInstance().displayImage(backgroundUrl, backgroundImageView);
		return view;
	}
	
	private int getRealPosition(int position){
		if(meetinActivesModels.size()>1){
			// With 3 events, pager position 7 maps to 1; with a single event or an empty list the
			// position is returned unchanged.
			position=position%meetinActivesModels.size();
		}
		return position;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the key and the view are the same
		// object.
		return view == object;
	}

	@Override
	public int getCount() {
		// More than one event gives a practically endless pager; with one or zero the count is
		// exact, so the pager does not wrap.
		return meetinActivesModels.size()>1?Integer.MAX_VALUE:meetinActivesModels.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		position=getRealPosition(position);
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The adapter takes care of wrapping the position list around, so take
		// care here also.
		return super.getPageTitle(getRealPosition(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view=initDataByIndex(getRealPosition(position));
		
		// A View can have only one parent, and addView throws if it already has one.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	public class OnClickEventItem implements View.OnClickListener{
		private MeetinActivesModel model;

		public OnClickEventItem(MeetinActivesModel model) {
			this.model=model;
		}

		@Override
		public void onClick(View v) {
			// H5 events open their detail page URL through startMapActivity and native ones open
			// the detail activity with the model; any other view type does nothing.
			if(TCPMessageCommand.EVENT_VIEW_TYPE_H5.equals(model.getViewType())){
				String eventUrl=UrlManager.getEventDetailPageUrl(model.getId());
				MeetInActivityNavigation.startMapActivity(context, eventUrl);
			}
			else if(TCPMessageCommand.EVENT_VIEW_TYPE_NATIVE.equals(model.getViewType())){
				MeetInActivityNavigation.startEventDetailActivity(context, model);
			}
		}

		
		
	}
	
	public class ResizeImageDisplay implements BitmapDisplayer {
	    @Override
	    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
	         // Scales every loaded bitmap to the screen width and the event_viewpager_height
	         // dimension before showing it.
	         int width=DisplayUtils.getScreenWidth(context);
	         int height=(int)context.getResources().getDimension(R.dimen.event_viewpager_height);
	        Bitmap bt=DisplayUtils.resizeImage(bitmap, width, height);
	        
	        imageAware.setImageBitmap(bt);
	    }
	}
}
