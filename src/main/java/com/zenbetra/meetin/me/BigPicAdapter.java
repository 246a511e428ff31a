/*
 * Pager adapter that makes one BigPicFragment per photo and passes each the shared is-mine flag.
 * It reads the list given by BigPicActivity, so its count follows that list's removals.
 */
package com.zenbetra.meetin.me;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.List;

public class BigPicAdapter extends FragmentPagerAdapter{
	private List<MyPhotoEntity> listPhoto;
	private boolean isMyself;
	public BigPicAdapter(FragmentManager fm,List<MyPhotoEntity> listPhoto,boolean isMyself) {
		super(fm);
		this.listPhoto = listPhoto;
		this.isMyself = isMyself;
	}
	@Override
	public Fragment getItem(int position) {
		return BigPicFragment.getInstance(listPhoto.get(position),isMyself);
	}
	@Override
	public int getCount() {
		return listPhoto.size();
	}

}
