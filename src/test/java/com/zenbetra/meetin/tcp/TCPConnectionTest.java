/*
 * Tests TCPConnectionManager over real sockets. setUp opens a loopback server socket on a free
 * port, served by a daemon thread that accepts one link at a time and stores every
 * newline-terminated JSON line from the client in received. It then installs a manager whose
 * serverAddress points there as the application's static manager. The test registers itself on the
 * event bus, so every event the client posts lands in events. next waits for and takes a client
 * packet by type, and reply writes a packet to the current link. The tests check both what the
 * client sends and what it posts.
 */
package com.zenbetra.meetin.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.chat.UISendMessageResult;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.tcp.model.SendPacketFailed;
import com.zenbetra.meetin.tcp.model.TDMessage;
import com.zenbetra.meetin.tcp.model.TDReqSendMessage;
import com.zenbetra.meetin.tcp.model.TDResAuth;
import com.zenbetra.meetin.tcp.model.TDResFriendChange;
import com.zenbetra.meetin.tcp.model.TDResFriendNotify;
import com.zenbetra.meetin.tcp.model.TDResLiked;
import com.zenbetra.meetin.tcp.model.TDResMessageList;
import com.zenbetra.meetin.tcp.model.TDResMessageListRange;
import com.zenbetra.meetin.tcp.model.TDResMessageNotify;
import com.zenbetra.meetin.tcp.model.TDResNewSuggestFriend;
import com.zenbetra.meetin.tcp.model.TDResSendMessage;
import com.zenbetra.meetin.tcp.model.TDResSuggestFriAndLike;
import com.zenbetra.meetin.tcp.model.TDResSuggestFriendNotify;
import com.zenbetra.meetin.tcp.model.TDResSuggestLikeNotify;
import com.zenbetra.meetin.tcp.model.TDResSync;
import com.zenbetra.meetin.tcp.model.TDResUserInfoChange;
import com.zenbetra.meetin.tcp.model.TDResUserProfileNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The client against a test's own IM server socket that records every packet it gets. */
@RunWith(RobolectricTestRunner.class)
public class TCPConnectionTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Written by the serve thread while the test thread scans and removes, which is why a
	 * copy-on-write list is used.
	 */
	private final List<JsonObject> received = new CopyOnWriteArrayList<JsonObject>();
	/**
	 * Filled by onEventMainThread in posting order; eventsOf reads it back by class.
	 */
	private final List<Object> events = new ArrayList<Object>();
	private ServerSocket server;
	/**
	 * Set on the serve thread at each accept and read by reply and by the drop test, hence
	 * volatile; after a reconnect it holds the newest link.
	 */
	private volatile Socket link;
	private TCPConnectionManager manager;
	/**
	 * Captured at construction so tearDown can restore the value that the keep-alive test lowers.
	 */
	private final int pingInterval = UrlManager.getPING_INTERVAL();

	/**
	 * With an Object parameter, this receives every object posted on the bus.
	 */
	public void onEventMainThread(Object event) {
		events.add(event);
	}

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port; the serverAddress override reads it back.
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve);
		// A daemon thread, so a thread still blocked in accept or readLine cannot keep the JVM
		// alive.
		t.setDaemon(true);
		t.start();
		TestSupport.freshApp();
		MeetInApplication.getEventBus().register(this);
		manager = new TCPConnectionManager() {
			@Override
			String serverAddress() {
				return "127.0.0.1:" + server.getLocalPort();
			}
		};
		// Replaces the application's manager, so any code that reaches it through
		// MeetInApplication, such as TCPConnectionOp, uses this one.
		ReflectionHelpers.setStaticField(MeetInApplication.class, "tcpConnectionManager", manager);
		// the message center authenticates with the last location fix
		TestSupport.setLocation(31.5, 121.25);
	}

	@After
	public void tearDown() throws IOException {
		manager.disconnect();
		server.close();
		UrlManager.setPING_INTERVAL(pingInterval);
	}

	private void serve() {
		// Checking isClosed after each link lets a reconnect be accepted on the same socket, while
		// closing the socket in tearDown ends the loop.
		while (!server.isClosed()) {
			try {
				link = server.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
				// A null line means the client closed the link, and the loop goes back to accept.
				for (String line; (line = in.readLine()) != null; ) {
					received.add(JsonParser.parseString(line).getAsJsonObject());
				}
			} catch (IOException dropped) {
				// the link or the test is over
			}
		}
	}

	/** Takes the first packet of this type that the client has sent, waiting for it. */
	private JsonObject next(int type) {
		// A one-element array because the lambda cannot assign a local variable.
		JsonObject[] found = new JsonObject[1];
		TestSupport.idleUntil(() -> {
			for (JsonObject p : received) {
				// Only the first match is taken and removed, so a later call for the same type
				// waits for a new packet; remove returns false if the packet is already gone.
				if (found[0] == null && p.get("type").getAsInt() == type && received.remove(p)) {
					found[0] = p;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private void reply(String packet) throws IOException {
		// Each call sends one packet, terminated with CRLF and encoded as UTF-8.
		link.getOutputStream().write((packet + "\r\n").getBytes(StandardCharsets.UTF_8));
	}

	private <T> List<T> eventsOf(Class<T> c) {
		List<T> list = new ArrayList<T>();
		for (Object e : events) {
			if (c.isInstance(e)) {
				list.add(c.cast(e));
			}
		}
		return list;
	}

	@Test
	public void connectSendsAuthThenSyncAndKeepsAlive() throws IOException {
		// With no login in this test, uid is written straight into the preferences file, and the
		// auth packet must echo it.
		app.getSharedPreferences(MeetInSharedPreferences.FILE_NAME, Context.MODE_PRIVATE).edit().putInt("uid", 7).commit();
		MeetInSharedPreferences.setToken(app, "tok7");
		String[] keys = {"meetinVersion", "fridsVersion", "fridProfileVersion", "suggestVersion", "suggestLikedVersion"};
		for (int i = 0; i < keys.length; i++) {
			// Versions 11 to 15 in key order, meetinVersion 11 up to suggestLikedVersion 15, so a
			// swapped key in the sync packet would fail the check.
			MeetInSharedPreferences.setDataVersion(app, keys[i], 11 + i);
		}
		// 200 ms, so the keep-alive packet arrives within the wait at the end.
		UrlManager.setPING_INTERVAL(200);

		manager.connect();

		JsonObject auth = next(0);
		assertEquals(7, auth.get("uid").getAsInt());
		assertEquals("tok7", auth.get("token").getAsString());
		assertEquals("CN", auth.get("lang").getAsString());
		assertEquals("31.5", auth.get("lat").getAsString());
		assertEquals("121.25", auth.get("lng").getAsString());
		// The second posted state must be CONNECTED; index 0 holds the state posted before it.
		assertEquals(ConnectionState.Type.CONNECTED, eventsOf(ConnectionState.class).get(1).getType());

		// The sync packet is awaited only after a successful auth answer with a server time.
		reply("{\"type\":0,\"auth\":true,\"time\":1000}");
		JsonObject sync = next(999);
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], 11 + i, sync.get(keys[i]).getAsInt());
		}
		// Then a packet of type -1 must arrive on the shortened interval.
		next(-1);
	}

	@Test
	public void reachesTheStubServerAtTheConfiguredAddress() {
		TestSupport.server();
		// A manager without the override reaches the stub server at its configured address.
		manager = new TCPConnectionManager();
		ReflectionHelpers.setStaticField(MeetInApplication.class, "tcpConnectionManager", manager);

		manager.connect();

		// no stored user: the stub server refuses the auth
		TestSupport.idleUntil(() -> !eventsOf(TDResAuth.class).isEmpty());
		assertFalse(eventsOf(TDResAuth.class).get(0).isAuth());
	}

	@Test
	public void eachPacketIsPostedAsItsClass() throws IOException {
		manager.connect();
		// Waits for the auth, so the link is up before any reply is written.
		next(0);
		String[] packets = {"{\"type\":0,\"auth\":false}", "{\"type\":2,\"code\":3,\"id\":1}",
				"{\"type\":101,\"sessionid\":\"1_2\"}",
				"{\"type\":102,\"sessionid\":\"1_2\",\"version\":1,\"msgs\":[{\"id\":5,\"body\":\"hi\",\"createTime\":1,\"from\":2,\"to\":1,\"type\":0}]}",
				"{\"type\":103,\"msgs\":[]}", "{\"type\":121}", "{\"type\":122}", "{\"type\":141}",
				"{\"type\":142,\"frids\":[],\"addition\":true}", "{\"type\":161}",
				"{\"type\":162,\"frids\":[],\"addition\":true}", "{\"type\":181}",
				"{\"type\":182,\"suggestLiked\":[],\"addition\":true}", "{\"type\":888}", "{\"type\":999}"};
		List<Class<?>> expected = Arrays.<Class<?>>asList(TDResAuth.class, TDResSendMessage.class,
				TDResMessageNotify.class, TDResMessageList.class, TDResMessageListRange.class,
				TDResSuggestFriendNotify.class, TDResNewSuggestFriend.class, TDResFriendNotify.class,
				TDResFriendChange.class, TDResUserProfileNotify.class, TDResUserInfoChange.class,
				TDResSuggestLikeNotify.class, TDResLiked.class, TDResSuggestFriAndLike.class, TDResSync.class);
		for (String p : packets) {
			reply(p);
		}
		List<Class<?>> posted = new ArrayList<Class<?>>();
		// The list is rebuilt on every poll so it never holds duplicates. The wait ends once as
		// many packets have been posted as were sent.
		TestSupport.idleUntil(() -> {
			posted.clear();
			for (Object e : events) {
				if (e.getClass().getSimpleName().startsWith("TDRes")) {
					posted.add(e.getClass());
				}
			}
			return posted.size() >= expected.size();
		});
		// One class per packet, in the order the packets were sent.
		assertEquals(expected, posted);
		// the message center's handlers answer the notifies with their queries
		assertEquals("1_2", next(102).get("sessionid").getAsString());
		next(142);
		next(162);
	}

	@Test
	public void sendOnDroppedLinkFailsThenLinkComesBack() throws IOException {
		manager.connect();
		next(0);
		// Closing from the server side makes the client see the drop.
		link.close();
		TestSupport.idleUntil(() -> !manager.isConnected());
		TDMessage msg = new TDMessage();
		msg.setId(42);
		msg.setBody("hi");
		msg.setFrom(7);
		msg.setTo(8);
		TDReqSendMessage req = new TDReqSendMessage();
		req.setId("42");
		req.setMsg(msg);

		// Sent while the link is down.
		TCPConnectionOp.sendMessage(req);

		TestSupport.idleUntil(() -> !eventsOf(UISendMessageResult.class).isEmpty());
		// The failure event carries the very request object that was sent.
		assertSame(req, eventsOf(SendPacketFailed.class).get(0).getData());
		UISendMessageResult result = eventsOf(UISendMessageResult.class).get(0);
		// Status -1 marks the failure, and the id is 42, as set on both the request and its
		// message.
		assertEquals(-1, result.getStatus());
		assertEquals(42, result.getId());
		// the client reconnects by itself and authenticates again
		next(0);
		List<ConnectionState> states = eventsOf(ConnectionState.class);
		// At least five state changes with a successful reconnect last; the list is printed if the
		// size check fails.
		assertTrue(states.toString(), states.size() >= 5);
		assertEquals(ConnectionState.Type.RECONN_SUCC, states.get(states.size() - 1).getType());
	}
}
