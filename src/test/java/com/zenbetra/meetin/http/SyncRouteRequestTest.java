/*
 * Checks that SyncRouteRequest.request, called synchronously, returns the route and stores its
 * config version in preferences. It must also replace the REST server address with the test
 * server's and post one HTTPResponseNotify with code 100 whose data is an HDConfig.
 */
package com.zenbetra.meetin.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.http.model.HDConfig;
import com.zenbetra.meetin.http.model.HDRoute;
import com.zenbetra.meetin.http.model.HTTPResponseNotify;
import com.zenbetra.meetin.service.UrlManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SyncRouteRequestTest {
	private final List<HTTPResponseNotify> notifies = new CopyOnWriteArrayList<HTTPResponseNotify>();

	public void onEvent(HTTPResponseNotify notify) {
		notifies.add(notify);
	}

	@After
	public void tearDown() {
		MeetInApplication.getEventBus().unregister(this);
		// The REST address is static state, so restoring the public one keeps later tests from
		// inheriting the test server's address.
		UrlManager.setRestServerAddress(UrlManager.PUBLIC_REST_SERVER_ADDRESS);
	}

	@Test
	public void routeIsAppliedAndItsConfigPosted() {
		int port = TestSupport.server().httpPort();
		// This address differs from the server's, so the later address assertion can only pass if
		// the route answer rewrote it.
		UrlManager.setRestServerAddress("http://127.0.0.2:1");
		MeetInApplication.getEventBus().register(this);

		HDRoute route = SyncRouteRequest.request();

		assertTrue(route.getConfigVersion() > 0);
		assertEquals(route.getConfigVersion(),
				MeetInSharedPreferences.getDataVersion(MeetInApplication.getContext(), "configVersion"));
		assertEquals("http://127.0.0.1:" + port, UrlManager.getRestServerAddress());
		assertEquals(1, notifies.size());
		assertEquals(100, notifies.get(0).getCode());
		assertTrue(notifies.get(0).getData() instanceof HDConfig);
	}
}
