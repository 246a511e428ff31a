package com.zenbetra.meetin.home;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabWidget;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.http.model.HDCheckRegSms;
import com.zenbetra.meetin.service.UrlManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Home: the four tabs, the IM link that signs in and syncs, and the tabs' "new" badges. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private ActivityController<HomeActivity_> home;
	private FragmentTabHost tabs;

	@Before
	public void openHome() throws Exception {
		TestSupport.server();
		MeetInApplication.getContext().getSharedPreferences(MeetInSharedPreferences.FILE_NAME, 0).edit().clear().commit();
		SignIn.app();
		home = Robolectric.buildActivity(HomeActivity_.class).setup();
		tabs = (FragmentTabHost) home.get().findViewById(android.R.id.tabhost);
	}

	@After
	public void closeHome() {
		home.pause().stop().destroy();
	}

	private View badge(int tab) {
		return tabs.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.viewNew);
	}

	@Test
	public void signsInSyncsAndShowsTheSuggestBadgeForANewPlane() throws Exception {
		TabWidget widget = tabs.getTabWidget();
System.out.println("DBG "+tabs+" "+widget+" "+widget.getChildCount()+" "+tabs.getCurrentTabTag()+" "+tabs.getCurrentTabView()+" "+(tabs.getCurrentTabView()==null?null:tabs.getCurrentTabView().getParent()));
		assertEquals(4, widget.getTabCount());
		assertEquals(0, tabs.getCurrentTab());
		// the link signed in with the stored user and the sync stored the events layout's version
		TestSupport.idleUntil(() -> MeetInSharedPreferences.getDataVersion(home.get(), "meetinVersion") == 1);
		assertEquals(View.GONE, badge(1).getVisibility());

		HDCheckRegSms other = SignIn.newUser();
		SignIn.post(UrlManager.getFlyUrl(), other, "meetin=101&pic=0&msg=hi&lat=1&lng=2");
		TestSupport.idleUntil(() -> badge(1).getVisibility() == View.VISIBLE);

		widget.getChildTabViewAt(1).performClick();
		assertEquals(1, tabs.getCurrentTab());
		assertEquals(View.GONE, badge(1).getVisibility());
	}
}
