package com.zenbetra.meetin.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInMessageCenter_;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.chat.SingleChatActivity_;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.home.HomeActivity;
import com.zenbetra.meetin.home.HomeActivity_;
import com.zenbetra.meetin.http.model.HDCheckRegSms;
import com.zenbetra.meetin.utils.CommonMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The suggest tab of the home screen, signed in as a new user whose deck starts empty, with other users over the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SuggestFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Client me;
	private HomeActivity home;
	private SwipeFlingAdapterView deck;

	@Before
	public void signIn() throws Exception {
		// a fresh bus with one message center, the clock of the server's auth unset
		ReflectionHelpers.setStaticField(MeetInApplication.class, "eventBus", null);
		MeetInMessageCenter_.getInstance_(app);
		MeetInApplication.setSystemTime(0);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		me = new Client("我");
		me.passAll();
		System.err.println("DBG t0 " + System.nanoTime() / 1000000);
		CommonMethod.saveRegData(new Gson().fromJson(me.login, HDCheckRegSms.class), app);
	}

	@After
	public void tearDown() {
		MeetInApplication.getTcpConnectionManager().disconnect();
	}

	/** The home screen, signed in on the IM link, then its suggest tab (Robolectric's TabHost keeps no tab views to tap). */
	private void openTab() {
		home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		TestSupport.idleUntil(() -> MeetInApplication.getSystemTime() > 1000000000000L);
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(HomeActivity.TAB_SUGGESTFRIEND);
		TestSupport.idleUntil(() -> home.findViewById(R.id.fvMain) != null);
		System.err.println("DBG t1 " + System.nanoTime() / 1000000);
		deck = (SwipeFlingAdapterView) home.findViewById(R.id.fvMain);
	}

	/** Drags the top card by its message (the picture and the head take their own taps) far to one side and lets go. */
	private void swipe(boolean left) {
		View card = deck.getSelectedView();
		long t = SystemClock.uptimeMillis();
		float x = card.getWidth() / 2f, y = card.getHeight() - 4, to = left ? -card.getWidth() : 2 * card.getWidth();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void aLikeFromAnotherUserArrivesAndLikedBackIsAMatchThatOpensTheChat() throws Exception {
		me.post("flyin/fly", "meetin", 201, "lat", "39.9", "lng", "116.4");
		openTab();
		View empty = home.findViewById(R.id.viewDefault);
		assertEquals(View.VISIBLE, empty.getVisibility());

		Client she = new Client("小南");
		she.like(me);
		TestSupport.idleUntil(() -> deck.getAdapter().getCount() == 1);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(MatchTipsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		TestSupport.idleUntil(() -> deck.getSelectedView() != null);
		assertEquals("小南", ((TextView) deck.getSelectedView().findViewById(R.id.tvNickName)).getText().toString());

		swipe(true);
		Object fr = home.getSupportFragmentManager().findFragmentByTag("suggest");
		System.err.println("DBG swiped count=" + deck.getAdapter().getCount() + " fling=" + ReflectionHelpers.getField(fr, "isFling") + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " sel=" + deck.getSelectedView()+" x="+deck.getSelectedView().getX()+" w="+deck.getSelectedView().getWidth()+" lis="+ReflectionHelpers.getField(ReflectionHelpers.getField(deck.getSelectedView(),"mListenerInfo"),"mOnTouchListener")+" en="+deck.getSelectedView().isEnabled()+" tl="+deck.getTopCardListener()+" apx="+ReflectionHelpers.getField(deck.getTopCardListener(),"aPosX")+" ptr="+ReflectionHelpers.getField(deck.getTopCardListener(),"mActivePointerId"));
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.match_leftFling), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent success = shadowOf(home).getNextStartedActivity();
		assertEquals(MatchSuccessActivity.class.getName(), success.getComponent().getClassName());
		String sessionId = CommonMethod.getSessionId(she.uid);
		TestSupport.idleUntil(() -> DataBaseManager.getSession(sessionId) != null);

		MatchSuccessActivity screen = Robolectric.buildActivity(MatchSuccessActivity.class, success).setup().get();
		assertEquals("小南", ((TextView) screen.findViewById(R.id.tvName)).getText().toString());
		screen.findViewById(R.id.llBeginChat).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(SingleChatActivity_.class.getName(), chat.getComponent().getClassName());
		assertEquals(sessionId, ((SessionModel) chat.getParcelableExtra("session")).getSessionId());
		assertTrue(chat.getBooleanExtra("first_time", false));
	}
}
