/*
 * Opens the fly screen from the seed event's cover and drives its drag-to-fly gesture with
 * synthetic touch events. A drag longer than the screen height sends the plane to the REST server,
 * whose answer gives the number of people reached. The screen counts up to that number and then
 * shows its return button. The tests check the card that lands in another user's deck, the snap
 * back after a short drag, the error dialog after a failed request, and that destroying the screen
 * freezes its tips, its radar and its count.
 */
package com.zenbetra.meetin.eventslayout.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.service.UrlManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Flying a paper plane for an event: the message, the drag up, the request, the count of people reached. */
@RunWith(RobolectricTestRunner.class)
public class FlyEventActivityTest {
	/**
	 * The signed-in user whose plane the other user receives.
	 */
	private TestUser me;
	/**
	 * Kept so the third test can open a second fly screen with the same extras.
	 */
	private Intent intent;
	private ActivityController<FlyEventActivity_> controller;
	private Activity fly;

	@Before
	public void openFly() throws Exception {
		TestSupport.freshApp();
		me = TestUser.sms(TestUser.newMobile()).saveAsAppUser();
		// These coordinates come back as the card's lat and lng.
		TestSupport.setLocation(39.9, 116.4);
		Activity detail = EventDetailActivityTest.open(EventDetailActivityTest.hiking(), null);
		EventDetailActivityTest.page(detail, 0).findViewById(R.id.fly).performClick();
		intent = shadowOf(detail).getNextStartedActivity();
		controller = Robolectric.buildActivity(FlyEventActivity_.class, intent).setup();
		fly = controller.get();
	}

	@After
	public void restore() {
		// Undoes the unreachable server address the second test sets, so later tests reach the
		// server again.
		UrlManager.setRestServerAddress(UrlManager.PUBLIC_REST_SERVER_ADDRESS);
	}

	/** Drags the card up from the bottom of the control area by more than the screen's height, then lets go. */
	private void dragUp() {
		View area = fly.findViewById(R.id.flyControlRegin);
		// The start lies low in the control area, and the end lies the screen height plus 10 px
		// above it. For an 800 px screen that is 2000 to 1190, an 810 px drag, just past the
		// height.
		float from = 2000;
		float to = from - fly.getResources().getDisplayMetrics().heightPixels - 10;
		long t = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// A middle move, so the drag arrives in two steps rather than one jump.
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, to, 0));
	}

	@Test
	public void aPlaneFlownUpCountsThePeopleReachedAndLandsInTheirDecks() throws Exception {
		assertEquals("周末爬山", ((TextView) fly.findViewById(R.id.event)).getText().toString());
		// another user's plane reaches everyone but him and the flying boy: so will this one
		TestUser other = TestUser.sms(TestUser.newMobile());
		// recived is the field the server answers with; its value is the number this screen must
		// count up to.
		int everyone = other.post("flyin/fly", "meetin", 102, "pic", 0, "msg", "", "lat", 0, "lng", 0).getAsJsonObject().get("recived").getAsInt();

		((EditText) fly.findViewById(R.id.input)).setText("一起爬山吗");
		dragUp();
		// The count tip appears right after the release.
		assertEquals(View.VISIBLE, fly.findViewById(R.id.flyCountTip).getVisibility());
		View back = fly.findViewById(R.id.returnButton);
		// The count advances on timed steps, so the looper is moved on in 200 ms slices until the
		// return button appears.
		TestSupport.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return back.getVisibility() == View.VISIBLE;
		});
		assertEquals(String.valueOf(everyone), ((TextView) fly.findViewById(R.id.flyNumber)).getText().toString());
		assertEquals(View.VISIBLE, fly.findViewById(R.id.helpTip).getVisibility());

		// The card the other user now holds from me carries the message, event 101, picture index
		// 2 from picIndex, and the location set in setup.
		JsonObject card = other.card(me.uid);
		assertEquals("一起爬山吗", card.get("msg").getAsString());
		assertEquals(101, card.get("meetin").getAsInt());
		assertEquals(2, card.get("picIdx").getAsInt());
		assertEquals(39.9, card.get("lat").getAsDouble(), 1e-9);
		assertEquals(116.4, card.get("lng").getAsDouble(), 1e-9);

		back.performClick();
		assertTrue(fly.isFinishing());
	}

	@Test
	public void aShortDragSnapsBackAndAFailedRequestEndsTheScreen() {
		View area = fly.findViewById(R.id.flyControlRegin);
		long t = SystemClock.uptimeMillis();
		// Starts at y 400 and ends at 300: a 100 px drag, far short of the screen height.
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// 100 px in ten moves: each move counts only its own step
		for (int i = 1; i <= 10; i++) {
			area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 400 - 10 * i, 0));
		}
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 300, 0));
		// The plane view is back in place and fully opaque, and no count has begun.
		assertEquals(View.VISIBLE, fly.findViewById(R.id.flyView).getVisibility());
		assertEquals(1f, fly.findViewById(R.id.flyView).getAlpha(), 0);
		assertEquals(View.GONE, fly.findViewById(R.id.flyCountTip).getVisibility());

		// An address the request cannot reach, so it fails and the error dialog appears.
		UrlManager.setRestServerAddress("http://127.0.0.1:1");
		dragUp();
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the dialog ends the screen, possibly after a posted step, which is why the
		// test waits.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(fly::isFinishing);
	}

	@Test
	public void leavingStopsTheTipsTheCountAndTheRadar() {
		// frames (and what waits on them) come only as the clock is moved on
		ShadowChoreographer.setPaused(true);
		// left while the tips play
		ActivityController<FlyEventActivity_> other = Robolectric.buildActivity(FlyEventActivity_.class, intent).setup();
		// The hand of the tips animation, whose translation changes while the tips play.
		View hand = other.get().findViewById(R.id.flyHand);
		// Half a second in, the tips are running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		other.pause().stop().destroy();
		// After destroy, the translation must stay where it was for another half second.
		float y = hand.getTranslationY();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(y, hand.getTranslationY(), 0);

		// left once the answer came, before the count's first step
		ViewGroup background = (ViewGroup) fly.findViewById(R.id.background);
		// The child count before the fly; the radar is the child added once the answer comes.
		int children = background.getChildCount();
		dragUp();
		TestSupport.idleUntil(() -> {
			// Advances in steps of about one frame until the radar view is added.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
			return background.getChildCount() > children;
		});
		controller.pause().stop().destroy();
		// The first child past the old count is the radar added with the answer.
		View radar = background.getChildAt(children);
		float angle = radar.getRotation();
		String count = ((TextView) fly.findViewById(R.id.flyNumber)).getText().toString();
		// Five seconds of clock after destroy: the radar's rotation, the count text and the child
		// count must all stay as they were.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(angle, radar.getRotation(), 0);
		assertEquals(count, ((TextView) fly.findViewById(R.id.flyNumber)).getText().toString());
		assertEquals(children + 1, background.getChildCount());
	}
}
