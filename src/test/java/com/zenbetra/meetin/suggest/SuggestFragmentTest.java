/*
 * Tests the suggest card deck on the home screen against the stub server. signIn prepares a fresh
 * user with one fly of their own. openTab brings up the home screen and waits for the IM login and
 * the tab's first server answer. Other TestUsers then like or fly to put cards on the deck. Cards
 * are moved either through the action buttons (tap) or by synthetic touch drags (swipe, drag).
 * settle lets the fling animation and every Volley request finish, tracked by counting queued
 * against finished requests in inFlight. Results are checked on the deck, the started activities,
 * dialogs and toasts, the local sessions and the server's view of each user.
 */
package com.zenbetra.meetin.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.chat.SingleChatActivity_;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.home.HomeActivity;
import com.zenbetra.meetin.home.HomeActivity_;
import com.zenbetra.meetin.model.MSuggestFriAndLike;
import com.zenbetra.meetin.utils.CommonMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The suggest tab of the home screen, signed in as a new user whose deck starts empty, with other users over the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SuggestFragmentTest {
	/**
	 * Application context used to read the resource strings that assertions compare against.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Number of Volley requests queued but not yet finished; settle waits for it to reach 0, and
	 * the closed-home test watches it turn 1.
	 */
	private final AtomicInteger inFlight = new AtomicInteger();
	/**
	 * Reacts only to the queued and finished events, so each request adds one and later takes one
	 * away; any other event leaves the count alone.
	 */
	private final RequestQueue.RequestEventListener requests = (request, event) -> {
		if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
			inFlight.incrementAndGet();
		} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
			inFlight.decrementAndGet();
		}
	};
	private TestUser me;
	private ActivityController<HomeActivity_> homeScreen;
	private HomeActivity home;
	private SwipeFlingAdapterView deck;

	@Before
	public void signIn() throws Exception {
		// a fresh install, the clock of the server's auth unset
		TestSupport.freshApp();
		// Zeroed so that openTab can tell when the IM login has set the clock, rather than reading
		// a value left from before.
		MeetInApplication.setSystemTime(0);
		// Registered before any request is made, so nothing queued during the test escapes the
		// count.
		MeetInApplication.getRequestQueue().addRequestEventListener(requests);
		TestSupport.setLocation(39.9, 116.4);
		me = TestUser.weixin("我", "schoolID", 1);
		me.passAll();
		me.post("flyin/fly", "meetin", 201, "lat", "39.9", "lng", "116.4");
		me.saveAsAppUser();
	}

	@After
	public void tearDown() {
		// The queue is reached through the application, so a listener left registered would keep
		// counting into a finished test's counter.
		MeetInApplication.getRequestQueue().removeRequestEventListener(requests);
		MeetInApplication.getTcpConnectionManager().disconnect();
	}

	/** The home screen, signed in on the IM link, then its suggest tab with the server's first answer (Robolectric's TabHost keeps no tab views to tap). */
	private void openTab() {
		homeScreen = Robolectric.buildActivity(HomeActivity_.class).setup();
		home = homeScreen.get();
		// The 0 set in signIn can never pass this threshold, so the wait ends only after the IM
		// login has set a new time.
		TestSupport.idleUntil(() -> MeetInApplication.getSystemTime() > 1000000000000L);
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(HomeActivity.TAB_SUGGESTFRIEND);
		// A positive last-visit value serves as the sign that the tab's first suggest answer has
		// been handled, so the deck is filled when this returns.
		TestSupport.idleUntil(() -> MeetInSharedPreferences.getLastVisit888(home) > 0);
		deck = (SwipeFlingAdapterView) home.findViewById(R.id.fvMain);
	}

	private String text(int id) {
		// Reads from whichever card is on top now; after a tap or a swipe that is the next card.
		return ((TextView) deck.getSelectedView().findViewById(id)).getText().toString();
	}

	/** Taps a button of the tab (the cards have labels of the same ids), then lets the card fly off and the requests finish. */
	private void tap(int id) {
		// Looked up inside llAction because the cards carry views with the same ids, and a search
		// from the root could hit a card's label instead of the button.
		home.findViewById(R.id.llAction).findViewById(id).performClick();
		settle();
	}

	/** Drags the top card by its message (the picture and the head take their own taps) far to one side and lets go. */
	private void swipe(boolean left) {
		drag(left);
		settle();
	}

	private void drag(boolean left) {
		// Only the top card receives the drag, and it must already be laid out because its size
		// sets the touch points.
		View card = deck.getSelectedView();
		long t = SystemClock.uptimeMillis();
		// Touches 4 px above the card's bottom edge and ends a full card width past one side. For
		// a 400 px card the finger starts at x 200 and ends at -400 for a left drag or 800 for a
		// right one.
		float x = card.getWidth() / 2f, y = card.getHeight() - 4, to = left ? -card.getWidth() : 2 * card.getWidth();
		// All three events share the down time t, with the move 50 ms and the release 100 ms after
		// it, so they form one gesture.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
	}

	private void settle() {
		// Two seconds of main looper time let the fly-off animation and delayed callbacks run
		// before the wait on the network.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Waiting on the counter after the looper time also catches requests that only the end of
		// the animation queued.
		TestSupport.idleUntil(() -> inFlight.get() == 0);
	}

	@Test
	public void aLikeFromAnotherUserArrivesAndLikedBackIsAMatchThatOpensTheChat() throws Exception {
		openTab();
		// An empty deck shows the default view and hides the action buttons.
		assertEquals(View.VISIBLE, home.findViewById(R.id.viewDefault).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.llAction).getVisibility());

		ImageView background = (ImageView) home.findViewById(R.id.ivBackground);
		// Kept so the wait below compares by identity: any new drawable, such as the event
		// picture, ends it.
		Drawable empty = background.getDrawable();

		TestUser she = TestUser.weixin("小南", "schoolID", 1);
		// The like reaches this user's deck with no action taken in the app.
		she.like(me);
		TestSupport.idleUntil(() -> deck.getAdapter().getCount() == 1 && deck.getSelectedView() != null);
		assertEquals(View.GONE, home.findViewById(R.id.viewDefault).getVisibility());
		assertEquals("小南", text(R.id.tvNickName));
		// the background turns to the card's event picture
		TestSupport.idleUntil(() -> background.getDrawable() != empty);
		// The first card also starts the match tips screen, which is built and dismissed here.
		Intent tips = shadowOf(home).getNextStartedActivity();
		assertEquals(MatchTipsActivity.class.getName(), tips.getComponent().getClassName());
		Activity tipsScreen = Robolectric.buildActivity(MatchTipsActivity.class, tips).setup().get();
		// the tips agree with the deck: left or 想去 likes, right or 不去 skips
		String[] said = app.getString(R.string.match_tips_content).split("\n\n");
		assertTrue(said[0].contains("左") && said[0].contains(app.getString(R.string.go)));
		assertTrue(said[1].contains("右") && said[1].contains(app.getString(R.string.no_go)));
		tipsScreen.findViewById(R.id.btnMatchTipsKnow).performClick();
		assertTrue(tipsScreen.isFinishing());

		// the first swipe explains itself before the match screen
		swipe(true);
		// A swipe, unlike a tap, brings up this dialog the first time, and no activity is started
		// until its positive button is pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.match_leftFling), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(home).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work is posted to the main looper, and running it is what starts the success
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent success = shadowOf(home).getNextStartedActivity();
		assertEquals(MatchSuccessActivity.class.getName(), success.getComponent().getClassName());
		String sessionId = CommonMethod.getSessionId(she.uid);
		// The session is written asynchronously, so the test waits for it rather than reading it
		// at once.
		TestSupport.idleUntil(() -> DataBaseManager.getSession(sessionId) != null);
		assertEquals("小南", DataBaseManager.getSession(sessionId).getTitle());

		MatchSuccessActivity screen = Robolectric.buildActivity(MatchSuccessActivity.class, success).setup().get();
		assertEquals("小南", ((TextView) screen.findViewById(R.id.tvName)).getText().toString());
		screen.findViewById(R.id.llBeginChat).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(SingleChatActivity_.class.getName(), chat.getComponent().getClassName());
		assertEquals(sessionId, ((SessionModel) chat.getParcelableExtra("session")).getSessionId());
		// The chat is flagged as the first one of this match.
		assertTrue(chat.getBooleanExtra("first_time", false));
	}

	@Test
	public void aMatchWhoseAnswerComesAfterHomeClosedIsKept() throws Exception {
		openTab();
		TestUser she = TestUser.weixin("小南", "schoolID", 1);
		she.like(me);
		TestSupport.idleUntil(() -> deck.getAdapter().getCount() == 1 && deck.getSelectedView() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag(true);
		// one task at a time, so that the answer waits for the close
		for (int i = 0; i < 10000 && inFlight.get() == 0; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Exactly one request is open at this point.
		assertEquals(1, inFlight.get());
		// Home goes through pause, stop and destroy before the answer is processed.
		homeScreen.pause().stop().destroy();
		TestSupport.idleUntil(() -> inFlight.get() == 0);
		String sessionId = CommonMethod.getSessionId(she.uid);
		// The session still appears, so the answer is handled even though the screen that sent the
		// request is gone.
		TestSupport.idleUntil(() -> DataBaseManager.getSession(sessionId) != null);
	}

	@Test
	public void passingAndLikingReachTheServerAndWithoutNetworkTheCardComesBack() throws Exception {
		TestUser he = TestUser.weixin("小北", "schoolID", 1);
		he.like(me);
		TestUser she = TestUser.weixin("小西", "schoolID", 1);
		she.post("flyin/fly", "meetin", 101, "msg", "一起爬山", "lat", "39.91", "lng", "116.4");
		he.post("flyin/fly", "meetin", 102, "lat", "39.9", "lng", "116.4");
		openTab();
		// The like and both flies were on the server before openTab, so the first answer already
		// holds three cards.
		assertEquals(3, deck.getAdapter().getCount());

		// a button, unlike a swipe, shows no first-time dialog
		tap(R.id.tvNoGo);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The card now on top is her fly. Her position is 0.01 degrees of latitude north of this
		// user, about 1.11 km, which the card shows as 1.1km.
		assertEquals("周末爬山", text(R.id.tvTitle));
		assertEquals("小西", text(R.id.tvNickName));
		assertEquals("北京大学", text(R.id.tvCollege));
		assertEquals("一起爬山", text(R.id.tvMessage));
		assertEquals("1.1km", text(R.id.tvLocation));
		swipe(true);
		// A tap came first, yet the first swipe still brings up the dialog.
		assertEquals(app.getString(R.string.match_leftFling), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Dismissed without its positive button.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ConnectivityManager net = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network, the next tap fails with the net_error toast.
		shadowOf(net).setActiveNetworkInfo(null);
		tap(R.id.tvNoGo);
		assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		// Card count: 3, minus the tapped card, minus the swiped card, leaves 1. The failed tap
		// puts its card back, so the count stays 1 and the remaining card is his.
		assertEquals(1, deck.getAdapter().getCount());
		assertEquals(he.uid, ((MSuggestFriAndLike) deck.getAdapter().getItem(0)).getUserID());
		assertEquals(View.GONE, home.findViewById(R.id.viewDefault).getVisibility());

		shadowOf(net).setActiveNetworkInfo(online);
		tap(R.id.tvNoGo);
		// The online tap empties the deck, so the default view returns.
		assertEquals(View.VISIBLE, home.findViewById(R.id.viewDefault).getVisibility());
		home.findViewById(R.id.viewDefault).performClick();
		// Clicking the default view switches to the meetin tab.
		assertEquals(HomeActivity.TAB_MEETIN, ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());

		// she got a "liked you" card; this user's deck on the server is empty
		assertEquals(1, she.card(me.uid).get("type").getAsInt());
		// The IM link is closed before the server is asked for this user's deck.
		MeetInApplication.getTcpConnectionManager().disconnect();
		assertEquals(0, me.deck().size());
	}
}
