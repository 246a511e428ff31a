/*
 * Walks the app from its launcher activity through up to ten screens under Robolectric, saving
 * each one as a PNG and printing its visible texts. The test method first needs the stub server
 * and a location fix. It then builds the launcher activity and loops: it lets the main looper
 * settle, captures the screen into target/start, and polls for an activity the current one
 * started, building that one next. The walk ends when no activity is started within the polling
 * window, or after the tenth screen.
 */
package com.zenbetra.meetin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (see README): the stub server, a location fix, then the app from its launcher in
 * Robolectric, following each activity it starts. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.server();
		TestSupport.setLocation(39.9042, 116.4074);
		File out = new File("target/start");
		out.mkdirs();
		Context app = MeetInApplication.getContext();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = start(launcher);
		// n numbers the screens from 1, so the file names sort in visit order, for example
		// 1-IndexActitity.png; the cap of 10 ends a walk that would go on.
		for (int n = 1; activity != null && n <= 10; n++) {
			settle();
			show(activity, new File(out, n + "-" + activity.getClass().getSimpleName() + ".png"));
			Intent next = null;
			// Polls up to 50 times, each time with 200 ms of looper time and 50 ms of real sleep.
			// A screen therefore has about 10 s of looper time to start another screen before the
			// walk stops.
			for (int i = 0; i < 50 && next == null; i++) {
				settle();
				next = shadowOf(activity).getNextStartedActivity();
			}
			activity = next == null ? null : start(next);
		}
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		// The intent must name a component class that extends Activity; setup() takes the activity
		// through create, start and resume until it is visible.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private static void settle() throws InterruptedException {
		// Advances the paused main looper's clock by 200 ms, which runs the tasks due in that
		// time, then sleeps in real time so that background threads can post their results.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Thread.sleep(50);
	}

	private static void show(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("SCREEN " + activity.getClass().getName() + " " + texts);
		// A decor view that has not been laid out reports a size of 0, and a bitmap cannot be
		// created at 0 wide, so 480x800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream os = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view is skipped together with its whole subtree, so only texts on screen are
		// printed; empty TextViews add nothing.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
