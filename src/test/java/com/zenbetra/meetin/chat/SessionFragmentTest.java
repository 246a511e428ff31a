package com.zenbetra.meetin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInMessageCenter_;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.database.DataBaseHelper;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.friends.FriendsActivity_;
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
import org.robolectric.util.ReflectionHelpers;

/** The sessions tab of the home screen, signed in as a new user, with other users over the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SessionFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Peer me;
	private HomeActivity activity;
	private ListView list;

	@Before
	public void signIn() throws Exception {
		// a fresh bus with one message center, empty tables, no open chat
		ReflectionHelpers.setStaticField(MeetInApplication.class, "eventBus", null);
		MeetInMessageCenter_.getInstance_(app);
		for (Class<?> table : new Class<?>[] {SessionModel.class, MessageModel.class, FriendsModel.class, MeetinActivesModel.class}) {
			TableUtils.clearTable(DataBaseHelper.getInstance().getConnectionSource(), table);
		}
		org.robolectric.shadows.ShadowLog.stream = System.out;
		SingleChatActivity.currentSessionId = null;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		me = new Peer("我");
		CommonMethod.saveRegData(new Gson().fromJson(me.login, HDCheckRegSms.class), app);
	}

	@After
	public void tearDown() {
		MeetInApplication.getTcpConnectionManager().disconnect();
	}

	private void openTab() {
		activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(HomeActivity.TAB_SESSION);
		TestSupport.idleUntil(() -> activity.findViewById(R.id.lvMain) != null);
		list = (ListView) activity.findViewById(R.id.lvMain);
	}

	private SessionModel row(int i) {
		return (SessionModel) list.getAdapter().getItem(i);
	}

	private View rowView(int i) {
		TestSupport.idleUntil(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	@Test
	public void matchesAppearNewestFirstAndAMessageRaisesItsSession() throws Exception {
		openTab();
		Peer b = new Peer("小北");
		Peer c = new Peer("小西");
		b.connect();
		c.connect();
		b.matchWith(me, 101);
		TestSupport.idleUntil(() -> list.getCount() == 1);
		c.matchWith(me, 102);
		TestSupport.idleUntil(() -> list.getCount() == 2);
		assertEquals("小西", row(0).getTitle());
		assertEquals("小北", row(1).getTitle());

		b.say(me.uid, 0, "你好");
		TestSupport.idleUntil(() -> "小北".equals(row(0).getTitle()) && row(0).isHasNew());
		View first = rowView(0);
		assertEquals("你好", ((TextView) first.findViewById(R.id.tvDesc)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.ivNew).getVisibility());

		list.performItemClick(first, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(SingleChatActivity_.class.getName(), chat.getComponent().getClassName());
		assertEquals(CommonMethod.getSessionId(b.uid), ((SessionModel) chat.getParcelableExtra("session")).getSessionId());
		assertFalse(chat.getBooleanExtra("first_time", true));
		TestSupport.idleUntil(() -> !DataBaseManager.getSession(CommonMethod.getSessionId(b.uid)).isHasNew());
		assertEquals(View.GONE, rowView(0).findViewById(R.id.ivNew).getVisibility());
		b.close();
		c.close();
	}

	@Test
	public void titleButtonOpensTheFriendsList() {
		openTab();
		activity.findViewById(R.id.btnTitleRightFirst).performClick();
		assertEquals(FriendsActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
