/*
 * Drives the profile editor, MyInfoEditActivity_, under Robolectric for a freshly signed-in user,
 * one row editor at a time. Each test checks three places: the row's text, the locally stored
 * info, and the server's profile. The server's copy is read only after a pause has sent the edits
 * and the screen's modified flag has dropped back to false. The follow helper ties a row tap to
 * the editor it starts: it plays that editor, requires it to finish and feeds its result back, so
 * rows are worked one after another. signIn resets the app and the user before every test, and
 * closeHome tears down the home screen only for the test that built it.
 */
package com.zenbetra.meetin.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.home.HomeActivity_;
import com.zenbetra.meetin.login.CropActivity;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.uploadservice.AbstractUploadServiceReceiver;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.Consumer;

/** Editing one's own profile: each row's editor, then leaving the screen saves locally and on the server. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoEditActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The signed-in user; its post calls read the server's view of the profile, separate from the
	 * app's stored copy.
	 */
	private TestUser me;
	/**
	 * Set by open, so each test can drive the editor's lifecycle: pause to save, then resume and
	 * pause to save again.
	 */
	private ActivityController<MyInfoEditActivity_> edit;
	/**
	 * Set only by the test that reaches the editor through the home tab; it stays null otherwise,
	 * which closeHome checks before tearing down.
	 */
	private ActivityController<HomeActivity_> homeScreen;

	@Before
	public void signIn() throws Exception {
		// Every test starts from a cleared app and empty picture folders, so no stored profile or
		// leftover image carries over from an earlier test.
		TestSupport.freshApp();
		TestSupport.resetPictureFolders();
		me = TestUser.sms(TestUser.newMobile()).saveAsAppUser();
	}

	@After
	public void closeHome() {
		if (homeScreen != null) {
			homeScreen.pause().stop().destroy();
		}
	}

	/**
	 * setup runs the editor through create, start and resume, so the screen is live when open
	 * returns.
	 */
	private void open(Intent intent) {
		edit = Robolectric.buildActivity(MyInfoEditActivity_.class, intent).setup();
	}

	/** Taps the row, plays the started screen with the given step, and hands its result back. */
	private <A extends Activity> A follow(int row, Class<A> screen, Consumer<A> step) {
		edit.get().findViewById(row).performClick();
		// A row tap must start exactly the named screen; a tap that starts nothing leaves started
		// null and fails here.
		Intent started = shadowOf(edit.get()).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		A a = Robolectric.buildActivity(screen, started).setup().get();
		step.accept(a);
		// The step must end the editor, so that the result code and intent handed back below are
		// the ones it actually set; the finished screen is returned so callers can check that
		// code.
		assertTrue(a.isFinishing());
		shadowOf(edit.get()).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return a;
	}

	private JsonObject serverUser() throws Exception {
		// Fetches the stored profile as this user; the save checks read its user and userDetail
		// objects.
		return me.post("user/profile").getAsJsonObject();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void editsNickSignatureAndHeightThenLeavingSavesAndTheProfileTabShowsThem() throws Exception {
		// Reaches the editor the way a user does: home, then the self tab, then its edit button,
		// pressed only once the tab's profile has loaded.
		homeScreen = Robolectric.buildActivity(HomeActivity_.class).setup();
		HomeActivity_ home = homeScreen.get();
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("self");
		TestSupport.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("self") != null
				&& ((ProfileFragment) home.getSupportFragmentManager().findFragmentByTag("self")).getProfile() != null);
		View tab = home.getSupportFragmentManager().findFragmentByTag("self").getView();
		tab.findViewById(R.id.ibEdit).performClick();
		// The editor is opened with the exact intent the profile tab started.
		open(shadowOf(home).getNextStartedActivity());

		// Padded input shows that the nick editor trims: the row then holds the nick without the
		// surrounding spaces.
		follow(R.id.nick, ModifyInfoActivity_.class, a -> {
			((EditText) a.findViewById(R.id.editView)).setText("  小新 ");
			a.findViewById(R.id.tvTitleRight).performClick();
		});
		assertEquals("小新", text(edit.get().findViewById(R.id.nick).findViewById(R.id.content)));
		// Leaving the signature editor by its left title button still hands the text back, and the
		// tab shows it later.
		follow(R.id.signature, ModifyInfoActivity_.class, a -> {
			((EditText) a.findViewById(R.id.editView)).setText("天天开心");
			a.findViewById(R.id.btnTitleLeft).performClick();
		});
		// The height row opens a wheel popup whose items start at 60. Index 180 - 60 = 120
		// therefore selects 180, which the row shows followed by the cm string.
		edit.get().findViewById(R.id.height).performClick();
		View wheel = shadowOf(app).getLatestPopupWindow().getContentView();
		((WheelView) wheel.findViewById(R.id.heightWheel)).setCurrentItem(180 - 60);
		wheel.findViewById(R.id.save).performClick();
		assertEquals("180" + app.getString(R.string.cm), text(edit.get().findViewById(R.id.height).findViewById(R.id.content)));

		// Back reports RESULT_OK because rows changed. The pause then writes the stored info at
		// once, and the open tab already shows the new values.
		edit.get().onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(edit.get()).getResultCode());
		edit.pause();
		assertEquals("小新", MeetInSharedPreferences.getMyInfo(app).getmUser().getNickName());
		assertEquals(180, MeetInSharedPreferences.getMyInfo(app).getmDetil().getHeight());
		assertEquals("天天开心", text(tab.findViewById(R.id.tvSign)));
		assertEquals("小新", text(tab.findViewById(R.id.tvNickName)));
		assertTrue(text(tab.findViewById(R.id.tvInfo)), text(tab.findViewById(R.id.tvInfo)).contains("180cm"));
		// The server save is asynchronous; modified falls back to false once it is answered, and
		// only then is the server's copy read.
		TestSupport.idleUntil(() -> !edit.get().modified);
		JsonObject user = serverUser();
		assertEquals("小新", user.getAsJsonObject("user").get("nickName").getAsString());
		assertEquals("天天开心", user.getAsJsonObject("user").get("signature").getAsString());
		assertEquals(180, user.getAsJsonObject("userDetail").get("height").getAsInt());
	}

	@Test
	public void cropsAndUploadsTheHead() throws Exception {
		open(new Intent(app, MyInfoEditActivity_.class));
		// The old head URL is kept to prove that the upload replaced it.
		String before = MeetInApplication.getMyInfo().getmUser().getHeadImgURL();
		edit.get().findViewById(R.id.head).performClick();
		PopupWindow picker = shadowOf(app).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.btnAlbum).performClick();
		Intent pick = shadowOf(edit.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real JPEG is needed because the crop screen decodes it.
		File jpg = ProfileFragmentTest.jpg(File.createTempFile("head", ".jpg"));
		shadowOf(edit.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));

		Intent crop = shadowOf(edit.get()).getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
		// The crop screen loads its bitmap asynchronously, so the test waits until previousBitmap
		// is set before confirming.
		TestSupport.idleUntil(() -> ReflectionHelpers.getField(cropper, "previousBitmap") != null);
		cropper.findViewById(R.id.tvTitleRight).performClick();
		TestSupport.idleUntil(cropper::isFinishing);
		shadowOf(edit.get()).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		// the user leaves while the upload runs, then comes back and leaves again
		edit.pause();
		// The upload finishes while the screen is paused. It sets modified, closes the progress
		// dialog and puts the new URL into the app's info.
		TestSupport.idleUntil(() -> edit.get().modified);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String head = MeetInApplication.getMyInfo().getmUser().getHeadImgURL();
		assertNotEquals(before, head);
		// Coming back and leaving again sends the new head; modified returning to false marks the
		// server's answer.
		edit.resume().pause();
		TestSupport.idleUntil(() -> !edit.get().modified);
		assertEquals(head, serverUser().getAsJsonObject("user").get("headImgURL").getAsString());
	}

	@Test
	public void picksTheSchoolNearbyOrBySearch() throws Exception {
		// A set device location lets the school screen list nearby schools before any search is
		// typed.
		TestSupport.setLocation(40.0, 116.33);
		open(new Intent(app, MyInfoEditActivity_.class));

		follow(R.id.schwork, MySchoolActivity.class, a -> {
			ListView list = (ListView) a.findViewById(R.id.lvMain);
			TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			assertEquals(View.VISIBLE, a.findViewById(R.id.tvNearBy).getVisibility());
			assertEquals("清华大学", text(list.getAdapter().getView(0, null, list)));
			// frames come only as the clock moves on: the loading plane must rest once the schools show
			ShadowChoreographer.setPaused(true);
			((EditText) a.findViewById(R.id.edtSearch)).setText("复旦");
			// With the choreographer paused, frames and the search result only arrive as the main
			// looper's clock is moved on, 10 ms per try.
			TestSupport.idleUntil(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				return list.getAdapter().getCount() == 1;
			});
			// Once a search is typed, the nearby label is hidden.
			assertEquals(View.GONE, a.findViewById(R.id.tvNearBy).getVisibility());
			View plane = a.findViewById(R.id.ivPlane);
			float y = plane.getTranslationY();
			// Across three 50 ms steps the plane's offset must stay put, which shows its loading
			// animation stopped once results came.
			for (int i = 0; i < 3; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				assertEquals(y, plane.getTranslationY(), 0f);
			}
			// Frames are unpaused before the tap so the rest of the flow runs normally.
			ShadowChoreographer.setPaused(false);
			list.performItemClick(null, 0, 0);
		});
		// The chosen school fills the row and is sent to the server on the next pause.
		assertEquals("复旦大学", text(edit.get().findViewById(R.id.schwork).findViewById(R.id.content)));
		edit.pause();
		TestSupport.idleUntil(() -> !edit.get().modified);
		assertEquals("复旦大学", serverUser().getAsJsonObject("userDetail").get("schwork").getAsString());
	}

	@Test
	public void keepsABlankNickAnUnchangedSignatureAndNoSchoolWithoutALocation() throws Exception {
		// The nick is changed only in the app's memory and never sent, so at the end the server
		// still holds an empty nick.
		MeetInApplication.getMyInfo().getmUser().setNickName("阿明");
		open(new Intent(app, MyInfoEditActivity_.class));
		// Whitespace-only input is refused: the editor returns RESULT_CANCELED and the stored nick
		// stays.
		ModifyInfoActivity blank = follow(R.id.nick, ModifyInfoActivity_.class, a -> {
			((EditText) a.findViewById(R.id.editView)).setText("   ");
			a.findViewById(R.id.tvTitleRight).performClick();
		});
		assertEquals(Activity.RESULT_CANCELED, shadowOf(blank).getResultCode());
		assertEquals("阿明", MeetInApplication.getMyInfo().getmUser().getNickName());
		// Leaving the signature unchanged also cancels.
		ModifyInfoActivity same = follow(R.id.signature, ModifyInfoActivity_.class, a -> a.findViewById(R.id.btnTitleLeft).performClick());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());
		follow(R.id.schwork, MySchoolActivity.class, a -> {
			// With no location set, the school screen shows viewDistance.
			assertEquals(View.VISIBLE, a.findViewById(R.id.viewDistance).getVisibility());
			a.findViewById(R.id.tvTitleLeft).performClick();
		});

		// Leaving by the title button after only cancelled edits reports RESULT_CANCELED, and the
		// pause leaves modified false, so nothing is sent.
		edit.get().findViewById(R.id.btnTitleLeft).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit.get()).getResultCode());
		edit.pause();
		assertFalse(edit.get().modified);
		assertEquals("", serverUser().getAsJsonObject("user").get("nickName").getAsString());
	}

	@Test
	public void anotherUploadLeavesTheScreenAloneAndAFailedOneClosesItsDialog() throws Exception {
		open(new Intent(app, MyInfoEditActivity_.class));
		// An array, so that the anonymous receiver can set the flag.
		boolean[] done = {false};
		// This receiver watches an unrelated chat upload, which runs to its end while the editor
		// is open. Only afterwards does the editor start its own upload.
		AbstractUploadServiceReceiver other = new AbstractUploadServiceReceiver() {
			public void onProgress(String id, int progress) {}
			public void onError(String id, Exception e) { done[0] = true; }
			public void onCompleted(String id, int status, String reply) { done[0] = true; }
		};
		other.register(app);
		PicManager.startUploadImageWithoutCompress(app, ProfileFragmentTest.jpg(File.createTempFile("chat", ".jpg")).getPath(), PicManager.Type.CHATIMAGE);
		TestSupport.idleUntil(() -> done[0]);
		other.unregister(app);

		// the cropped file is gone when the upload reads it
		edit.get().onActivityResult(CropActivity.ACTION_CROP, Activity.RESULT_OK, new Intent().putExtra("path", new File(app.getCacheDir(), "gone.jpg").getPath()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.idleUntil(() -> app.getString(R.string.upload_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void keepsTheCameraFileWhenRecreatedWhileTheCameraRuns() throws Exception {
		open(new Intent(app, MyInfoEditActivity_.class));
		edit.get().findViewById(R.id.head).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnCamera).performClick();
		// The output Uri handed to the camera.
		Uri photo = shadowOf(edit.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Recreation builds a new instance from saved state. The camera's null-data result must
		// still lead to cropping that same Uri.
		edit.recreate();
		edit.get().onActivityResult(PicManager.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null);
		Intent crop = shadowOf(edit.get()).getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(photo, crop.getData());
	}

	@Test
	public void sendsAnEditMadeBeforeTheLastSaveWasAnswered() throws Exception {
		open(new Intent(app, MyInfoEditActivity_.class));
		boolean[] answered = {false};
		// Flags when a request to the edit-user URL finishes, whatever its outcome.
		RequestQueue.RequestFinishedListener<Object> saved = r -> answered[0] |= r.getUrl().equals(UrlManager.getEditUser());
		MeetInApplication.getRequestQueue().addRequestFinishedListener(saved);
		edit.get().findViewById(R.id.height).performClick();
		View wheel = shadowOf(app).getLatestPopupWindow().getContentView();
		((WheelView) wheel.findViewById(R.id.heightWheel)).setCurrentItem(180 - 60);
		wheel.findViewById(R.id.save).performClick();
		// The pause sends the height.
		edit.pause();
		// the nick editor answers before the server does
		edit.get().onActivityResult(ModifyInfoActivity.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(ModifyInfoActivity.ARG_INDEX, ModifyInfoActivity.INDEX_NICK).putExtra(ModifyInfoActivity.ARG_CONTENT, "小新"));
		// Once that save is answered, the nick that arrived after it must still be pending. The
		// next resume and pause send it, and the server ends up with both values.
		TestSupport.idleUntil(() -> answered[0]);
		MeetInApplication.getRequestQueue().removeRequestFinishedListener(saved);

		edit.resume().pause();
		TestSupport.idleUntil(() -> !edit.get().modified);
		assertEquals("小新", serverUser().getAsJsonObject("user").get("nickName").getAsString());
		assertEquals(180, serverUser().getAsJsonObject("userDetail").get("height").getAsInt());
	}
}
