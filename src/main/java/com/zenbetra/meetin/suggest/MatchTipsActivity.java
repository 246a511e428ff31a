/*
 * Hosts a MatchTipsFragment as the whole screen. It adds the fragment to android.R.id.content in a
 * single committed transaction and sets no layout of its own.
 */
package com.zenbetra.meetin.suggest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenbetra.meetin.ui.MeetInBaseActivityNoTitle;

public class MatchTipsActivity extends MeetInBaseActivityNoTitle {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fgM = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fgM.beginTransaction();
		Fragment fragment = new MatchTipsFragment();
		// android.R.id.content is the activity's root content container, so no setContentView call
		// is needed.
		fragmentTransaction.add(android.R.id.content, fragment);
		fragmentTransaction.commit();
	}

}
