/*
 * Drives the home screen's events tab under Robolectric: each test starts from a fresh app with a
 * signed-in SMS user and waits until the synced layout has filled three category rows. Helpers
 * find a row's pager, the pager's current page by its position, and the activity a tap starts. The
 * tests cover taps on two rows, a layout that changes while the tab is hidden, and the first row's
 * automatic stepping with wraparound.
 */
package com.zenbetra.meetin.eventslayout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.eventslayout.detail.EventDetailActivity_;
import com.zenbetra.meetin.eventslayout.detail.EventMapActivity_;
import com.zenbetra.meetin.home.HomeActivity_;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.tcp.model.UINotifyCommand;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

/** The events tab: a row per category of the synced layout, each a pager of its events, and their taps. */
@RunWith(RobolectricTestRunner.class)
public class EventsLayoutFragmentTest {
	private ActivityController<HomeActivity_> home;
	private ListView list;

	@Before
	public void openHome() throws Exception {
		TestSupport.freshApp();
		TestUser.sms(TestUser.newMobile()).saveAsAppUser();
		home = Robolectric.buildActivity(HomeActivity_.class).setup();
		// The row list is looked up once. That holds while the tab keeps its view; the second test
		// drops that view and so looks the list up again.
		list = (ListView) home.get().findViewById(R.id.eventsListview);
		// the stored layout is empty: the rows come with the sync's layout, which reloads the tab
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() >= 2);
	}

	@After
	public void closeHome() {
		// Takes the activity through pause, stop and destroy so each test ends with its home
		// closed before the next freshApp.
		home.pause().stop().destroy();
	}

	/**
	 * The row index is a child index of the ListView, so it is valid only for rows on screen; this
	 * is why setup waits for at least two children.
	 */
	private ViewPager pager(int row) {
		return (ViewPager) list.getChildAt(row).findViewById(R.id.viewPager);
	}

	/** The view of the pager's current page. */
	private static View page(ViewPager pager) {
		// Relies on pages sitting side by side at multiples of the pager width with no margin:
		// with width 480 and current item 1, the child at left 480 is returned. Children are
		// scanned rather than indexed because the pager also keeps neighbouring pages, in an order
		// that need not match positions.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (v.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return v;
			}
		}
		throw new AssertionError("no current page");
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private Intent tap(View page) {
		// The shadow hands back the next started intent only once, so each tap's intent has to be
		// read before another activity starts.
		page.performClick();
		return shadowOf(home.get()).getNextStartedActivity();
	}

	@Test
	public void eachCategoryPagesThroughItsEventsAndATapOpensTheEvent() {
		View hiking = page(pager(0));
		assertEquals("运动", text(hiking, R.id.category));
		assertEquals("周末爬山", text(hiking, R.id.event));
		ImageView thumb = (ImageView) hiking.findViewById(R.id.eventImageView);
		// The thumbnail arrives asynchronously, so the test waits for a drawable rather than
		// asserting at once.
		TestSupport.idleUntil(() -> thumb.getDrawable() != null);

		Intent detail = tap(hiking);
		assertEquals(EventDetailActivity_.class.getName(), detail.getComponent().getClassName());
		// The detail receives the tapped event's model as a parcelable; here it is the first event
		// of the first row, id 101.
		assertEquals(101, ((MeetinActivesModel) detail.getParcelableExtra("model")).getId());
		// Opened from the events tab, the detail is told to show its fly button; the chat entry in
		// the detail test passes false instead.
		assertEquals(true, detail.getBooleanExtra("showFlyButton", false));

		View hotpot = page(pager(1));
		assertEquals("吃火锅", text(hotpot, R.id.event));
		// A tap on this row's event starts the web page activity at its detail page URL instead of
		// the native detail.
		Intent map = tap(hotpot);
		assertEquals(EventMapActivity_.class.getName(), map.getComponent().getClassName());
		assertEquals(UrlManager.getEventDetailPageUrl(201), map.getStringExtra("url"));
	}

	@Test
	public void aLayoutThatChangesWhileAnotherTabIsShownIsShownOnReturn() {
		TabHost tabs = (TabHost) home.get().findViewById(android.R.id.tabhost);
		// Switching away drops the events tab's view, so the reload that follows runs while no
		// list exists.
		tabs.setCurrentTabByTag("self");
		shadowOf(Looper.getMainLooper()).idle();
		// a sync stores a layout of one category and notifies; the reload ends while the tab has no view
		MeetInSharedPreferences.setMeetInLayouts(home.get(), "[{\"1\":[101,102]}]");
		// Runs background tasks inline so the whole reload finishes inside post, before the tab is
		// shown again.
		BackgroundExecutor.setExecutor(Runnable::run);
		MeetInApplication.getEventBus().post(new UINotifyCommand(UINotifyCommand.Type.Meetin));
		// Puts the shared executor back so later work runs off the calling thread again.
		BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
		shadowOf(Looper.getMainLooper()).idle();

		// Returning rebuilds the tab's view, which has to read the stored layout of one category.
		tabs.setCurrentTabByTag("actives");
		shadowOf(Looper.getMainLooper()).idle();
		// Looked up again because the list from setup belonged to the dropped view.
		ListView shown = (ListView) home.get().findViewById(R.id.eventsListview);
		assertEquals(1, shown.getAdapter().getCount());
	}

	@Test
	public void onlyTheFirstRowStepsOnItsOwnAndThePagesWrapAround() {
		// Three seconds of looper time give the first row one automatic step and the second row
		// none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager(0).getCurrentItem());
		assertEquals(0, pager(1).getCurrentItem());
		// After that step, the first row shows its second event.
		assertEquals("羽毛球", text(page(pager(0)), R.id.event));
		// two events: the third page is the first again
		pager(0).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Position 2 with two events shows event 0 again, since 2 mod 2 is 0.
		assertEquals("周末爬山", text(page(pager(0)), R.id.event));
		// a single event does not wrap
		assertEquals(1, new EventsPagerAdapter(home.get(), Collections.singletonList(new MeetinActivesModel())).getCount());
	}
}
