/*
 * Tests the sessions tab of the home screen against the stub server, using TestSupport and
 * TestUser. Each test starts from a fresh app that is registered on the event bus. openTab builds
 * HomeActivity, waits for the sign-in answer counted by the TDResAuth handler, switches to the
 * session tab and waits for its ListView. Sessions reach the tab in one of two ways: they are
 * seeded into the database by stored, or they come from TestUsers who are matched and chat live.
 * Assertions read the list adapter, the laid-out row views and the database, and exceptions that
 * bus subscribers throw are collected so a test can require that there are none.
 */
package com.zenbetra.meetin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.friends.FriendsActivity_;
import com.zenbetra.meetin.home.HomeActivity;
import com.zenbetra.meetin.home.HomeActivity_;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.model.UIBlockPeopleNotify;
import com.zenbetra.meetin.model.UIMessageNotify;
import com.zenbetra.meetin.model.UISessionNotify;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.tcp.model.TDMessage;
import com.zenbetra.meetin.tcp.model.TDResAuth;
import com.zenbetra.meetin.tcp.model.UINotifyCommand;
import com.zenbetra.meetin.utils.CommonMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.SubscriberExceptionEvent;

/** The sessions tab of the home screen: sessions stored as a sync leaves them, or made live with other users of the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SessionFragmentTest {
	/**
	 * Set only by openTab, so it stays null in tests that never open the tab.
	 */
	private HomeActivity activity;
	/**
	 * The tab's ListView, captured by openTab; row and rowView both read it.
	 */
	private ListView list;
	/**
	 * Number of sign-in answers seen so far; openTab waits until it is above zero.
	 */
	private final AtomicInteger auths = new AtomicInteger();
	/**
	 * Filled by onEvent. Only the early-notes test asserts that it is still empty.
	 */
	private final List<Throwable> thrown = new ArrayList<Throwable>();

	/**
	 * Each sign-in answer posted on the bus lands here on the main thread, which gives openTab a
	 * signal that the IM link is up.
	 */
	public void onEventMainThread(TDResAuth auth) {
		auths.incrementAndGet();
	}

	/** What a handler on the bus threw. */
	public void onEvent(SubscriberExceptionEvent e) {
		// The bus posts a SubscriberExceptionEvent when a subscriber throws, so this list collects
		// failures that would otherwise only be logged.
		thrown.add(e.throwable);
	}

	/** A fresh install with a location fix; nobody signed in. */
	@Before
	public void setUp() {
		// The app state is reset first, so the registration and location fix below apply to a
		// clean install.
		TestSupport.freshApp();
		// Registering before any activity is built makes sure the first TDResAuth is counted and
		// not missed.
		MeetInApplication.getEventBus().register(this);
		TestSupport.setLocation(39.9, 116.4);
	}

	@After
	public void tearDown() {
		// Drops the app's TCP link so that no connection or reconnect carries over into the next
		// test.
		MeetInApplication.getTcpConnectionManager().disconnect();
	}

	/** The home screen on its sessions tab, once its IM link has answered the sign-in. */
	private void openTab() {
		// setup drives create, start and resume, and starting the home screen is what produces the
		// sign-in answer awaited next.
		activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		// The tab is switched only after at least one sign-in answer has arrived.
		TestSupport.idleUntil(() -> auths.get() > 0);
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(HomeActivity.TAB_SESSION);
		// The tab host builds the fragment's view later, so lvMain can still be missing right
		// after setCurrentTab.
		TestSupport.idleUntil(() -> activity.findViewById(R.id.lvMain) != null);
		list = (ListView) activity.findViewById(R.id.lvMain);
	}

	private SessionModel row(int i) {
		// Reads the adapter's model rather than a view, so it also works for rows that are not
		// laid out.
		return (SessionModel) list.getAdapter().getItem(i);
	}

	private View rowView(int i) {
		// getChildAt counts from the first visible row, so child i equals position i only while
		// the list is at the top, which holds for the few rows these tests use.
		TestSupport.idleUntil(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	@Test
	public void matchesAppearNewestFirstAndAMessageRaisesItsSession() throws Exception {
		// The current user is saved before any screen opens, so the home screen signs in as this
		// user.
		TestUser me = TestUser.weixin("我").saveAsAppUser();
		TestUser b = TestUser.weixin("小北").connect();
		TestUser c = TestUser.weixin("小西").connect();
		// The session created by this match is already on the server when the tab first loads.
		me.matchWith(b, 101); // while the app is closed: its sync brings the session
		openTab();
		TestSupport.idleUntil(() -> list.getCount() == 1);
		me.matchWith(c, 102); // while it is open: the friends notify does
		// Two rows show that the session from the live notify joined the synced one and did not
		// replace it.
		TestSupport.idleUntil(() -> list.getCount() == 2);
		// Newest first: the second match, made later, sits above the first one.
		assertEquals("小西", row(0).getTitle());
		assertEquals("小北", row(1).getTitle());

		// Type 0 is a plain text message. It should move that session above the newer match and
		// set its new-message flag.
		b.say(me.uid, 0, "你好");
		TestSupport.idleUntil(() -> "小北".equals(row(0).getTitle()) && row(0).isHasNew());
		// The row view is checked as well as the model, because the description text and the new
		// marker are bound by the adapter.
		View first = rowView(0);
		assertEquals("你好", ((TextView) first.findViewById(R.id.tvDesc)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.ivNew).getVisibility());

		// A click on position 0 should start the chat with this session parceled into the intent.
		list.performItemClick(first, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(SingleChatActivity_.class.getName(), chat.getComponent().getClassName());
		assertEquals(CommonMethod.getSessionId(b.uid), ((SessionModel) chat.getParcelableExtra("session")).getSessionId());
		// The default passed is true, so this passes only if the fragment really put false for an
		// existing session.
		assertFalse(chat.getBooleanExtra("first_time", true));
		// Opening the chat clears the flag in the database asynchronously, and the row must then
		// hide its marker.
		TestSupport.idleUntil(() -> !DataBaseManager.getSession(CommonMethod.getSessionId(b.uid)).isHasNew());
		assertEquals(View.GONE, rowView(0).findViewById(R.id.ivNew).getVisibility());
		// The TestUsers hold their own connections, so they are closed here.
		b.close();
		c.close();
	}

	/** A session as a sync leaves it in the database: with 10100 + n, event 101, at time n, picture 2. */
	private static void stored(int n, int type, int version, int eventVersion) {
		// Time is set to n, so a larger n sorts higher. Type is passed through because type 1
		// sessions do not appear in the tab.
		SessionModel s = new SessionModel();
		s.setSessionId(CommonMethod.getSessionId(10100 + n));
		s.setTitle("s" + n);
		s.setType(type);
		s.setTime(n);
		s.setActiveId(101);
		s.setVersion(version);
		// The event version is kept apart from the session version, because the thumbnail follows
		// the event version.
		s.setaVersion(eventVersion);
		s.setPicIndex(2);
		DataBaseManager.createOrUpdateSession(s);
	}

	private void tapMenu(int row, int index) {
		((ViewGroup) ((ViewGroup) rowView(row)).getChildAt(1)).getChildAt(index).performClick();
	}

	@Test
	public void theSwipeMenuPutsASessionOnTopOrDeletesIt() {
		// Three type 0 sessions at times 1, 2 and 3, so the tab shows them in the order s3, s2,
		// s1.
		for (int n = 1; n <= 3; n++) {
			stored(n, 0, 0, 1);
		}
		// A type 1 session is stored too, but the count of 3 below shows that the tab leaves it
		// out.
		stored(4, 1, 0, 1);
		openTab();
		TestSupport.idleUntil(() -> list.getCount() == 3);
		assertEquals("s3", row(0).getTitle());
		assertEquals("s1", row(2).getTitle());

		// Pinning the bottom row (s1) reorders the adapter at once; the database order catches up
		// afterwards.
		tapMenu(2, 0);
		assertEquals("s1", row(0).getTitle());
		TestSupport.idleUntil(() -> "s1".equals(DataBaseManager.getSession().get(0).getTitle()));

		// The order is now s1, s3, s2. Deleting the middle row removes s3 from the list at once,
		// and session 10103 from the database later.
		tapMenu(1, 1);
		assertEquals(2, list.getCount());
		assertEquals("s2", row(1).getTitle());
		TestSupport.idleUntil(() -> DataBaseManager.getSession(CommonMethod.getSessionId(10103)) == null);
	}

	@Test
	public void aRowShowsTheThumbOfItsEventsVersion() {
		// The memory cache is emptied so that any cached thumbnail found later must come from this
		// row's own load.
		ImageLoader.getInstance().clearMemoryCache();
		// Session version 7 and event version 3 differ, so the expected URL can only match if the
		// row uses the event's version.
		stored(1, 0, 7, 3);
		openTab();
		rowView(0);
		// Event 101, event version 3, picture 2, switched to the 80x80 path: the URL the row
		// should load for its thumbnail.
		String thumb = UrlManager.getEventThumbUrl(101, 3, 2).replace("/meetin", "/meetin_80x80");
		TestSupport.idleUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(thumb, ImageLoader.getInstance().getMemoryCache()).isEmpty());
	}

	@Test
	public void titleButtonOpensTheFriendsList() {
		openTab();
		// The title bar's right button should start the friends list.
		activity.findViewById(R.id.btnTitleRightFirst).performClick();
		assertEquals(FriendsActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** The fragment is on the bus from attach; its list comes with its view. */
	@Test
	public void notesBeforeTheListIsBuiltAreLeftToItsLoad() {
		// The activity is only created, not started, and the fragment is added by hand with no
		// container, so it never builds a view or its list.
		HomeActivity home = Robolectric.buildActivity(HomeActivity_.class).create().get();
		home.getSupportFragmentManager().beginTransaction().add(new SessionFragment_(), "early").commit();
		home.getSupportFragmentManager().executePendingTransactions();
		// The block note gets a user so that a handler reading it finds one.
		UIBlockPeopleNotify block = new UIBlockPeopleNotify();
		block.setmUser(new MUser());
		// These are the three note types the fragment listens for. With no list yet, each must be
		// left to the fragment's load rather than throw.
		for (Object note : new Object[] {new UIMessageNotify(new MessageModel(new TDMessage())), new UISessionNotify(new SessionModel()), block}) {
			MeetInApplication.getEventBus().post(note);
		}
		// Comparing against an empty list makes a failure print the throwables themselves.
		assertEquals(new ArrayList<Throwable>(), thrown);
	}

	@Test
	public void aReloadWhileTheTabIsHiddenShowsOnceItIsShown() {
		openTab();
		FragmentManager fragments = activity.getSupportFragmentManager();
		Fragment tab = fragments.findFragmentByTag("session");
		// The fragment is hidden while its list still exists, so the reload below runs while it is
		// not shown.
		fragments.beginTransaction().hide(tab).commit();
		fragments.executePendingTransactions();
		stored(1, 0, 0, 1);
		// A Friends command makes the fragment reload its sessions from the database, which now
		// holds s1.
		MeetInApplication.getEventBus().post(new UINotifyCommand(UINotifyCommand.Type.Friends));
		// The adapter updates even while the fragment is hidden.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		fragments.beginTransaction().show(tab).commit();
		fragments.executePendingTransactions();
		// After the fragment is shown again, the laid-out row must carry the reloaded title.
		assertEquals("s1", ((TextView) rowView(0).findViewById(R.id.tvTitle)).getText().toString());
	}

	/** A row reused for a session with no head and no event while the previous session's pictures still load. */
	@Test
	public void aReusedRowShowsNoPictureOfThePreviousSession() throws Exception {
		ImageLoader.getInstance().clearMemoryCache();
		// The first session has a head URL and an event picture. Its loads are still running when
		// the row is reused.
		SessionModel before = new SessionModel();
		before.setSessionId(CommonMethod.getSessionId(10101));
		before.setHeadImgURL(UrlManager.getEventThumbUrl(101, 4, 1));
		before.setActiveId(101);
		before.setaVersion(4);
		before.setPicIndex(2);
		// The second session has no head, no event and no picture index, so the reused row should
		// show neither of the earlier pictures.
		SessionModel now = new SessionModel();
		now.setSessionId(CommonMethod.getSessionId(10102));
		// The adapter is built directly on the app context, so no activity or fragment is
		// involved.
		SessionAdapter adapter = new SessionAdapter(Arrays.asList(before, now), MeetInApplication.getContext());
		FrameLayout parent = new FrameLayout(MeetInApplication.getContext());
		View row = adapter.getView(0, null, parent);
		// The row from position 0 is passed back as convertView, which rebinds the same views to
		// the second session.
		adapter.getView(1, row, parent);
		ImageView head = (ImageView) row.findViewById(R.id.rvHead);
		ImageView event = (ImageView) row.findViewById(R.id.ivActivies);
		// Captured after the rebind, so this is the placeholder that the second session should
		// keep.
		Drawable defaultHead = head.getDrawable();

		// The same pictures again, behind the row's own loads: once they show, those are through.
		ImageView[] probes = {new ImageView(MeetInApplication.getContext()), new ImageView(MeetInApplication.getContext())};
		// The probes ask for the head URL and for the 80x80 event thumbnail, version 4, picture 2,
		// which is what the row's first binding requested.
		ImageLoader.getInstance().displayImage(before.getHeadImgURL(), probes[0]);
		ImageLoader.getInstance().displayImage(UrlManager.getEventThumbUrl(101, 4, 2).replace("/meetin", "/meetin_80x80"), probes[1]);
		TestSupport.idleUntil(() -> probes[0].getDrawable() != null && probes[1].getDrawable() != null);
		// The sleep and the extra idle give any late callback from the row's own loads time to
		// reach the main thread.
		Thread.sleep(200);
		TestSupport.idleUntil(() -> true);
		// The head must still show the placeholder, and the event view must stay empty, after the
		// earlier loads have finished.
		assertEquals(defaultHead, head.getDrawable());
		assertEquals(null, event.getDrawable());
	}
}
