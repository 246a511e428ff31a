/*
 * Full-screen photo pager that reads a photo list, a start position and an is-mine flag from its
 * intent. It shows one BigPicFragment page per photo and hides the page indicator when there is
 * only one photo. While alive it listens on the event bus for DeletePicFile and drops the matching
 * photo from the list the adapter reads.
 */
package com.zenbetra.meetin.me;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.ui.MeetInBaseActivityNoTitle;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class BigPicActivity extends MeetInBaseActivityNoTitle {

	private List<MyPhotoEntity> listPhoto;
	private boolean isMySelf;
	public static String KEY_LIST_PHOTO = "list_photo";
	public static String KEY_POSITION = "list_position";
	public static String KEY_ISMYSELF = "key_ismyself";
	private ViewPager viewPager;
	private CirclePageIndicator pagerIndicator;
	private BigPicAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigpic);
		
		listPhoto = getIntent().getParcelableArrayListExtra(KEY_LIST_PHOTO);
		isMySelf = getIntent().getBooleanExtra(KEY_ISMYSELF, false);
		int positon = getIntent().getIntExtra(KEY_POSITION, 0);
		
		viewPager = (ViewPager)findViewById(R.id.pager) ;
		pagerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		
		if(listPhoto.size() == 1){
			pagerIndicator.setVisibility(View.GONE);
		}else{
			pagerIndicator.setVisibility(View.VISIBLE);
		}
		// The adapter keeps this same list object, so removals in onEventMainThread change its
		// page count.
		adapter = new BigPicAdapter(getFragmentManager(), listPhoto,isMySelf);
		viewPager.setAdapter(adapter);
		pagerIndicator.setViewPager(viewPager,positon);
		MeetInApplication.getEventBus().register(this);

		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MeetInApplication.getEventBus().unregister(this);
	}

	public void onEventMainThread(DeletePicFile picFile) {
		for (MyPhotoEntity myentity : listPhoto) {
			if (picFile.getId().equals(myentity.getPicture().getId())) {
				listPhoto.remove(myentity);
				// Stopping at the first match removes only one entry when ids repeat. It also
				// avoids continuing a for-each loop over a list that was just modified, which
				// would throw ConcurrentModificationException.
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
}
