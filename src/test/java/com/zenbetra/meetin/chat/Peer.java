package com.zenbetra.meetin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbetra.meetin.TestSupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

/** Another phone: a user of the stub server that speaks the REST calls and the IM packets itself. */
final class Peer {
	final JsonObject login;
	final int uid;
	private final String token;
	private Socket socket;
	private BufferedReader in;
	private int version;

	/** Signs in anew over WeChat (a new user) and takes the nick name. */
	Peer(String nick) throws IOException {
		TestSupport.server();
		login = post("user/regWeixin", "code", UUID.randomUUID().toString()).getAsJsonObject();
		uid = login.getAsJsonObject("user").get("id").getAsInt();
		token = login.get("token").getAsString();
		post("user/editProfile", "nickName", nick);
	}

	/** A REST call with this user's headers; its data, the envelope's code being 0. */
	JsonElement post(String path, Object... kv) throws IOException {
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

	/** Opens this user's IM link and signs in on it. */
	void connect() throws IOException {
		socket = new Socket("127.0.0.1", TestSupport.server().tcpPort());
		socket.setSoTimeout(10000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		send("{\"type\":0,\"uid\":" + uid + ",\"token\":\"" + token + "\"}");
		assertTrue(next(0).get("auth").getAsBoolean());
	}

	void send(String packet) throws IOException {
		socket.getOutputStream().write((packet + "\r\n").getBytes(StandardCharsets.UTF_8));
	}

	/** The next packet of this type, skipping others. */
	JsonObject next(int type) throws IOException {
		for (String line; (line = in.readLine()) != null; ) {
			JsonObject p = JsonParser.parseString(line).getAsJsonObject();
			if (p.get("type").getAsInt() == type) {
				return p;
			}
		}
		throw new IOException("link closed");
	}

	/** A match: owner flies a plane to the event, this user likes it, the owner likes back. */
	void matchWith(Peer owner, int event) throws IOException {
		owner.post("flyin/fly", "meetin", event, "lat", "39.9", "lng", "116.4");
		send("{\"type\":888}");
		String fly = null;
		for (JsonElement card : next(888).getAsJsonObject("datas").getAsJsonArray("list")) {
			if (card.getAsJsonObject().get("userID").getAsInt() == owner.uid) {
				fly = card.getAsJsonObject().get("fly").getAsString();
			}
		}
		post("flyin/like", "uid", owner.uid, "fly", fly);
		owner.post("flyin/like2", "uid", uid, "fly", fly);
	}

	/** Sends a message of this type to uid and waits for the server's ack. */
	void say(int to, int type, String body) throws IOException {
		long id = System.nanoTime();
		JsonObject msg = new JsonObject();
		msg.addProperty("id", id);
		msg.addProperty("body", body);
		msg.addProperty("createTime", System.currentTimeMillis());
		msg.addProperty("from", uid);
		msg.addProperty("to", to);
		msg.addProperty("type", type);
		send("{\"type\":2,\"id\":\"" + id + "\",\"msg\":" + msg + "}");
		assertEquals(0, next(2).get("code").getAsInt());
	}

	/** The next message that reaches this user: the notify, then the query for what is new. */
	JsonObject hear() throws IOException {
		String session = next(101).get("sessionid").getAsString();
		send("{\"type\":102,\"sessionid\":\"" + session + "\",\"version\":" + version + "}");
		JsonObject list = next(102);
		version = list.get("version").getAsInt();
		JsonArray msgs = list.getAsJsonArray("msgs");
		return msgs.get(msgs.size() - 1).getAsJsonObject();
	}

	void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
	}
}
