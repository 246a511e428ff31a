/*
 * Follows the detail's map button into the web page activity and checks its WebView: the URL it
 * loads, JavaScript being on, links kept in the same view, and the back button finishing the
 * screen. TestSupport.server() comes first so the locations URL can also be fetched directly from
 * the stub server.
 */
package com.zenbetra.meetin.eventslayout.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.service.UrlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

/** The event's web page (here the locations page from the detail's map button). */
@RunWith(RobolectricTestRunner.class)
public class EventMapActivityTest {

	@Test
	public void loadsTheGivenPageKeepsLinksInsideAndBackCloses() throws Exception {
		TestSupport.server();
		Activity detail = EventDetailActivityTest.open(EventDetailActivityTest.hiking(), null);
		EventDetailActivityTest.page(detail, 0).findViewById(R.id.map).performClick();
		// Built from the intent the map button started, so the URL extra is the one the detail
		// passed.
		Activity map = Robolectric.buildActivity(EventMapActivity_.class, shadowOf(detail).getNextStartedActivity()).setup().get();

		WebView web = (WebView) map.findViewById(R.id.map);
		String url = UrlManager.getLocationPageUrl(101);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// the server has that page
		assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("周末爬山"));
		// a followed link opens in the same view
		String link = UrlManager.getEventDetailPageUrl(101);
		// A true result means the client handled the link itself by loading it into the same
		// WebView, which the last loaded URL then shows.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());

		// Back finishes the map screen.
		map.findViewById(R.id.back).performClick();
		assertTrue(map.isFinishing());
	}
}
