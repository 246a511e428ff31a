/*
 * Plays a second phone against the stub server. Static factories sign a user up by WeChat code or
 * by SMS, or wrap the sign-in the app has stored. rest() sends form-encoded POSTs with uid and
 * token headers and fails the test on any non-zero code. connect() opens a socket carrying one
 * JSON packet per CRLF-ended line and authenticates on it; next() reads until a packet of the
 * wanted type arrives. The deck, likes, matches, say and hear are built on these; hear keeps the
 * message-list version across calls, and close drops the link.
 */
package com.zenbetra.meetin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbetra.meetin.http.model.HDCheckRegSms;
import com.zenbetra.meetin.utils.CipherUtil;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

/**
 * A user of the stub server as another phone would be one: its REST calls and its own IM link. Saved as the app's own,
 * it is the user of the app under test.
 */
public final class TestUser {
	/**
	 * Starts at a random value below 90000000 so that separate runs seldom reuse mobiles;
	 * newMobile counts up from it.
	 */
	private static int nextMobile = new Random().nextInt(90000000);
	/** The sign-in's data (token, user, userDetail); null for the user the app signed in itself. */
	private final JsonObject login;
	public final int uid;
	private final String token;
	private Socket socket;
	private BufferedReader in;
	/**
	 * Sent with each 102 query and replaced by the version that the answer carries.
	 */
	private int messageListVersion;

	private TestUser(int uid, String token, JsonObject login) {
		this.uid = uid;
		this.token = token;
		this.login = login;
	}

	private TestUser(JsonObject login) {
		this(login.getAsJsonObject("user").get("id").getAsInt(), login.get("token").getAsString(), login);
	}

	/** A new user over WeChat with this nick name and these further profile fields (name, value, ...). */
	public static TestUser weixin(String nick, Object... moreProfile) throws IOException {
		// A fresh random code on each call, so each call signs up another user.
		TestUser user = new TestUser(rest("user/regWeixin", null, "code", UUID.randomUUID().toString()).getAsJsonObject());
		// The nick name goes first and the extra name and value pairs follow, all sent in one
		// editProfile call.
		List<Object> profile = new ArrayList<Object>(Arrays.asList("nickName", nick));
		profile.addAll(Arrays.asList(moreProfile));
		user.post("user/editProfile", profile.toArray());
		return user;
	}

	/** The user of this mobile signed in by SMS code (sendRegSms, checkRegSms): new for a new mobile, a new token each time. */
	public static TestUser sms(String mobile) throws IOException {
		// The mac is an MD5 digest of the mobile joined with a fixed salt string; the code for
		// checkRegSms is then read from the server's log.
		rest("user/sendRegSms", null, "mobile", mobile, "mac", CipherUtil.string2MD5(mobile + "YOUR_SMS_MAC_SALT"));
		return new TestUser(rest("user/checkRegSms", null, "mobile", mobile, "code", smsCode(mobile)).getAsJsonObject());
	}

	/** The user that the app has stored from its own sign-in. */
	public static TestUser appUser() {
		Context app = MeetInApplication.getContext();
		return new TestUser(MeetInSharedPreferences.getUid(app), MeetInSharedPreferences.getToken(app), null);
	}

	/** A mobile number the server has not seen: a new user. */
	public static String newMobile() {
		// Eight zero-padded digits after 139; for example, a counter of 1234 gives 13900001234.
		return String.format("139%08d", nextMobile++);
	}

