/*
 * Opens home for a fresh app with a signed-in SMS user and checks the four tabs by tag, the IM
 * link's sign-in and sync, and the tabs' new badges. badge reads the indicator from the tab's
 * spec, and fragment runs pending transactions so the current tab's fragment can be found by its
 * tag. The second test posts to the app's event bus directly.
 */
package com.zenbetra.meetin.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.chat.SessionFragment_;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.eventslayout.EventsLayoutFragment_;
import com.zenbetra.meetin.me.ProfileFragment;
import com.zenbetra.meetin.suggest.SuggestFragment_;
import com.zenbetra.meetin.tcp.model.UINotifyCommand;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

/** Home: the four tabs, the IM link that signs in and syncs, and the tabs' "new" badges. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private ActivityController<HomeActivity_> home;
	private FragmentTabHost tabs;

	@Before
	public void openHome() throws Exception {
		TestSupport.freshApp();
		TestUser.sms(TestUser.newMobile()).saveAsAppUser();
		home = Robolectric.buildActivity(HomeActivity_.class).setup();
		tabs = (FragmentTabHost) home.get().findViewById(android.R.id.tabhost);
	}

	@After
	public void closeHome() {
		home.pause().stop().destroy();
	}

	/** Robolectric keeps the tab indicators out of the TabWidget: the badge from the tab's spec. */
	private View badge(String tab) {
		return shadowOf(shadowOf(tabs).getSpecByTag(tab)).getIndicatorAsView().findViewById(R.id.viewNew);
	}

	private Object fragment() {
		// A tab switch commits its fragment later; without running it first, the lookup could miss
		// the new fragment.
		home.get().getSupportFragmentManager().executePendingTransactions();
		return home.get().getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
	}

	@Test
	public void signsInSyncsAndShowsTheSuggestBadgeForANewPlane() throws Exception {
		// one Home: starting it again brings back the one that holds the IM link
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, home.get().getPackageManager().getActivityInfo(home.get().getComponentName(), 0).launchMode);
		assertEquals("actives", tabs.getCurrentTabTag());
		assertEquals(EventsLayoutFragment_.class, fragment().getClass());
		// the link signed in with the stored user and the sync stored the events layout's version
		TestSupport.idleUntil(() -> MeetInSharedPreferences.getDataVersion(home.get(), "meetinVersion") == 1);
		// No plane has been flown yet, so the suggest tab shows no badge.
		assertEquals(View.GONE, badge("suggest").getVisibility());

		// Another new user flies a plane for event 101, which raises the suggest badge while the
		// events tab is shown.
		TestUser.sms(TestUser.newMobile()).post("flyin/fly", "meetin", 101, "pic", 0, "msg", "hi", "lat", 1, "lng", 2);
		TestSupport.idleUntil(() -> badge("suggest").getVisibility() == View.VISIBLE);

		tabs.setCurrentTabByTag("suggest");
		assertEquals(SuggestFragment_.class, fragment().getClass());
		// Opening the suggest tab clears its badge.
		assertEquals(View.GONE, badge("suggest").getVisibility());
		tabs.setCurrentTabByTag("session");
		assertEquals(SessionFragment_.class, fragment().getClass());
		tabs.setCurrentTabByTag("self");
		assertEquals(ProfileFragment.class, fragment().getClass());
	}

	@Test
	public void theSessionBadgeShowsForNewsWhileAnotherTabIsShownAndHidesWhenItOpens() {
		EventBus bus = MeetInApplication.getEventBus();
		// An empty message list counts as no news; one message raises the badge.
		bus.post(new ArrayList<MessageModel>());
		assertEquals(View.GONE, badge("session").getVisibility());
		bus.post(Collections.singletonList(new MessageModel()));
		assertEquals(View.VISIBLE, badge("session").getVisibility());

		tabs.setCurrentTabByTag("session");
		assertEquals(View.GONE, badge("session").getVisibility());
		// While the session tab is shown, neither its notify nor new messages show the badge.
		bus.post(new UINotifyCommand(UINotifyCommand.Type.Session));
		bus.post(Collections.singletonList(new MessageModel()));
		assertEquals(View.GONE, badge("session").getVisibility());
		// likes of my planes are suggest news
		bus.post(new UINotifyCommand(UINotifyCommand.Type.SuggestLiked));
		assertEquals(View.VISIBLE, badge("suggest").getVisibility());

		tabs.setCurrentTabByTag("actives");
		// Back on another tab, a session notify raises the badge again.
		bus.post(new UINotifyCommand(UINotifyCommand.Type.Session));
		assertEquals(View.VISIBLE, badge("session").getVisibility());
	}
}
