package com.zenbetra.meetin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenbetra.stubserver.StubServer;

import java.util.function.BooleanSupplier;

/** Starts the stub server once per JVM (on the ports surefire names) and waits for background work. */
public final class TestSupport {
	private static StubServer server;

	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(Integer.getInteger("stub.http.port", 0), Integer.getInteger("stub.tcp.port", 0));
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
		return server;
	}

	public static void idleUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}
}