	/** The code in the server's last SMS to this mobile. */
	public static String smsCode(String mobile) {
		List<String> log = TestSupport.server().log();
		// Scans the log from the end, so the newest SMS wins. The code is the text after the last
		// space of the matching line.
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith("SMS " + mobile + " ")) {
				return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
			}
		}
		throw new AssertionError("no SMS to " + mobile);
	}

	/** The sign-in as the app reads it. */
	public HDCheckRegSms registration() {
		return new Gson().fromJson(login, HDCheckRegSms.class);
	}

	/** Stores this user as the app's own, as a sign-in does (CommonMethod.saveRegData). */
	public TestUser saveAsAppUser() {
		CommonMethod.saveRegData(registration(), MeetInApplication.getContext());
		return this;
	}

	/** A REST call as this user; the answer's data, its code being 0. */
	public JsonElement post(String path, Object... kv) throws IOException {
		return rest(path, this, kv);
	}

	/** A REST call, as user "as" when given; the answer's data, its code being 0. */
	private static JsonElement rest(String path, TestUser as, Object... kv) throws IOException {
		// The base URL is taken from the system property meetin.rest.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("meetin.rest") + "/rest/" + path).openConnection();
		c.setDoOutput(true);
		// With no user, no uid or token headers are sent, as in the sign-up calls.
		if (as != null) {
			c.setRequestProperty("uid", String.valueOf(as.uid));
			c.setRequestProperty("token", as.token);
		}
		StringBuilder body = new StringBuilder();
		// kv alternates names and values; only values are URL-encoded. For example, ("uid", 5,
		// "fly", "a b") gives uid=5&fly=a+b.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The \A delimiter makes the Scanner return the whole body as one token.
		JsonObject reply = JsonParser.parseString(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
		// The whole reply is the assertion's message, so a failing code shows what the server
		// said.
		assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
		return reply.get("data");
	}

	/** Opens this user's IM link and signs in on it. */
	public TestUser connect() throws IOException {
		socket = new Socket("127.0.0.1", TestSupport.server().tcpPort());
		// A 10 s read timeout makes next() throw instead of waiting forever for a packet that
		// never comes.
		socket.setSoTimeout(10000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		send("{\"type\":0,\"uid\":" + uid + ",\"token\":\"" + token + "\"}");
		// Waits for the type-0 reply, skipping any other packets, and requires auth to be true.
		assertTrue(next(0).get("auth").getAsBoolean());
		return this;
	}

	private void send(String packet) throws IOException {
		socket.getOutputStream().write((packet + "\r\n").getBytes(StandardCharsets.UTF_8));
	}

	/** The next packet of this type, skipping others. */
	private JsonObject next(int type) throws IOException {
		// Packets of other types read here are dropped, not kept for later calls.
		for (String line; (line = in.readLine()) != null; ) {
			JsonObject p = JsonParser.parseString(line).getAsJsonObject();
			if (p.get("type").getAsInt() == type) {
				return p;
			}
		}
		// Reached when the server closes the stream before a packet of the wanted type arrives.
		throw new IOException("link closed");
	}

	public void close() throws IOException {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	/** This user's deck as the server sends it (888): over its link when open, else over a link opened and closed for it. */
	public JsonArray deck() throws IOException {
		// Opens and closes a link only when none is open; an existing link is used and left open.
		boolean ownLink = socket == null;
		if (ownLink) {
			connect();
		}
		try {
			send("{\"type\":888}");
			return next(888).getAsJsonObject("datas").getAsJsonArray("list");
		} finally {
			if (ownLink) {
				close();
			}
		}
	}

	/** The first card of this user's deck from uid, or null. */
	public JsonObject card(int from) throws IOException {
		for (JsonElement card : deck()) {
			if (card.getAsJsonObject().get("userID").getAsInt() == from) {
				return card.getAsJsonObject();
			}
		}
		return null;
	}

	/** Passes every card of this user's deck. */
	public void passAll() throws IOException {
		for (JsonElement e : deck()) {
			JsonObject card = e.getAsJsonObject();
			// A card of type 0 is passed with unlike, and a card of any other type with unlike2.
			post(card.get("type").getAsInt() == 0 ? "flyin/unlike" : "flyin/unlike2", "uid", card.get("userID"), "fly", card.get("fly").getAsString());
		}
	}

	/** Likes the plane of owner that is in this user's deck. */
	public void like(TestUser owner) throws IOException {
		post("flyin/like", "uid", owner.uid, "fly", card(owner.uid).get("fly").getAsString());
	}

	/** A match: this user flies a plane to the event, the other likes it (its newest card from this user), this user likes back. */
	public void matchWith(TestUser other, int event) throws IOException {
		post("flyin/fly", "meetin", event, "lat", "39.9", "lng", "116.4");
		String fly = null;
		// Keeps the last card from this user in the other user's deck; fly stays null when there
		// is none.
		for (JsonElement card : other.deck()) {
			fly = card.getAsJsonObject().get("userID").getAsInt() == uid ? card.getAsJsonObject().get("fly").getAsString() : fly;
		}
		// The other user likes first, and only then does this user like back with like2 on the
		// same plane.
		other.post("flyin/like", "uid", uid, "fly", fly);
		post("flyin/like2", "uid", other.uid, "fly", fly);
	}

	/** Sends a message of this type to uid and waits for the server's ack. */
	public void say(int to, int type, String body) throws IOException {
		// nanoTime serves as both the packet id and the message id.
		long id = System.nanoTime();
		JsonObject msg = new JsonObject();
		msg.addProperty("id", id);
		msg.addProperty("body", body);
		msg.addProperty("createTime", System.currentTimeMillis());
		msg.addProperty("from", uid);
		msg.addProperty("to", to);
		msg.addProperty("type", type);
		send("{\"type\":2,\"id\":\"" + id + "\",\"msg\":" + msg + "}");
		// The ack is the next type-2 packet, which must carry code 0.
		assertEquals(0, next(2).get("code").getAsInt());
	}

	/** The next message that reaches this user: the notify, then the query for what is new. */
	public JsonObject hear() throws IOException {
		// Waits for the 101 notify that names the session, then asks for what came after the
		// version last seen.
		String session = next(101).get("sessionid").getAsString();
		send("{\"type\":102,\"sessionid\":\"" + session + "\",\"version\":" + messageListVersion + "}");
		JsonObject list = next(102);
		messageListVersion = list.get("version").getAsInt();
		JsonArray msgs = list.getAsJsonArray("msgs");
		// Returns the last message in the answer; an empty list throws here.
		return msgs.get(msgs.size() - 1).getAsJsonObject();
	}
}
