/*
 * Checks the settings screen: it shows the app's version name, shares the homepage to WeChat as a
 * chat or a second-scene message, and offers feedback by a mail chooser or a phone call. open
 * resets the app and saves a new logged-in user. It then swaps MeetInApplication's static wxApi
 * for an IWXAPI that records every request in sent, so the shares can be inspected without WeChat
 * present. choose taps a row and then a button of the popup that row shows.
 */
package com.zenbetra.meetin.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Settings, opened from the profile tab's title: the version, sharing through WeChat, feedback by mail or call. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds requests in the order the screen sent them. Only sendReq of the replacement API adds
	 * to it.
	 */
	private final List<BaseReq> sent = new ArrayList<BaseReq>();
	private ConfigActivity_ config;

	@Before
	public void open() throws Exception {
		TestSupport.freshApp();
		TestUser.sms(TestUser.newMobile()).saveAsAppUser();
		// the WeChat app, which takes what the stand-in SDK would hand it
		ReflectionHelpers.setStaticField(MeetInApplication.class, "wxApi", new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				// add on an ArrayList always returns true, so every request counts as sent.
				return sent.add(req);
			}

			// Returns false for every intent.
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		});
		config = Robolectric.buildActivity(ConfigActivity_.class).setup().get();
	}

	/** Taps the row, then the button of the popup it shows. */
	private void choose(int row, int button) {
		config.findViewById(row).performClick();
		// The popup is looked up on the application, where Robolectric records the latest popup
		// window.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void showsTheVersionAndSharesTheHomepageToAChatOrTheTimeline() throws Exception {
		String version = ((TextView) config.findViewById(R.id.version)).getText().toString();
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, version);
		assertFalse(version.isEmpty());
		assertEquals(app.getString(R.string.send_to_friend), ((TextView) config.findViewById(R.id.weixin).findViewById(R.id.tip)).getText());

		choose(R.id.weixin, R.id.sendToWX);
		choose(R.id.weixin, R.id.shareToWX);
		assertEquals(2, sent.size());
		SendMessageToWX.Req chat = (SendMessageToWX.Req) sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		// The second share uses scene 1, unlike the chat's WXSceneSession.
		assertEquals(1, ((SendMessageToWX.Req) sent.get(1)).scene);
		assertEquals(app.getString(R.string.weixin_share_tip), chat.message.description);
		assertEquals("http://homepage.example", ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
		// The share must carry thumbnail bytes.
		assertTrue(chat.message.thumbData.length > 0);
	}

	@Test
	public void feedbackMailsWithTheVersionAndNickOrCalls() {
		choose(R.id.tongqu, R.id.sendMail);
		// The mail goes through a chooser, and the chooser's EXTRA_INTENT is the ACTION_SEND mail.
		Intent chooser = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"feedback@mailhost.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The body joins the version label and the shown version, a CRLF, then the nick label and
		// the current user's nickname.
		assertEquals(app.getString(R.string.mail_version) + ((TextView) config.findViewById(R.id.version)).getText() + "\r\n"
				+ app.getString(R.string.mail_nick) + MeetInApplication.getMyInfo().getmUser().getNickName(),
				mail.getStringExtra(Intent.EXTRA_TEXT));

		choose(R.id.tongqu, R.id.call);
		Intent call = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call uses ACTION_CALL straight to the number from the tongquCall string resource.
		assertEquals("tel:" + app.getString(R.string.tongquCall), call.getDataString());

		// The title's left button closes the settings screen.
		config.findViewById(R.id.btnTitleLeft).performClick();
		assertTrue(config.isFinishing());
	}
}
