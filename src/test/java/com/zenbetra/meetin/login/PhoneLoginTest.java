/*
 * Drives phone login end to end against the test server. The phone screen sends the number and
 * opens the code screen for a result. The code screen counts down its resend button and checks the
 * four typed digits. A correct code stores the token and uid, then opens registration for a new
 * number or home for a known one. codeScreen and typeCode wait on the main looper until the
 * asynchronous server answer has moved the screens on. setUp clears the application's activity
 * list so that screens from earlier tests cannot be closed or reached.
 */
package com.zenbetra.meetin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.home.HomeActivity_;
import com.zenbetra.meetin.service.UrlManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Phone login: the number, the SMS code from the server's log, then registration or home. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

	@Before
	public void setUp() {
		TestSupport.server();
		MeetInApplication.getActivities().clear();
	}

	/** Types the number on the phone screen and follows it to the code screen. */
	private static Activity codeScreen(Activity phoneScreen, String mobile) {
		((EditText) phoneScreen.findViewById(R.id.etPhone)).setText(mobile);
		// The click starts a server request, and the code screen opens only once that request
		// answers, hence the wait below.
		phoneScreen.findViewById(R.id.ivNext).performClick();
		// peek leaves the intent queued, so both the for-result lookup and the plain lookup below
		// can take it.
		TestSupport.idleUntil(() -> shadowOf(phoneScreen).peekNextStartedActivity() != null);
		assertEquals(InputPhoneActivity.REQUEST_CODE, shadowOf(phoneScreen).getNextStartedActivityForResult().requestCode);
		Intent intent = shadowOf(phoneScreen).getNextStartedActivity();
		assertEquals(CheckCodeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(mobile, intent.getStringExtra(CheckCodeActivity.KEY_PHONE));
		// The resend interval passes as 60, the number of seconds the countdown starts from.
		assertEquals(60, intent.getIntExtra(CheckCodeActivity.KEY_INTERNAL, 0));
		return Robolectric.buildActivity(CodeScreen.class, intent).setup().get();
	}

	/** The code screen, noting the result it holds when it finishes: the one its caller gets. */
	public static class CodeScreen extends CheckCodeActivity {
		/**
		 * Stays null until the first finish, and later finish calls keep that first value.
		 */
		Integer resultAtFinish;

		@Override
		public void finish() {
			if (resultAtFinish == null) {
				// The result is read before super.finish runs, as the screen has set it at that
				// moment.
				resultAtFinish = shadowOf(this).getResultCode();
			}
			super.finish();
		}
	}

	/** Types the four digits, one a box, and waits for the server's answer. */
	private static void typeCode(Activity checkCode, String code) {
		int[] boxes = {R.id.pincode_1, R.id.pincode_2, R.id.pincode_3, R.id.pincode_4};
		for (int i = 0; i < 4; i++) {
			((EditText) checkCode.findViewById(boxes[i])).setText(code.substring(i, i + 1));
		}
		// A toast for a refused code or finishing for an accepted one ends the wait. An older
		// toast would also end it, so callers reset toasts first where that matters.
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null || checkCode.isFinishing());
	}

	@Test
	public void aNewNumberSignsInAndGoesOnToRegistration() {
		String mobile = TestUser.newMobile();
		Activity checkCode = codeScreen(Robolectric.buildActivity(InputPhoneActivity_.class).setup().get(), mobile);
		TextView resend = (TextView) checkCode.findViewById(R.id.tvResend);
		assertEquals("重新发送(60)", resend.getText().toString());
		assertFalse(resend.isEnabled());
		// One second of main-looper time takes the countdown from 60 to 59.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新发送(59)", resend.getText().toString());

		typeCode(checkCode, TestUser.smsCode(mobile));
		assertEquals(InputInfoActivity_.class.getName(),
				shadowOf(checkCode).getNextStartedActivity().getComponent().getClassName());
		assertTrue(checkCode.isFinishing());
		// RESULT_OK is what the phone screen receives for its request.
		assertEquals(Activity.RESULT_OK, (int) ((CodeScreen) checkCode).resultAtFinish);
		String token = MeetInSharedPreferences.getToken(checkCode);
		assertTrue(token != null && !token.isEmpty());
		// The same token must be in the default header, so later requests carry it.
		assertEquals(token, UrlManager.getDefaultHttpHeader().get(UrlManager.HEADER_TOKEN));
		assertEquals(MeetInApplication.getuId(), MeetInSharedPreferences.getUid(checkCode));
	}

	@Test
	public void aKnownNumberGoesHomeAndClosesTheLoginChoice() {
		Activity select = Robolectric.buildActivity(LoginSelectActivity_.class).setup().get();
		select.findViewById(R.id.phoneLogin).performClick();
		Intent phone = shadowOf(select).getNextStartedActivity();
		assertEquals(InputPhoneActivity_.class.getName(), phone.getComponent().getClassName());
		Activity checkCode = codeScreen(Robolectric.buildActivity(InputPhoneActivity_.class, phone).setup().get(),
				"13800000003");

		typeCode(checkCode, TestUser.smsCode("13800000003"));
		assertEquals(HomeActivity_.class.getName(),
				shadowOf(checkCode).getNextStartedActivity().getComponent().getClassName());
		// The code screen's success closes the login choice as well as itself.
		assertTrue(select.isFinishing());
		assertEquals("小刚", MeetInApplication.getMyInfo().getmUser().getNickName());
		// The login choice registered itself on the bus. Unregistering it keeps it from receiving
		// events in later tests.
		MeetInApplication.getEventBus().unregister(select);
	}

	@Test
	public void aMalformedNumberOrAWrongCodeIsRefused() {
		Activity phoneScreen = Robolectric.buildActivity(InputPhoneActivity_.class).setup().get();
		((EditText) phoneScreen.findViewById(R.id.etPhone)).setText("1380000000");
		phoneScreen.findViewById(R.id.ivNext).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// Running the pending tasks confirms that the refused number never starts the code screen
		// later.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(phoneScreen).getNextStartedActivity());

		String mobile = TestUser.newMobile();
		// The same phone screen then takes a valid number, which shows that a refusal leaves it
		// usable.
		Activity checkCode = codeScreen(phoneScreen, mobile);
		ShadowToast.reset();
		String code = TestUser.smsCode(mobile);
		// This picks four digits that cannot equal the real code. A code starting with 0, such as
		// 0427, gets 1111. Any other code, such as 5830, gets 0000, whose first digit already
		// differs.
		typeCode(checkCode, code.startsWith("0") ? "1111" : "0000");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(checkCode.isFinishing());
		assertNull(shadowOf(checkCode).getNextStartedActivity());
	}

	@Test
	public void theCodeScreenAlsoOpensFromTheApplication() {
		MeetInActivityNavigation.startCheckPhoneActivity(MeetInApplication.getContext(), "13800000001", 60);
		Intent intent = shadowOf(MeetInApplication.getContext()).getNextStartedActivity();
		assertEquals(CheckCodeActivity.class.getName(), intent.getComponent().getClassName());
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
