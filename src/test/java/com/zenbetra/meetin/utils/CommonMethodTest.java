/*
 * Checks CommonMethod helpers directly. It covers session ids that both sides of a chat compute
 * alike, the mobile number check, the boundaries between star signs, and the grouping letter of
 * the friends sort key. It also checks that a saved login is what the application's onCreate reads
 * back, and that JniUtil reports a missing library as false.
 */
package com.zenbetra.meetin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.http.model.HDCheckRegSms;
import com.zenbetra.meetin.model.MyInfo;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.tcp.model.TDMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonMethodTest {

	@Test
	public void aSessionIdLeadsEachSideToTheOther() {
		// The current user's id decides which side of the session id counts as the other one.
		MeetInApplication.setuId(10001);
		String sessionId = CommonMethod.getSessionId(10002);
		assertEquals(10002, CommonMethod.getOtherIdFromSessionId(sessionId));
		assertEquals(sessionId, CommonMethod.getChatSessionId(message(10001, 10002)));

		MeetInApplication.setuId(10002);
		// Computed from the other side, the id is the same string, so both users share one
		// session.
		assertEquals(sessionId, CommonMethod.getSessionId(10001));
		assertEquals(10001, CommonMethod.getOtherIdFromSessionId(sessionId));
		assertEquals(sessionId, CommonMethod.getChatSessionId(message(10002, 10001)));
	}

	@Test
	public void onlyElevenDigitMobileNumbersPass() {
		assertTrue(CommonMethod.isMobileNO("13800000001"));
		// One digit short fails, and so does an eleven-digit number starting with 2.
		assertFalse(CommonMethod.isMobileNO("1380000000"));
		assertFalse(CommonMethod.isMobileNO("23800000001"));
	}

	@Test
	public void theConstellationChangesOnItsFirstDay() {
		Calendar calendar = Calendar.getInstance();
		// January 19 and January 20 lie on either side of the change.
		calendar.set(1994, Calendar.JANUARY, 19);
		assertEquals("摩羯座", CommonMethod.date2Constellation(calendar).getName());
		calendar.set(1994, Calendar.JANUARY, 20);
		CommonMethod.Constellation constellation = CommonMethod.date2Constellation(calendar);
		assertEquals("水瓶座", constellation.getName());
		// Looking up the index gives back the same name.
		assertEquals("水瓶座", CommonMethod.getConstellation(constellation.getIndex()));
	}

	@Test
	public void friendsAreGroupedByTheFirstLetterOfTheirSortKey() {
		assertEquals("Z", CommonMethod.getAlpha(sortKey("张三")));
		// replaceBlank removes the leading space, so the letter comes from the first real
		// character.
		assertEquals("B", CommonMethod.getAlpha(sortKey(" bob")));
	}

	@Test
	public void aSavedLoginIsWhatTheNextStartReads() {
		Context context = RuntimeEnvironment.getApplication();
		HDCheckRegSms data = new Gson().fromJson("{\"token\":\"t0k3n\","
				+ "\"user\":{\"id\":10001,\"nickName\":\"小明\",\"gender\":1,\"headImgURL\":\"http://127.0.0.1/upload/head/img1.jpg\"},"
				+ "\"userDetail\":{\"id\":10001,\"birthday\":757353600000,\"constellation\":9,\"schwork\":\"北京大学\"}}",
				HDCheckRegSms.class);
		// Saving also updates the default HTTP headers at once, before any restart.
		CommonMethod.saveRegData(data, context);
		assertEquals("t0k3n", UrlManager.getDefaultHttpHeader().get(UrlManager.HEADER_TOKEN));
		assertEquals("10001", UrlManager.getDefaultHttpHeader().get(UrlManager.HEADER_UID));

		// The next start: MeetInApplication.onCreate reads the stored login back.
		((MeetInApplication) context).onCreate();
		assertEquals(10001, MeetInApplication.getuId());
		assertEquals("t0k3n", MeetInApplication.getToken());
		MyInfo myInfo = MeetInApplication.getMyInfo();
		assertEquals("小明", myInfo.getmUser().getNickName());
		assertTrue(CommonMethod.isUserInfoComplete(myInfo.getmUser(), myInfo.getmDetil()));
	}

	private static TDMessage message(int from, int to) {
		TDMessage message = new TDMessage();
		message.setFrom(from);
		message.setTo(to);
		return message;
	}

	/** The friends table's sort key, as DataBaseManager builds it. */
	private static String sortKey(String nickName) {
		// The pinyin followed by the name itself, with blanks removed and uppercased under English
		// rules, so a Chinese name is grouped by the first letter of its pinyin.
		return CommonMethod.replaceBlank(CommonMethod.getStringPinYin(nickName) + nickName).toUpperCase(Locale.ENGLISH);
	}

	@Test
	public void aMissingNativeLibraryLoadsAsFalse() {
		// Neither lookup throws for a library that does not exist; both return false.
		assertFalse(JniUtil.jniLoadFromDataDir("libnone.so"));
		assertFalse(JniUtil.jniLoadFromNativeLibDir("libnone.so"));
	}
}
