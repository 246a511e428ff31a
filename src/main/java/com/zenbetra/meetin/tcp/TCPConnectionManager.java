/*
 * Keeps one TCP link to the IM server and turns its traffic into event-bus posts. connect starts a
 * daemon reader thread that runs loop: resolve the address, open and publish the socket, schedule
 * the ping, read packets until the stream ends, then clear the socket and retry after
 * RECONNECT_DELAY. The thread field decides which loop may run. disconnect nulls it and closes the
 * socket, and each loop checks whether it is still the wanted thread, so an old thread quits even
 * after connect has started a new one. Sends and pings both go through write on the single writer
 * thread.
 */
package com.zenbetra.meetin.tcp;

import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.http.SyncRouteRequest;
import com.zenbetra.meetin.http.model.HDRoute;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.tcp.model.SendPacketFailed;
import com.zenbetra.meetin.tcp.model.TCPMessageCommand;
import com.zenbetra.meetin.tcp.model.TDDataBase;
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

import java.io.IOException;
import java.net.Socket;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 与IM server的TCP长连接。A background thread connects, reads the packets (one JSON object each,
 * ended by END_CHARACTER) and posts each as the class of its type on the event bus, together with a
 * ConnectionState for each change; it reconnects after a drop until disconnect is called. Writes
 * and the keep-alive run on one writer thread.
 */
public class TCPConnectionManager {

	private static final String TAG = "TCPConnectionManager";
	/**
	 * Keep-alive packet that the scheduled task in loop writes, framed by write like any other
	 * packet.
	 */
	private static final String PING = "{\"type\":-1}";
	/**
	 * Milliseconds the loop waits after a failed or dropped link before the next attempt.
	 */
	private static final int RECONNECT_DELAY = 3000;
	/**
	 * Maps the type field of an incoming packet to the class Gson builds from it; receive drops
	 * any type not listed here.
	 */
	private static final SparseArray<Class<?>> RES_CLASSES = new SparseArray<Class<?>>();

	static {
		RES_CLASSES.put(TCPMessageCommand.AUTH, TDResAuth.class);
		RES_CLASSES.put(TCPMessageCommand.MessageSend, TDResSendMessage.class);
		RES_CLASSES.put(TCPMessageCommand.MessageNotify, TDResMessageNotify.class);
		RES_CLASSES.put(TCPMessageCommand.MessageIQ, TDResMessageList.class);
		RES_CLASSES.put(TCPMessageCommand.MessageIQRange, TDResMessageListRange.class);
		RES_CLASSES.put(TCPMessageCommand.SuggestFridNotify, TDResSuggestFriendNotify.class);
		RES_CLASSES.put(TCPMessageCommand.SuggestFridIQ, TDResNewSuggestFriend.class);
		RES_CLASSES.put(TCPMessageCommand.FriendsNotify, TDResFriendNotify.class);
		RES_CLASSES.put(TCPMessageCommand.FriendsIQ, TDResFriendChange.class);
		RES_CLASSES.put(TCPMessageCommand.FriendProfileNotify, TDResUserProfileNotify.class);
		RES_CLASSES.put(TCPMessageCommand.FriendProfileIQ, TDResUserInfoChange.class);
		RES_CLASSES.put(TCPMessageCommand.SuggestLikedNotify, TDResSuggestLikeNotify.class);
		RES_CLASSES.put(TCPMessageCommand.SuggestLikedIQ, TDResLiked.class);
		RES_CLASSES.put(TCPMessageCommand.SyncFriendsAndLike, TDResSuggestFriAndLike.class);
		RES_CLASSES.put(TCPMessageCommand.SyncAll, TDResSync.class);
	}

