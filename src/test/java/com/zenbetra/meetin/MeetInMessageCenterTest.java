/*
 * Runs the app's message handling against the stub server's IM link and REST answers, and checks
 * what ends up in the database, the shared preferences, the notification manager and the event
 * bus. Each test starts from TestSupport.freshApp and registers itself on the new bus, so onEvent
 * records every UINotifyCommand type in order. Most tests sign a TestUser in as the app's user
 * before opening the home screen, whose IM link signs in and syncs. Other TestUsers act as remote
 * phones over their own links. tearDown drops the app's link and restores the version header and
 * the background executor, which single tests change.
 */
package com.zenbetra.meetin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenbetra.meetin.chat.SingleChatActivity;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.home.HomeActivity;
import com.zenbetra.meetin.home.HomeActivity_;
import com.zenbetra.meetin.http.model.HDConfig;
import com.zenbetra.meetin.http.model.HTTPResponseNotify;
import com.zenbetra.meetin.login.IndexActitity;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.suggest.MatchSuccessActivity;
import com.zenbetra.meetin.tcp.TCPConnectionManager;
import com.zenbetra.meetin.tcp.model.UINotifyCommand;
import com.zenbetra.meetin.thirdparty.push.MeetinNotification;
import com.zenbetra.meetin.ui.AlertActivity;
import com.zenbetra.meetin.utils.CommonMethod;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The message center behind a running app: what the IM server and the REST answers make it store, tell and show. */
@RunWith(RobolectricTestRunner.class)
public class MeetInMessageCenterTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A concurrent list, so additions from whichever thread posts and the reads in the polling
	 * loop need no locking.
	 */
	private final List<UINotifyCommand.Type> told = new CopyOnWriteArrayList<UINotifyCommand.Type>();
	/**
	 * Read as each test instance is made, before any test changes the header, so that tearDown can
	 * put back the value the forced-update test replaces with "10".
	 */
	private final String version = UrlManager.getDefaultHttpHeader().get(UrlManager.HEADER_VERSION);
	private ActivityController<HomeActivity_> home;

	/**
	 * Receives the UINotifyCommand posts on the app's bus once setUp has registered this instance;
	 * only the type is kept.
	 */
	public void onEvent(UINotifyCommand command) {
		told.add(command.getType());
	}

	@Before
	public void setUp() throws Exception {
		// a fresh install, no open chat, no recent notification
		TestSupport.freshApp();
		// Must come after freshApp, because freshApp replaces the bus; a registration made earlier
		// would sit on the old bus and hear nothing.
		MeetInApplication.getEventBus().register(this);
		SingleChatActivity.currentSessionId = null;
		MeetinNotification.lastNotifyTime = 0;
		TestSupport.setLocation(39.9, 116.4);
	}

	@After
	public void tearDown() {
		// Without this, the app's link would stay open into the next test.
		MeetInApplication.getTcpConnectionManager().disconnect();
		UrlManager.getDefaultHttpHeader().put(UrlManager.HEADER_VERSION, version);
		BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
	}

	/** Starts the home screen signed in, and waits for its IM link to sign in and sync. */
	private void openHome() {
		home = Robolectric.buildActivity(HomeActivity_.class).setup();
		// freshApp cleared the preferences, so the stored meetinVersion becomes positive only
		// after the link's sync has written it.
		TestSupport.idleUntil(() -> MeetInSharedPreferences.getDataVersion(app, "meetinVersion") > 0);
	}

	/** Robolectric keeps the tab indicators out of the TabWidget: the tab host switches as their click would. */
	private void clickTab(int tab) {
		((FragmentTabHost) home.get().findViewById(android.R.id.tabhost)).setCurrentTab(tab);
	}

	private static SessionModel session(TestUser other) {
		// Looks up the app's session with that user by the session id built from the other user's
		// uid; it is null until the app has stored it.
		return DataBaseManager.getSession(CommonMethod.getSessionId(other.uid));
	}

	/** The app's user (me) meets other, who is connected, and waits until the app has the session. */
	private static void match(TestUser me, TestUser other) throws IOException {
		// Passes 101 as the event of the plane that is flown; the app learns of the match through
		// its link, so the session appears only after that has been processed.
		me.matchWith(other, 101);
		TestSupport.idleUntil(() -> session(other) != null);
	}

	@Test
	public void aMessageInTheBackgroundIsStoredAndNotifiedAndTheTapOpensTheApp() throws Exception {
		TestUser me = TestUser.weixin("我").saveAsAppUser();
		TestUser she = TestUser.weixin("小南").connect();
		openHome();
		match(me, she);

		// on top: stored, no notification
		she.say(me.uid, 0, "在吗");
		// The session's describe holds the latest message text, so its change to the sent text
		// shows that the message was stored.
		TestSupport.idleUntil(() -> "在吗".equals(session(she).getDescribe()));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());

		// the user leaves the app: the link stays, and a message shows a notification
		home.pause().stop();
		// The app is made to look backgrounded in two ways: home is stopped, and ActivityManager
		// reports the app's only process at cached importance.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		she.say(me.uid, 0, "你好");
		TestSupport.idleUntil(() -> "你好".equals(session(she).getDescribe()) && shadowOf(notifications).size() == 1);
		assertTrue(session(she).isHasNew());
		// Both the message sent while the app was on top and the one sent in the background are
		// stored in the session.
		assertEquals(2, DataBaseManager.getMessage(CommonMethod.getSessionId(she.uid), Long.MAX_VALUE, 10).size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		assertEquals("你收到了一条消息", shadowOf(notification).getContentText().toString());

		// Sending the notification's pending intent starts IndexActitity, not a chat screen; the
		// shadow application records that start.
		notification.contentIntent.send();
		assertEquals(IndexActitity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		she.close();
	}

	@Test
	public void friendProfileSuggestionAndLikeNotifiesAreQueriedStoredAndTold() throws Exception {
		TestUser me = TestUser.weixin("我").saveAsAppUser();
		TestUser he = TestUser.weixin("小北").connect();
		openHome();

		// he likes the app user's plane (a like), the app user likes back (a friend)
		match(me, he);
		// After the match he is a friend: his nick name is in the friends table and is the
		// session's title.
		assertEquals("小北", DataBaseManager.getFriendsModel(he.uid).getNickName());
		assertEquals("小北", session(he).getTitle());
		// he renames himself (a friend's profile) and flies a plane (a suggestion)
		he.post("user/editProfile", "nickName", "北北");
		he.post("flyin/fly", "meetin", 201, "lat", "39.9", "lng", "116.4");
		// Waits for the new nick name and for all four notify types; containsAll ignores order and
		// repeats, since told keeps every post.
		TestSupport.idleUntil(() -> "北北".equals(DataBaseManager.getFriendsModel(he.uid).getNickName()) && told.containsAll(Arrays.asList(
				UINotifyCommand.Type.SuggestLiked, UINotifyCommand.Type.Friends, UINotifyCommand.Type.Profile, UINotifyCommand.Type.SuggestFriends)));
		he.close();
	}

	@Test
	public void aForcedUpdateDropsTheLinkAndItsAlertOpensTheUpdate() throws Exception {
		TestUser.weixin("我").saveAsAppUser();
		openHome();
		TCPConnectionManager link = MeetInApplication.getTcpConnectionManager();
		assertTrue(link.isConnected());

		// the installed app is older than the server serves: the next call (the profile tab's) answers 8888
		UrlManager.getDefaultHttpHeader().put(UrlManager.HEADER_VERSION, "10");
		clickTab(HomeActivity.TAB_SELF);
		// A one-slot array lets the lambda keep the alert intent it finds across polls.
		Intent[] alert = new Intent[1];
		TestSupport.idleUntil(() -> {
			// Drains the started activities in order and keeps the first AlertActivity; any other
			// activities started on the way are dropped.
			for (Intent i; alert[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
				alert[0] = AlertActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return alert[0] != null;
		});
		// The 8888 answer also drops the app's IM link, and that can happen after the alert has
		// started.
		TestSupport.idleUntil(() -> !link.isConnected());

		AlertActivity screen = Robolectric.buildActivity(AlertActivity.class, alert[0]).setup().get();
		assertEquals("新版本上线：聊天支持大表情，请更新后继续使用", ((TextView) screen.findViewById(R.id.content)).getText().toString());
		// Back is consumed and does not finish the alert, so the update cannot be dismissed.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(screen.isFinishing());
		// OK starts a view intent for the stub server's download URL and finishes the alert.
		screen.findViewById(R.id.ok).performClick();
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:" + TestSupport.server().httpPort() + "/download/meetin.apk", browser.getDataString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aLoginOnAnotherPhoneMakesTheNextCallClearTheStoredToken() throws Exception {
		String mobile = TestUser.newMobile();
		TestUser.sms(mobile).saveAsAppUser();
		openHome();
		assertFalse(MeetInApplication.getToken().isEmpty());

		// Signing the same mobile in again gets a new token from the server, so the token the app
		// has stored is no longer the current one.
		TestUser.sms(mobile);
		// The profile tab's call made with the stale token is what clears the token, both in the
		// preferences and in MeetInApplication.
		clickTab(HomeActivity.TAB_SELF);
		TestSupport.idleUntil(() -> "".equals(MeetInSharedPreferences.getToken(app)));
		assertEquals("", MeetInApplication.getToken());
	}

	@Test
	public void theRoutesConfigIsStoredThenUsedByTheDeckTheMatchScreenAndTheChat() throws Exception {
		TestUser me = TestUser.weixin("我");
		TestUser she = TestUser.weixin("小南").connect();
		// an empty deck, and an expiry left from an older config
		me.passAll();
		me.saveAsAppUser();
		// A stored expiry of 60 stands for an older config, which the link's config must
		// overwrite.
		MeetInSharedPreferences.setValueForDefaultConfig(app, "MATCH_EXPIRES", "60");

		// the link's route brings the config
		openHome();
		// LIKE2_SUCC_TIPS showing up means the link's config has been stored.
		TestSupport.idleUntil(() -> MeetInSharedPreferences.getValueForDefaultConfig(app, "LIKE2_SUCC_TIPS") != null);
		assertEquals("3", MeetInSharedPreferences.getValueForDefaultConfig(app, "MATCH_EXPIRES"));
		assertEquals("[开心]", MeetInSharedPreferences.getEmojiEscapeWord(app, "b0"));
		// Emoji keys that contain escape characters are looked up exactly as the config gives
		// them.
		assertEquals("[微笑]", MeetInSharedPreferences.getEmojiEscapeWord(app, "\\::a0]"));

		// the deck: an empty deck fetched 4 minutes ago is past the config's 3 (not the default 5) and is fetched again
		clickTab(HomeActivity.TAB_SUGGESTFRIEND);
		// A positive last visit means the deck has been fetched once.
		TestSupport.idleUntil(() -> MeetInSharedPreferences.getLastVisit888(app) > 0);
		long fourMinutesAgo = System.currentTimeMillis() - 4 * 60 * 1000;
		MeetInSharedPreferences.setLastVisit888(app, fourMinutesAgo);
		// Leaving the tab and coming back makes the deck check its age again against the stored
		// expiry.
		clickTab(HomeActivity.TAB_MEETIN);
		clickTab(HomeActivity.TAB_SUGGESTFRIEND);
		// A last visit later than the back-dated one shows that the deck was fetched again.
		TestSupport.idleUntil(() -> MeetInSharedPreferences.getLastVisit888(app) > fourMinutesAgo);

		// the match screen's words
		match(me, she);
		// The session is handed to the match screen as an intent extra.
		Intent intent = new Intent(app, MatchSuccessActivity.class).putExtra(MatchSuccessActivity.KEY_SESSION_DATA, session(she));
		MatchSuccessActivity screen = Robolectric.buildActivity(MatchSuccessActivity.class, intent).setup().get();
		// The match screen shows the words that the route's config brought.
		assertEquals("配对成功，快去打个招呼吧", ((TextView) screen.findViewById(R.id.tvTogether)).getText().toString());

		// the chat: a large face reads as its word in the sessions
		she.say(me.uid, 4, "b0");
		TestSupport.idleUntil(() -> "[开心]".equals(session(she).getDescribe()));
		she.close();
	}

	@Test
	public void aConfigWithoutExpiryOrTipsKeepsTheStoredOnes() {
		MeetInSharedPreferences.setValueForDefaultConfig(app, "MATCH_EXPIRES", "5");
		MeetInSharedPreferences.setValueForDefaultConfig(app, "LIKE2_SUCC_TIPS", "配对成功");
		// A config with only an emoji map, and no expiry or tips, set as the data of an
		// HTTPResponseNotify.
		HDConfig config = new HDConfig();
		HashMap<String, String> emoji = new HashMap<String, String>();
		emoji.put("b1", "害羞");
		config.setEmoji(emoji);
		HTTPResponseNotify notify = new HTTPResponseNotify(100);
		notify.setData(config);

		// the background save runs in place, so what it writes is all there when the post returns
		BackgroundExecutor.setExecutor(Runnable::run);
		// Posting the notify on the bus hands the config to the message center, which saves it.
		MeetInApplication.getEventBus().post(notify);

		// The emoji word is stored in bracketed form; the expiry and the tips, which the config
		// leaves out, keep their stored values.
		assertEquals("[害羞]", MeetInSharedPreferences.getEmojiEscapeWord(app, "b1"));
		assertEquals("5", MeetInSharedPreferences.getValueForDefaultConfig(app, "MATCH_EXPIRES"));
		assertEquals("配对成功", MeetInSharedPreferences.getValueForDefaultConfig(app, "LIKE2_SUCC_TIPS"));
	}

	@Test
	public void cancellingASessionRemovesItsNotificationOnly() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification is posted for session 10001_10002. Cancelling another session's id
		// leaves it in place, and only cancelling its own id removes it.
		MeetinNotification.notifyMessage("10001_10002", null, "你收到了一条消息", "你收到了一条消息");
		MeetinNotification.cancel("10001_10003");
		assertEquals(1, shadowOf(notifications).size());
		MeetinNotification.cancel("10001_10002");
		assertEquals(0, shadowOf(notifications).size());
	}
}
