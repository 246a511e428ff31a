/*
 * Checks where IndexActitity sends the app on start: to the welcome pages on a first install, and
 * otherwise to phone input or home depending on the stored login. route builds the index screen,
 * lets the main looper run for one second so its delayed routing fires, and returns the screen it
 * started. Each call builds a fresh index screen, so one test can route several times and see the
 * state left by earlier runs.
 */
package com.zenbetra.meetin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.home.HomeActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start's routing: first install, stored login with or without a complete profile, later starts. */
@RunWith(RobolectricTestRunner.class)
public class IndexActitityTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static Intent route() {
		Activity index = Robolectric.buildActivity(IndexActitity.class).setup().get();
		// Without this idle, the index screen has neither finished nor started its next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(index.isFinishing());
		return shadowOf(index).getNextStartedActivity();
	}

	@Test
	public void aFirstInstallShowsTheWelcomePagesThenTheLoginChoice() {
		Intent welcome = route();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		View start = activity.findViewById(R.id.btnWelcomeStart);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.welcomePager);
		assertEquals(View.INVISIBLE, start.getVisibility());
		// The start button stays invisible until the last page, counted from the adapter, is
		// shown.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertEquals(LoginSelectActivity_.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Only the first start shows the welcome pages.
		assertEquals(InputPhoneActivity_.class.getName(), route().getComponent().getClassName());
	}

	@Test
	public void aStoredLoginGoesHomeOnlyWithACompleteProfile() throws Exception {
		MeetInSharedPreferences.setFirstInstallFalse(MeetInApplication.getContext());
		// A new number's user has no complete profile, so the index sends it back to phone input.
		// The user stored for the second number leads home.
		TestUser.sms(TestUser.newMobile()).saveAsAppUser();
		assertEquals(InputPhoneActivity_.class.getName(), route().getComponent().getClassName());

		TestUser.sms("13800000002").saveAsAppUser();
		assertEquals(HomeActivity_.class.getName(), route().getComponent().getClassName());
	}
}
