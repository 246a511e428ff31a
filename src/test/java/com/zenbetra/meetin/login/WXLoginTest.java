/*
 * Drives WeChat login from the login choice. Tapping the WeChat button shows the loading view and
 * here starts WXEntryActivity with the auth answer intent. WXEntryActivity handles that answer and
 * posts a UIWXLoginResult on the bus, which hides the loading view on the login choice. On success
 * it opens registration for an incomplete profile or home for a complete one. setUp registers the
 * test on the bus, and tearDown unregisters both the test and the login choice, so no listener
 * outlives a test.
 */
package com.zenbetra.meetin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.home.HomeActivity_;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** WeChat login: the login choice, the WeChat stand-in's answer, WXEntryActivity and regWeixin. */
@RunWith(RobolectricTestRunner.class)
public class WXLoginTest {
	private Activity select;
	private View loading;
	/**
	 * onEvent adds to this list while the test thread reads it, hence copy-on-write.
	 */
	private final List<Integer> results = new CopyOnWriteArrayList<Integer>();

	public void onEvent(UIWXLoginResult result) {
		results.add(result.getStatus());
	}

	@Before
	public void setUp() {
		TestSupport.server();
		MeetInApplication.getActivities().clear();
		select = Robolectric.buildActivity(LoginSelectActivity_.class).setup().get();
		loading = select.findViewById(R.id.loginLoading);
		MeetInApplication.getEventBus().register(this);
	}

	@After
	public void tearDown() {
		MeetInApplication.getEventBus().unregister(this);
		MeetInApplication.getEventBus().unregister(select);
	}

	/** The WeChat button; returns the WeChat app's answer, the intent that starts WXEntryActivity. */
	private Intent askWeChat() {
		select.findViewById(R.id.wxLogin).performClick();
		assertEquals(View.VISIBLE, loading.getVisibility());
		Intent answer = shadowOf(select).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		return answer;
	}

	/** WXEntryActivity with this answer, until the result is posted; the login choice's loading hides. */
	private Intent enter(Intent answer, int status) {
		// The size taken beforehand lets one list serve several entries, so only a result posted
		// after this point ends the wait.
		int before = results.size();
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		TestSupport.idleUntil(() -> results.size() > before);
		assertEquals(status, (int) results.get(before));
		assertEquals(View.GONE, loading.getVisibility());
		assertTrue(entry.isFinishing());
		// This is null when the entry started nothing, as after a failed login.
		return shadowOf(entry).getNextStartedActivity();
	}

	@Test
	public void aNewWeChatUserRegistersThenComesBackHome() throws Exception {
		Intent answer = askWeChat();
		// The first entry leads to registration and carries the user whose id is the app's uid.
		Intent next = enter(answer, UIWXLoginResult.SUCCESS);
		assertEquals(InputInfoActivity_.class.getName(), next.getComponent().getClassName());
		MUser user = next.getParcelableExtra(InputInfoActivity.ARG_USER);
		assertEquals(MeetInApplication.getuId(), user.getId());
		assertTrue(select.isFinishing());
		String token = MeetInSharedPreferences.getToken(select);
		assertTrue(token != null && !token.isEmpty());
		assertEquals(token, UrlManager.getDefaultHttpHeader().get(UrlManager.HEADER_TOKEN));

		// The stored login lets the profile be completed; the same WeChat user then goes home.
		TestUser.appUser().post("user/editProfile", "nickName", "微信用户", "headImgURL", UrlManager.PIC_SERVER_ADDRESS + "/upload/head/img1.jpg",
				"gender", "0", "birthday", "1995-05-05", "schoolID", "2");
		// The same answer intent is entered again, and with the profile now complete the login
		// goes home.
		assertEquals(HomeActivity_.class.getName(), enter(answer, UIWXLoginResult.SUCCESS).getComponent().getClassName());
	}

	@Test
	public void aRefusedCodeShowsTheServersWordsAndHidesTheLoading() {
		// An empty auth code makes the login fail.
		Intent answer = askWeChat().putExtra("_wxapi_sendauth_resp_code", "");
		assertNull(enter(answer, UIWXLoginResult.FAILED));
		assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
		// After a failure the login choice stays open for another try.
		assertFalse(select.isFinishing());
	}
}
