/*
 * Holds one StubServer in a static field shared by every test class, created on the first call to
 * server(); freshApp calls it first so that the app's REST and IM addresses have something to
 * reach. idleUntil is the loop the tests wait with: it runs the main looper's queued tasks and
 * checks its condition until the condition holds or 30 s pass. The other helpers set state the app
 * reads: a network location fix, picture folders, an upload status broadcast, and the friend sync
 * over the app's own link.
 */
package com.zenbetra.meetin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.table.TableUtils;
import com.zenbetra.meetin.database.DataBaseHelper;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.database.model.MeetinLayoutModel;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.database.model.SuggestLikedModel;
import com.zenbetra.meetin.login.CropActivity;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.utils.StorageUtils;
import com.zenbetra.stubserver.StubServer;

import org.robolectric.util.ReflectionHelpers;

import java.sql.SQLException;
import java.util.function.BooleanSupplier;

/** Starts the stub server once per JVM (on the ports surefire names), waits for background work, and resets the app's state. */
public final class TestSupport {
	private static StubServer server;

	/**
	 * Synchronized, so two threads cannot both start a server. The ports come from the system
	 * properties stub.http.port and stub.tcp.port, and are 0 when those are unset.
	 */
	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(Integer.getInteger("stub.http.port", 0), Integer.getInteger("stub.tcp.port", 0));
			} catch (java.io.IOException e) {
				// Rethrown as an AssertionError so callers need not declare IOException; the field
				// stays null, and the next call tries to start the server again.
				throw new AssertionError(e);
			}
		}
		return server;
	}

	public static void idleUntil(BooleanSupplier cond) {
		// The 30 s deadline is in wall-clock time. The condition is checked once after every idle
		// of the main looper, including the first, before the deadline is looked at.
		long end = System.currentTimeMillis() + 30000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				// The sleep gives background threads time to run and post to the main looper
				// before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/**
	 * A fresh install with the stub server up: no stored preferences, empty tables (the database helper is a JVM-wide
	 * singleton), and a new event bus with only a new message center on it (those of earlier tests stay on the old bus).
	 */
	public static void freshApp() {
		server();
		Application app = MeetInApplication.getContext();
		// commit() rather than apply(), so both preference files are empty before anything reads
		// them.
		app.getSharedPreferences(MeetInSharedPreferences.FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		app.getSharedPreferences(MeetInSharedPreferences.FILE_NAME_EMOJI, Context.MODE_PRIVATE).edit().clear().commit();
		for (Class<?> table : new Class<?>[] {FriendsModel.class, SessionModel.class, MessageModel.class, SuggestLikedModel.class,
				MeetinLayoutModel.class, MeetinActivesModel.class}) {
			try {
				TableUtils.clearTable(DataBaseHelper.getInstance().getConnectionSource(), table);
			} catch (SQLException e) {
				throw new AssertionError(e);
			}
		}
		ReflectionHelpers.setStaticField(MeetInApplication.class, "eventBus", null);
		// Must follow the reset of the bus field, so that the new message center registers on a
		// new bus and not on the old one.
		MeetInMessageCenter_.getInstance_(app);
	}

	/** A location fix where the app reads it (the network provider). */
	public static void setLocation(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) MeetInApplication.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** The picture folders, kept from when PicManager was loaded, may lie in an earlier test's files: this test's own. */
	public static void resetPictureFolders() throws java.io.IOException {
		PicManager.PIC_DIR_PATH = StorageUtils.getAvailableDir(MeetInApplication.getContext());
		CropActivity.IMAGE_SDCARD_LOCAL_URI = PicManager.PIC_DIR_PATH;
	}

	/** The upload service's report that the server answered this upload with this status and reply (the stub server answers 200). */
	public static void uploadAnswered(String uploadId, int status, String reply) {
		// Sent locally, so only receivers registered with LocalBroadcastManager in this process
		// get it. The extras carry the upload id, a fixed status of 2, and the given code and
		// message.
		LocalBroadcastManager.getInstance(MeetInApplication.getContext()).sendBroadcast(new Intent("com.zenbetra.meetin.uploadservice.broadcast.status")
				.putExtra("id", uploadId).putExtra("status", 2).putExtra("serverResponseCode", status).putExtra("serverResponseMessage", reply));
	}

	/** Opens the app's IM link, as home does, and waits until the sync has stored this many friends. */
	public static void syncFriends(int count) {
		MeetInApplication.getTcpConnectionManager().connect();
		// Waits on both the stored friends version and the exact row count, so a sync that is
		// still writing rows does not pass early.
		idleUntil(() -> MeetInSharedPreferences.getDataVersion(MeetInApplication.getContext(), "fridsVersion") > 0
				&& DataBaseManager.getFriendsModel().size() == count);
	}
}
