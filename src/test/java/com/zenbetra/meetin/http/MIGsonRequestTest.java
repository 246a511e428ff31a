/*
 * Checks that MIGsonRequest posts its form fields, parses the reply through the given Gson type,
 * and posts one HTTPResponseNotify on the application's event bus that carries the reply's code. A
 * local HttpServer answers every request with a fixed body chosen by path and keeps the last
 * request body in form. setUp starts the server and registers the test on the bus before any
 * request is made. post sends through the shared request queue and idles until the listener
 * receives the answer, then expects exactly one notify. tearDown unregisters the test and stops
 * the server.
 */
package com.zenbetra.meetin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDUpdate;
import com.zenbetra.meetin.http.model.HTTPResponseNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A server of the test's own answers, as it can send the forced-update code 8888. */
@RunWith(RobolectricTestRunner.class)
public class MIGsonRequestTest {
	private final List<HTTPResponseNotify> notifies = new CopyOnWriteArrayList<HTTPResponseNotify>();
	private final List<HDData<Object>> answers = new CopyOnWriteArrayList<HDData<Object>>();
	private HttpServer server;
	/**
	 * The server's handler thread writes this and the test thread reads it, so it is volatile.
	 */
	private volatile String form;

	/**
	 * The event bus calls this for every HTTPResponseNotify while the test is registered. The list
	 * is copy-on-write so the test thread can read it while another thread adds to it.
	 */
	public void onEvent(HTTPResponseNotify notify) {
		notifies.add(notify);
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which post reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Only the path /update gets the 8888 reply with an update object in data. Every other
			// path gets 403 with null data.
			byte[] reply = (ex.getRequestURI().getPath().equals("/update")
					? "{\"code\":8888,\"desc\":\"\",\"data\":{\"url\":\"http://127.0.0.1/new.apk\",\"feature\":\"新功能\"}}"
					: "{\"code\":403,\"desc\":\"登录已失效\",\"data\":null}").getBytes(StandardCharsets.UTF_8);
			// The exact length is sent, so the client reads a body of fixed size.
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		MeetInApplication.getEventBus().register(this);
	}

	@After
	public void tearDown() {
		MeetInApplication.getEventBus().unregister(this);
		server.stop(0);
	}

	private HTTPResponseNotify post(String path) {
		MIGsonRequest<HDData<Object>> request = new MIGsonRequest<HDData<Object>>(Request.Method.POST,
				"http://127.0.0.1:" + server.getAddress().getPort() + path,
				new TypeToken<HDData<Object>>() {}.getType(), answers::add, Throwable::printStackTrace);
		request.addBody("mobile", "13800000000");
		request.addBody("code", "1234");
		MeetInApplication.getRequestQueue().add(request);
		TestSupport.idleUntil(() -> !answers.isEmpty());
		// The notify is checked only after the answer has arrived, so it must already be posted by
		// then. A second notify for the same request fails here.
		assertEquals(1, notifies.size());
		return notifies.get(0);
	}

	@Test
	public void tokenRefusedIsPostedAsCode403() {
		HTTPResponseNotify notify = post("/rest/user/profile");
		assertEquals(403, notify.getCode());
		assertEquals(403, answers.get(0).getCode());
		assertTrue(form, form.contains("mobile=13800000000") && form.contains("code=1234"));
	}

	@Test
	public void forcedUpdateIsPostedAsCode8888WithItsUpdate() {
		HTTPResponseNotify notify = post("/update");
		assertEquals(8888, notify.getCode());
		// The request's type is HDData<Object>, yet the notify's data for 8888 is an HDUpdate.
		HDUpdate update = (HDUpdate) notify.getData();
		assertEquals("http://127.0.0.1/new.apk", update.getUrl());
		assertEquals("新功能", update.getFeature());
	}
}