	/**
	 * One Gson shared by the writer thread (serialising) and the reader thread (parsing); Gson
	 * instances are safe to share across threads.
	 */
	private final Gson gson = new Gson();
	/**
	 * A single thread runs writes and pings one at a time in submission order, so their bytes
	 * never interleave on the socket; it is a daemon, so it does not keep the process alive.
	 */
	private final ScheduledExecutorService writer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG + "-writer");
			t.setDaemon(true);
			return t;
		}
	});
	// The connection thread that is wanted now; null after disconnect.
	private Thread thread;
	// The link that is up, or null.
	private volatile Socket socket;

	/**
	 * Does nothing while a thread is already wanted. After disconnect the field is null, so a new
	 * thread starts even if the old one is still in its loop; the old one quits at its next
	 * isWanted check.
	 */
	public synchronized void connect() {
		if (thread != null) {
			return;
		}
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loop();
			}
		}, TAG);
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void disconnect() {
		// Clearing thread first tells the running loop it is no longer wanted, and closing the
		// socket then breaks its blocking read so it reaches that check.
		thread = null;
		close(socket);
		socket = null;
	}

	/**
	 * True only while loop has published a link, and it can turn false on another thread right
	 * after returning.
	 */
	public boolean isConnected() {
		return socket != null;
	}

	/**
	 * Writes the packet on the writer thread; posts SendPacketFailed(packet) when there is no link
	 * or the write fails.
	 */
	public void send(final TDDataBase packet) {
		// The packet is turned into JSON when the task runs on the writer thread, not at the call.
		writer.execute(new Runnable() {
			@Override
			public void run() {
				if (!write(gson.toJson(packet))) {
					MeetInApplication.getEventBus().post(new SendPacketFailed(packet));
				}
			}
		});
	}

	/**
	 * The IM server that the route names, else UrlManager.TCP_SERVER_ADDRESS: "host:port".
	 */
	String serverAddress() {
		// Synchronous route request made on the reader thread before every connect attempt; a null
		// route, or one without an IM server, falls back to the constant.
		HDRoute route = SyncRouteRequest.request();
		if (route != null && route.getImserver() != null) {
			// Example: host "h" and port 8000 give "h:8000".
			return route.getImserver().getIp() + ":" + route.getImserver().getPort();
		}
		return UrlManager.TCP_SERVER_ADDRESS;
	}

	private void loop() {
		// Whether any earlier attempt by this thread reached the server; it chooses the
		// RECONNECTING/RECONN_SUCC names over CONNECTING/CONNECTED.
		boolean wasUp = false;
		while (isWanted()) {
			post(wasUp ? ConnectionState.Type.RECONNECTING : ConnectionState.Type.CONNECTING);
			Socket s = null;
			ScheduledFuture<?> ping = null;
			boolean up = false;
			try {
				String address = serverAddress();
				// Splits at the last colon, so "h:8000" gives host "h" and port 8000. With no
				// colon, lastIndexOf returns -1 and substring throws, which the catch handles as a
				// failed attempt.
				int colon = address.lastIndexOf(':');
				s = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
				// Publishing under the lock closes the race with disconnect. If disconnect ran
				// while the socket was opening, this thread is no longer wanted, and the throw
				// sends the new socket to finally to be closed instead of published.
				synchronized (this) {
					if (thread != Thread.currentThread()) {
						throw new IOException("disconnected");
					}
					socket = s;
				}
				up = true;
				post(wasUp ? ConnectionState.Type.RECONN_SUCC : ConnectionState.Type.CONNECTED);
				wasUp = true;
				// The first ping fires one interval after connecting and each later one an
				// interval after the previous ends; with no link, write just returns false.
				ping = writer.scheduleWithFixedDelay(new Runnable() {
					@Override
					public void run() {
						write(PING);
					}
				}, UrlManager.getPING_INTERVAL(), UrlManager.getPING_INTERVAL(), TimeUnit.MILLISECONDS);
				// Splits the stream at END_CHARACTER. hasNext blocks for the next packet, so the
				// loop ends when the server closes, disconnect or a failed write closes the
				// socket, or a read fails.
				Scanner in = new Scanner(s.getInputStream(), "UTF-8").useDelimiter(UrlManager.END_CHARACTER);
				while (in.hasNext()) {
					// A packet that receive cannot parse throws out through the catch, which drops
					// this link.
					receive(in.next());
				}
			} catch (Exception e) {
				Log.w(TAG, "link failed", e);
			} finally {
				if (ping != null) {
					// Stops this link's keep-alive; false lets a ping that is already running
					// finish.
					ping.cancel(false);
				}
				synchronized (this) {
					// Clears the field only if it still holds this socket, so a link published by
					// a newer thread is not erased.
					if (socket == s) {
						socket = null;
					}
				}
				close(s);
			}
			// DISCONNECTED is posted only for a link that was up; a failed connect goes straight
			// to the next CONNECTING or RECONNECTING.
			if (up) {
				post(ConnectionState.Type.DISCONNECTED);
			}
			if (isWanted()) {
				try {
					// An interrupt during the wait ends the thread; nothing in this class
					// interrupts it.
					Thread.sleep(RECONNECT_DELAY);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Synchronized so the reader sees the thread field as written by connect and disconnect on
	 * other threads.
	 */
	private synchronized boolean isWanted() {
		return thread == Thread.currentThread();
	}

	private void receive(String packet) {
		// Each packet must be a JSON object with an integer type field, otherwise the parse or the
		// get throws.
		JsonObject json = JsonParser.parseString(packet).getAsJsonObject();
		Class<?> c = RES_CLASSES.get(json.get("type").getAsInt());
		if (c != null) {
			// Gson builds the mapped class from the whole object, including the type field
			// inherited from TDDataBase.
			MeetInApplication.getEventBus().post(gson.fromJson(json, c));
		}
	}

	/**
	 * Runs on the writer thread. A failed write closes the link, so the reader reconnects.
	 */
	private boolean write(String json) {
		// The volatile field is read once, so a concurrent clear by the reader cannot make s null
		// between the check and the write.
		Socket s = socket;
		if (s == null) {
			return false;
		}
		try {
			// Appends the delimiter the reader splits on, so each packet goes out as one JSON text
			// followed by END_CHARACTER.
			s.getOutputStream().write((json + UrlManager.END_CHARACTER).getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			// Closing makes the reader's blocking read fail, which ends that link and starts a
			// reconnect.
			close(s);
			return false;
		}
	}

	private void post(ConnectionState.Type type) {
		MeetInApplication.getEventBus().post(new ConnectionState(type));
	}

	/**
	 * Close that accepts null and ignores errors, for sockets that may never have opened or may
	 * already be closed.
	 */
	private static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}
}
