package com.zenbetra.meetin.eventslayout.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.http.model.HDCheckRegSms;
import com.zenbetra.meetin.home.SignIn;
import com.zenbetra.meetin.service.UrlManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Flying a paper plane for an event: the message, the drag up, the request, the count of people reached. */
@RunWith(RobolectricTestRunner.class)
public class FlyEventActivityTest {
	private HDCheckRegSms me;
	private Activity fly;

	@Before
	public void openFly() throws Exception {
		TestSupport.server();
		me = SignIn.app();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) MeetInApplication.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Activity detail = EventDetailActivityTest.open(EventDetailActivityTest.hiking(), null);
		EventDetailActivityTest.page(detail, 0).findViewById(R.id.fly).performClick();
		fly = Robolectric.buildActivity(FlyEventActivity_.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	@After
	public void restore() {
		UrlManager.setRestServerAddress(UrlManager.PUBLIC_REST_SERVER_ADDRESS);
	}

	/** Drags the card up from the bottom of the control area by more than the screen's height, then lets go. */
	private void dragUp() {
		View area = fly.findViewById(R.id.flyControlRegin);
		float from = 2000;
		float to = from - fly.getResources().getDisplayMetrics().heightPixels - 10;
		long t = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** The cards (type 888 answer) in this user's deck, asked over the IM link as the app does. */
	private static JsonObject deck(HDCheckRegSms user) throws Exception {
		Socket s = new Socket("127.0.0.1", TestSupport.server().tcpPort());
		s.setSoTimeout(10000);
		OutputStream out = s.getOutputStream();
		out.write(("{\"type\":0,\"uid\":" + user.getUser().getId() + ",\"token\":\"" + user.getToken() + "\"}\r\n{\"type\":888}\r\n")
				.getBytes(StandardCharsets.UTF_8));
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			JsonObject packet = JsonParser.parseString(line).getAsJsonObject();
			if (packet.get("type").getAsInt() == 888) {
				s.close();
				return packet.getAsJsonObject("datas");
			}
		}
		throw new AssertionError("no deck");
	}

	@Test
	public void aPlaneFlownUpCountsThePeopleReachedAndLandsInTheirDecks() throws Exception {
		assertEquals("周末爬山", ((TextView) fly.findViewById(R.id.event)).getText().toString());
		// another user's plane reaches everyone but him and the flying boy: so will this one
		HDCheckRegSms other = SignIn.newUser();
		int everyone = JsonParser.parseString(SignIn.post(UrlManager.getFlyUrl(), other, "meetin=102&pic=0&msg=&lat=0&lng=0"))
				.getAsJsonObject().getAsJsonObject("data").get("recived").getAsInt();

		((EditText) fly.findViewById(R.id.input)).setText("一起爬山吗");
		dragUp();
		assertEquals(View.VISIBLE, fly.findViewById(R.id.flyCountTip).getVisibility());
		View back = fly.findViewById(R.id.returnButton);
		TestSupport.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return back.getVisibility() == View.VISIBLE;
		});
		assertEquals(String.valueOf(everyone), ((TextView) fly.findViewById(R.id.flyNumber)).getText().toString());
		assertEquals(View.VISIBLE, fly.findViewById(R.id.helpTip).getVisibility());

		JsonObject card = null;
		for (JsonElement c : deck(other).getAsJsonArray("list")) {
			card = c.getAsJsonObject().get("userID").getAsInt() == me.getUser().getId() ? c.getAsJsonObject() : card;
		}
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
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(View.VISIBLE, fly.findViewById(R.id.flyView).getVisibility());
		assertEquals(1f, fly.findViewById(R.id.flyView).getAlpha(), 0);
		assertEquals(View.GONE, fly.findViewById(R.id.flyCountTip).getVisibility());

		UrlManager.setRestServerAddress("http://127.0.0.1:1");
		dragUp();
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(fly::isFinishing);
	}
}
