package com.zenbetra.meetin.suggest;

import static org.junit.Assert.assertEquals;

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

/** A user of the stub server on another phone: the REST calls, and the deck (888) over an IM link of its own. */
final class Client {
	final JsonObject login;
	final int uid;
	private final String token;

	/** Signs in anew over WeChat (a new user) and takes the nick name and school. */
	Client(String nick) throws IOException {
		TestSupport.server();
		login = post("user/regWeixin", "code", UUID.randomUUID().toString()).getAsJsonObject();
		uid = login.getAsJsonObject("user").get("id").getAsInt();
		token = login.get("token").getAsString();
		post("user/editProfile", "nickName", nick, "schoolID", 1);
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

	/** This user's deck as the server sends it (888), over a link opened and closed for it. */
	JsonArray deck() throws IOException {
		try (Socket socket = new Socket("127.0.0.1", TestSupport.server().tcpPort())) {
			socket.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			socket.getOutputStream().write(("{\"type\":0,\"uid\":" + uid + ",\"token\":\"" + token + "\"}\r\n{\"type\":888}\r\n")
					.getBytes(StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null; ) {
				JsonObject p = JsonParser.parseString(line).getAsJsonObject();
				if (p.get("type").getAsInt() == 888) {
					return p.getAsJsonObject("datas").getAsJsonArray("list");
				}
			}
			throw new IOException("link closed");
		}
	}

	/** The card of this user's deck from uid, or null. */
	JsonObject card(int from) throws IOException {
		for (JsonElement card : deck()) {
			if (card.getAsJsonObject().get("userID").getAsInt() == from) {
				return card.getAsJsonObject();
			}
		}
		return null;
	}

	/** Passes every card of this user's deck. */
	void passAll() throws IOException {
		for (JsonElement e : deck()) {
			JsonObject card = e.getAsJsonObject();
			post(card.get("type").getAsInt() == 0 ? "flyin/unlike" : "flyin/unlike2", "uid", card.get("userID"), "fly", card.get("fly").getAsString());
		}
	}

	/** Likes the plane of owner that is in this user's deck. */
	void like(Client owner) throws IOException {
		post("flyin/like", "uid", owner.uid, "fly", card(owner.uid).get("fly").getAsString());
	}
}
