package com.zenbetra.meetin.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.table.TableUtils;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInMessageCenter_;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.database.DataBaseHelper;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.http.model.HDCheckRegSms;
import com.zenbetra.meetin.utils.CommonMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Scanner;
import java.util.UUID;

import org.robolectric.util.ReflectionHelpers;

/** A user of the stub server as another phone would be one: its REST calls, and its deck over an IM link. */
public final class StubUser {
	public final JsonObject login;
	public final int uid;
	private final String token;

	/** Signs in anew over WeChat (a new user) and takes the nick name. */
	public StubUser(String nick) throws IOException {
		TestSupport.server();
		login = post("user/regWeixin", "code", UUID.randomUUID().toString()).getAsJsonObject();
		uid = login.getAsJsonObject("user").get("id").getAsInt();
		token = login.get("token").getAsString();
		post("user/editProfile", "nickName", nick);
	}

	/**
	 * A new user as the app's own on a fresh install: a fresh bus with one message center, empty preferences,
	 * no friends or sessions, a location fix for the IM sign-in.
	 */
	public static StubUser app(String nick) throws IOException {
		Application app = MeetInApplication.getContext();
		ReflectionHelpers.setStaticField(MeetInApplication.class, "eventBus", null);
		MeetInMessageCenter_.getInstance_(app);
		for (Class<?> table : new Class<?>[] {FriendsModel.class, SessionModel.class}) {
			try {
				TableUtils.clearTable(DataBaseHelper.getInstance().getConnectionSource(), table);
			} catch (SQLException e) {
				throw new AssertionError(e);
			}
		}
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		app.getSharedPreferences(MeetInSharedPreferences.FILE_NAME, 0).edit().clear().commit();
		StubUser me = new StubUser(nick);
		CommonMethod.saveRegData(new Gson().fromJson(me.login, HDCheckRegSms.class), app);
		return me;
	}

	/** Opens the app's IM link, as home does, and waits until the sync has stored this many friends. */
	public static void syncFriends(int count) {
		MeetInApplication.getTcpConnectionManager().connect();
		TestSupport.idleUntil(() -> MeetInSharedPreferences.getDataVersion(MeetInApplication.getContext(), "fridsVersion") > 0
				&& DataBaseManager.getFriendsModel().size() == count);
	}

	/** A REST call as this user; the answer's data, its code being 0. */
	public JsonElement post(String path, Object... kv) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("meetin.rest") + "/rest/" + path).openConnection();
		c.setDoOutput(true);
		if (token != null) {
			c.setRequestProperty("uid", String.valueOf(uid));
			c.setRequestProperty("token", token);
		}
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		JsonObject reply = JsonParser.parseString(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
		assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
		return reply.get("data");
	}

	/** A match: this user flies a plane to the event, the other likes it from its deck, this user likes back. */
	public void matchWith(StubUser other, int event) throws IOException {
		post("flyin/fly", "meetin", event, "lat", "39.9", "lng", "116.4");
		String fly = null;
		try (Socket s = new Socket("127.0.0.1", TestSupport.server().tcpPort())) {
			s.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			s.getOutputStream().write(("{\"type\":0,\"uid\":" + other.uid + ",\"token\":\"" + other.token + "\"}\r\n{\"type\":888}\r\n")
					.getBytes(StandardCharsets.UTF_8));
			for (String line; fly == null && (line = in.readLine()) != null; ) {
				JsonObject p = JsonParser.parseString(line).getAsJsonObject();
				if (p.get("type").getAsInt() == 888) {
					for (JsonElement card : p.getAsJsonObject("datas").getAsJsonArray("list")) {
						if (card.getAsJsonObject().get("userID").getAsInt() == uid) {
							fly = card.getAsJsonObject().get("fly").getAsString();
						}
					}
				}
			}
		}
		other.post("flyin/like", "uid", uid, "fly", fly);
		post("flyin/like2", "uid", other.uid, "fly", fly);
	}
}
