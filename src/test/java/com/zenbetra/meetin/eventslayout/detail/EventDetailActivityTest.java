/*
 * Opens an event's detail the way the app does, through the navigation helper called from a plain
 * launching activity, and checks the paged cover and content pages and their buttons. hiking
 * builds the seed event that the map and fly tests also reuse. open captures the started intent
 * and builds the detail from it, and page turns the pager and waits for that position's fragment.
 * The first test follows an open event arriving from the events tab; the second follows a closed
 * one, then the chat entry that carries a time.
 */
package com.zenbetra.meetin.eventslayout.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.service.UrlManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

/** An event's detail: its cover and content pages, the map and fly buttons. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {

	@Before
	public void setUp() {
		// Each test starts from a fresh app, so the first-detail help tip shows unless a test
		// marks it as seen.
		TestSupport.freshApp();
	}

	/** Seed event 101 as the events tab hands it on: two content pictures, locations, open. */
	static MeetinActivesModel hiking() {
		// Two content pictures plus the cover make three pages. picIndex 2 comes back as the
		// card's picIdx in the fly test, locations turns on the map button, and status 1 keeps the
		// fly button, which status 2 hides.
		MeetinActivesModel m = new MeetinActivesModel();
		m.setId(101);
		m.setVersion(1);
		m.setTitle("周末爬山");
		m.setLayoutTitle("运动");
		m.setDescribes("约上三五好友，周末一起去爬山。");
		m.setContentCount(2);
		m.setPictureCount(3);
		m.setPicIndex(2);
		m.setLocations(true);
		m.setStatus(1);
		m.setViewType("native");
		return m;
	}

	/** Opens the detail as the events tab does (time null) or as a chat does (the match's time, no fly button). */
	static Activity open(MeetinActivesModel model, Long time) {
		// A plain activity serves only as the starter, so the intent the helper builds can be
		// taken from its shadow.
		Activity from = Robolectric.setupActivity(Activity.class);
		if (time == null) {
			MeetInActivityNavigation.startEventDetailActivity(from, model);
		} else {
			// The chat form passes the match time and false; the second test sees this as a time
			// tip and no fly button.
			MeetInActivityNavigation.startEventDetailActivity(from, model, time, false);
		}
		// The detail is built from that exact intent, extras included, and set up through resume.
		return Robolectric.buildActivity(EventDetailActivity_.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Turns to the page and returns its view (the pager adapter's fragment for that position). */
	static View page(Activity detail, int position) {
		((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(position, false);
		// The pager's fragments live in the detail's support fragment manager under
		// FragmentPagerAdapter's tag, made of the pager id and the position.
		FragmentManager fragments = ((EventDetailActivity_) detail).getSupportFragmentManager();
		String tag = "android:switcher:" + R.id.viewPager + ":" + position;
		// Turning the page only schedules the fragment's creation, so this idles until the
		// fragment has been added.
		TestSupport.idleUntil(() -> fragments.findFragmentByTag(tag) != null);
		return fragments.findFragmentByTag(tag).getView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void theCoverAndContentPagesWithTheMapAndFlyButtons() {
		Activity detail = open(hiking(), null);
		// Three pages: the cover plus contentCount 2.
		assertEquals(3, ((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter().getCount());
		// The page indicator shows when there is more than one page; the second test sees it gone
		// with one page.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.indicator).getVisibility());
		View help = detail.findViewById(R.id.helpTip);
		assertEquals(View.VISIBLE, help.getVisibility());
		// A tap dismisses the help tip.
		help.performClick();
		assertEquals(View.GONE, help.getVisibility());

		View cover = page(detail, 0);
		assertEquals("运动", text(cover, R.id.category));
		assertEquals("周末爬山", text(cover, R.id.event));
		assertEquals("约上三五好友，周末一起去爬山。", text(cover, R.id.detail));
		ImageView picture = (ImageView) cover.findViewById(R.id.eventBackground);
		// Pictures load asynchronously; a drawable on the cover's background shows its picture
		// arrived.
		TestSupport.idleUntil(() -> picture.getDrawable() != null);

		View content = page(detail, 2);
		// Position 2 is the second content picture; content pages hide the category and the map
		// button.
		assertEquals(View.GONE, content.findViewById(R.id.category).getVisibility());
		assertEquals(View.GONE, content.findViewById(R.id.map).getVisibility());
		ImageView second = (ImageView) content.findViewById(R.id.eventBackground);
		TestSupport.idleUntil(() -> second.getDrawable() != null);
		// fly on a content page goes back to the cover
		content.findViewById(R.id.fly).performClick();
		assertEquals(0, ((ViewPager) detail.findViewById(R.id.viewPager)).getCurrentItem());

		// On the cover, with locations set, the map button starts the web page activity at the
		// event's locations URL.
		cover.findViewById(R.id.map).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(EventMapActivity_.class.getName(), map.getComponent().getClassName());
		assertEquals(UrlManager.getLocationPageUrl(101), map.getStringExtra("url"));

		cover.findViewById(R.id.fly).performClick();
		Intent fly = shadowOf(detail).getNextStartedActivity();
		assertEquals(FlyEventActivity_.class.getName(), fly.getComponent().getClassName());
		assertEquals(101, ((MeetinActivesModel) fly.getParcelableExtra("model")).getId());
		// Flying finishes the detail as it starts the fly screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aClosedEventWithoutPicturesOrPlacesShowsOnlyItsCoverAndAChatAddsItsTime() throws Exception {
		// Marks the first detail as done, which keeps the help tip hidden for both opens in this
		// test.
		MeetInSharedPreferences.setFirstDetailActivity(MeetInApplication.getContext());
		MeetinActivesModel closed = hiking();
		// Zero content pictures, no locations and status 2 each remove one part: the extra pages,
		// the map button and the fly button.
		closed.setContentCount(0);
		closed.setLocations(false);
		closed.setStatus(2);
		Activity detail = open(closed, null);
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(View.GONE, detail.findViewById(R.id.indicator).getVisibility());
		// Without a time the time tip stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.timeTip).getVisibility());
		View cover = page(detail, 0);
		assertEquals(View.GONE, cover.findViewById(R.id.map).getVisibility());
		assertEquals(View.GONE, cover.findViewById(R.id.fly).getVisibility());

		// from a chat: the time of the match, and no fly button even for an open event
		long time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2015-06-01 20:30").getTime();
		detail = open(hiking(), time);
		assertEquals(View.GONE, detail.findViewById(R.id.helpTip).getVisibility());
		TextView tip = (TextView) detail.findViewById(R.id.timeTip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		// The time was parsed in the default zone with this pattern, so the tip must end with
		// exactly the same text.
		assertTrue(tip.getText().toString(), tip.getText().toString().endsWith("2015-06-01 20:30"));
		assertEquals(View.GONE, page(detail, 0).findViewById(R.id.fly).getVisibility());
	}
}
