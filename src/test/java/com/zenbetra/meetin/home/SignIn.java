package com.zenbetra.meetin.home;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInMessageCenter_;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.http.model.HDCheckRegSms;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.utils.CipherUtil;
import com.zenbetra.meetin.utils.CommonMethod;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

/** Users of the stub server, signed in by SMS code over HTTP as the phone screens do. */
public final class SignIn {
	private static int next = new Random().nextInt(90000000);

	/** A user the server has not seen (a new mobile). */
	public static HDCheckRegSms newUser() throws IOException {
		String mobile = String.format("137%08d", next++);
		post(UrlManager.getSendRegSms(), null, "mobile=" + mobile + "&mac=" + CipherUtil.string2MD5(mobile + "YOUR_SMS_MAC_SALT"));
		List<String> log = TestSupport.server().log();
		String code = null;
		for (String line : log) {
			code = line.startsWith("SMS " + mobile + " ") ? line.substring(line.lastIndexOf(' ') + 1) : code;
		}
		HDData<HDCheckRegSms> data = new Gson().fromJson(post(UrlManager.getCheckRegSms(), null, "mobile=" + mobile + "&code=" + code),
				new TypeToken<HDData<HDCheckRegSms>>() {}.getType());
		return data.getData();
	}

	/**
	 * A fresh start for a new user: no stored prefs, a bus with only this application's message center
	 * (those of earlier tests stay on the old bus), then the user stored as the app's own.
	 */
	public static HDCheckRegSms app() throws IOException {
		MeetInApplication.getContext().getSharedPreferences(MeetInSharedPreferences.FILE_NAME, 0).edit().clear().commit();
		ReflectionHelpers.setStaticField(MeetInApplication.class, "eventBus", null);
		MeetInMessageCenter_.getInstance_(MeetInApplication.getContext());
		HDCheckRegSms me = newUser();
		CommonMethod.saveRegData(me, MeetInApplication.getContext());
		return me;
	}

	/** POSTs the form, as user "as" when given; returns the answer's JSON. */
	public static String post(String url, HDCheckRegSms as, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		if (as != null) {
			c.setRequestProperty("uid", String.valueOf(as.getUser().getId()));
			c.setRequestProperty("token", as.getToken());
		}
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0; ) {
			body.write(b);
		}
		return body.toString("UTF-8");
	}
}
