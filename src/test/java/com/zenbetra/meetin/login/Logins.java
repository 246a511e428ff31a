package com.zenbetra.meetin.login;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDCheckRegSms;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.utils.CipherUtil;
import com.zenbetra.meetin.utils.CommonMethod;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Signs a user in as the phone screens do, over the app's request queue against the stub server. */
final class Logins {
	private static int next = new java.util.Random().nextInt(90000000);

	/** A mobile number the server has not seen: a new user. */
	static String newMobile() {
		return String.format("139%08d", next++);
	}

	/** The code in the server's last SMS to this mobile. */
	static String smsCode(String mobile) {
		List<String> log = TestSupport.server().log();
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith("SMS " + mobile + " ")) {
				return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
			}
		}
		throw new AssertionError("no SMS to " + mobile);
	}

	/** sendRegSms, checkRegSms with the code from the server's log, then CommonMethod.saveRegData. */
	static HDCheckRegSms login(String mobile) {
		post(UrlManager.getSendRegSms(), "mobile", mobile, "mac", CipherUtil.string2MD5(mobile + "YOUR_SMS_MAC_SALT"));
		HDCheckRegSms data = post(UrlManager.getCheckRegSms(), "mobile", mobile, "code", smsCode(mobile)).getData();
		CommonMethod.saveRegData(data, MeetInApplication.getContext());
		return data;
	}

	/** editProfile for the signed-in user, as InputInfoActivity sends it. */
	static void editProfile(String... body) {
		post(UrlManager.getEditUser(), body);
	}

	private static HDData<HDCheckRegSms> post(String url, String... body) {
		AtomicReference<Object> answer = new AtomicReference<Object>();
		MIGsonRequest<HDData<HDCheckRegSms>> request = new MIGsonRequest<HDData<HDCheckRegSms>>(Request.Method.POST, url,
				new TypeToken<HDData<HDCheckRegSms>>() {}.getType(), answer::set, answer::set);
		for (int i = 0; i < body.length; i += 2) {
			request.addBody(body[i], body[i + 1]);
		}
		MeetInApplication.getRequestQueue().add(request);
		TestSupport.idleUntil(() -> answer.get() != null);
		@SuppressWarnings("unchecked")
		HDData<HDCheckRegSms> data = (HDData<HDCheckRegSms>) answer.get();
		if (data.getCode() != 0) {
			throw new AssertionError(data.getDesc());
		}
		return data;
	}
}
