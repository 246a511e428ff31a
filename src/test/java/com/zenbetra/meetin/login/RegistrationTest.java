/*
 * Walks InputInfoActivity from an empty form to home, together with the crop screen and the school
 * search it relies on. The submit button asks for each missing field in a fixed order: head,
 * nickname, birthday, school. The head comes from the camera result, then CropActivity, then an
 * upload, and the school comes from MySchoolActivity's result. The tests hand results back with
 * receiveResult because the started screens do not run by themselves. setUp starts the test
 * server, clears the activity list and places the device near the seed school with id 2, so that
 * school lists first.
 */
package com.zenbetra.meetin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.home.HomeActivity_;
import com.zenbetra.meetin.http.model.HDSchool;
import com.zenbetra.meetin.me.MySchoolActivity;
import com.zenbetra.meetin.model.MyInfo;
import com.zenbetra.meetin.uploadservice.AbstractUploadServiceReceiver;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Registration on InputInfoActivity (head, nickname, gender, birthday, school, editProfile) and the school search. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Before
	public void setUp() {
		TestSupport.server();
		MeetInApplication.getActivities().clear();
		// A fix near 清华大学 (seed school 2).
		TestSupport.setLocation(40.0, 116.33);
	}

	private static IntentForResult nextForResult(Activity activity) {
		IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		// The for-result queue and the plain queue are separate. Popping both leaves only newer
		// intents for the next lookup.
		shadowOf(activity).getNextStartedActivity();
		return next;
	}

	private static void submitShows(Activity info, String prompt) {
		assertEquals(View.VISIBLE, info.findViewById(R.id.btnSubmit).getVisibility());
		info.findViewById(R.id.btnSubmit).performClick();
		assertEquals(prompt, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewUserFillsInTheProfileAndGoesHome() throws Exception {
		TestUser.sms(TestUser.newMobile()).saveAsAppUser();
		Activity info = Robolectric.buildActivity(InputInfoActivity_.class).setup().get();
		TextView submit = (TextView) info.findViewById(R.id.btnSubmit);
		assertEquals(View.GONE, submit.getVisibility());
		info.findViewById(R.id.rbFemale).performClick();
		// Choosing a gender both shows the submit button and sets its label.
		assertEquals("我是女生", submit.getText().toString());
		submitShows(info, "请先上传头像");

		// The head: the camera, then the crop, then the upload.
		info.findViewById(R.id.rvHead).performClick();
		PopupWindow popup = shadowOf(MeetInApplication.getContext()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btnCamera).performClick();
		IntentForResult camera = nextForResult(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
		// A real JPEG is written to the path the camera was told to save to. The screen reads that
		// file, not the result intent, which is null here.
		FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult crop = nextForResult(info);
		assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
		Activity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
		// The crop screen shows a progress dialog while it loads the picture. The extra 100 ms let
		// the work posted after loading run before the save tap.
		TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		cropActivity.findViewById(R.id.tvTitleRight).performClick();
		TestSupport.idleUntil(cropActivity::isFinishing);
		String path = shadowOf(cropActivity).getResultIntent().getStringExtra("path");
		assertTrue(new File(path).length() > 0);
		ImageView head = (ImageView) info.findViewById(R.id.rvHead);
		Drawable before = head.getDrawable();
		// The crop result goes back with the crop screen's own result code and intent.
		shadowOf(info).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(),
				shadowOf(cropActivity).getResultIntent());
		// The head image changes asynchronously, so the wait compares the drawable's identity with
		// the one before.
		TestSupport.idleUntil(() -> head.getDrawable() != before);
		assertEquals(path, shadowOf(((BitmapDrawable) head.getDrawable()).getBitmap()).getCreatedFromPath());
		submitShows(info, "请填写昵称");

		((EditText) info.findViewById(R.id.edtNickname)).setText("小新");
		submitShows(info, "请填写生日");

		info.findViewById(R.id.tvBirthday).performClick();
		// The year wheel is set to index 1995 - 1939 = 56. The asserted date shows that index is
		// 1995, so the wheel starts at 1939. The month and day shown come from the picker's other
		// wheels.
		PopupWindow picker = shadowOf(MeetInApplication.getContext()).getLatestPopupWindow();
		((WheelView) picker.getContentView().findViewById(R.id.year)).setCurrentItem(1995 - 1939);
		picker.dismiss();
		assertEquals("1995-06-15", ((TextView) info.findViewById(R.id.tvBirthday)).getText().toString());
		// After the birthday, the label carries the sign for that date as well as the gender.
		assertEquals("我是双子座女生", submit.getText().toString());
		submitShows(info, "请填写学校");

		info.findViewById(R.id.tvSchwork).performClick();
		IntentForResult schools = nextForResult(info);
		Activity school = Robolectric.buildActivity(MySchoolActivity.class, schools.intent).setup().get();
		ListView list = (ListView) school.findViewById(R.id.lvMain);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Picking the first, nearest school finishes the list screen with that school as its
		// result.
		shadowOf(list).performItemClick(0);
		assertTrue(school.isFinishing());
		shadowOf(info).receiveResult(schools.intent, shadowOf(school).getResultCode(), shadowOf(school).getResultIntent());
		assertEquals("清华大学", ((TextView) info.findViewById(R.id.tvSchwork)).getText().toString());

		submit.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// With every field filled, submit asks for confirmation, and only the positive button
		// sends the profile.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(info::isFinishing);
		assertEquals(HomeActivity_.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		MyInfo me = MeetInApplication.getMyInfo();
		assertTrue(me.isUserInfoComplete());
		assertEquals("小新", me.getmUser().getNickName());
		// Gender 0 is the value the female choice stores.
		assertEquals(0, me.getmUser().getGender());
		assertTrue(me.getmUser().getHeadImgURL().contains("/upload/"));
		// Constellation 2 is the value derived from the picked birthday.
		assertEquals(2, me.getmDetil().getConstellation());
		// The route call of onCreate stores the config as well as its version.
		TestSupport.idleUntil(() -> MeetInSharedPreferences.getValueForDefaultConfig(info, "LIKE2_SUCC_TIPS") != null);
	}

	@Test
	public void aPhotoTakenWhileTheScreenIsRecreatedIsCroppedAndARefusedUploadEndsTheProgress() throws Exception {
		TestUser.sms(TestUser.newMobile()).saveAsAppUser();
		// The controller is kept so the screen can be recreated while the camera is out.
		ActivityController<InputInfoActivity_> controller = Robolectric.buildActivity(InputInfoActivity_.class).setup();
		controller.get().findViewById(R.id.rvHead).performClick();
		shadowOf(MeetInApplication.getContext()).getLatestPopupWindow().getContentView().findViewById(R.id.btnCamera).performClick();
		IntentForResult camera = nextForResult(controller.get());
		// recreate destroys and rebuilds the screen. The new instance must still know where the
		// camera saved the photo, which the crop intent's data path proves.
		Activity info = controller.recreate().get();
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = nextForResult(info);
		assertEquals(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), crop.intent.getData().getPath());

		// the upload server answers 502
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/no/such.jpg"));
		// The path names no file, yet the progress dialog still shows, and the upload's answer
		// decides the outcome.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The receiver and the upload id are private fields of the screen. Reflection reaches them
		// so the 502 completion can be handed in directly.
		AbstractUploadServiceReceiver receiver = ReflectionHelpers.getField(info, "uploadReceiver");
		receiver.onCompleted(ReflectionHelpers.getField(info, "uploadId"), 502, "Bad Gateway");
		// A refused upload must close the progress dialog and show the network error.
		assertFalse(progress.isShowing());
		assertEquals(info.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCropThatCouldNotBeSavedIsCutFromThePictureAgain() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// CropActivity takes the picture from the intent's data URI.
		Activity crop = Robolectric.buildActivity(CropActivity.class, new Intent().setData(Uri.fromFile(photo))).setup().get();
		TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A path under a regular file cannot be created as a folder, so saving the crop fails and
		// the screen shows the select error.
		CropActivity.IMAGE_SDCARD_LOCAL_URI = photo.getPath() + "/missing";
		crop.findViewById(R.id.tvTitleRight).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(crop.getString(R.string.crop_image_select_err), ShadowToast.getTextOfLatestToast());

		// With the folders reset, the same screen saves from the picture it already holds, without
		// being reopened.
		TestSupport.resetPictureFolders();
		crop.findViewById(R.id.tvTitleRight).performClick();
		TestSupport.idleUntil(crop::isFinishing);
		assertTrue(new File(shadowOf(crop).getResultIntent().getStringExtra("path")).length() > 0);
	}

	@Test
	public void theSchoolScreenListsTheNearestFirstAndSearchesByName() {
		Activity school = Robolectric.buildActivity(MySchoolActivity.class).setup().get();
		ListView list = (ListView) school.findViewById(R.id.lvMain);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The nearby label shows while the list holds the schools sorted by location.
		assertEquals(View.VISIBLE, school.findViewById(R.id.tvNearBy).getVisibility());
		// With the location near school 2, that school comes first and the next seed school
		// second.
		assertEquals("清华大学", ((HDSchool) list.getAdapter().getItem(0)).getName());
		assertEquals("北京大学", ((HDSchool) list.getAdapter().getItem(1)).getName());

		((EditText) school.findViewById(R.id.edtSearch)).setText("复旦");
		// Typing part of a name filters the list asynchronously down to the one match.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("复旦大学", ((HDSchool) list.getAdapter().getItem(0)).getName());
		// Search results are not the nearby list, so the nearby label hides.
		assertEquals(View.GONE, school.findViewById(R.id.tvNearBy).getVisibility());
		shadowOf(list).performItemClick(0);
		HDSchool picked = shadowOf(school).getResultIntent().getParcelableExtra(MySchoolActivity.ARG_SCHOOL);
		assertNotNull(picked);
		// The result carries the whole parcelable school, and id 3 is the one that matched.
		assertEquals(3, picked.getId());
	}
}
