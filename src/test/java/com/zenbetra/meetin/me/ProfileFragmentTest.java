/*
 * Drives the home screen's profile tab, the big-picture screens and MyProfileActivity_ under
 * Robolectric for a new user. Tests seed data on the server through TestUser.post before any
 * screen opens. openTab then stores the user as the app's own, opens home on the self tab and
 * waits for the fragment's profile; after that, find and grid read the fragment's views. Photos
 * are added through pick, which answers the album intent with a Uri: either a file Uri, or a
 * content Uri that providerUri makes resolvable. jpg writes real pictures for these picks.
 * Outcomes are checked on screen and through serverPictures, and uploads are awaited through grid
 * contents, toasts and dialogs.
 */
package com.zenbetra.meetin.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.eventslayout.detail.EventDetailActivity_;
import com.zenbetra.meetin.home.HomeActivity;
import com.zenbetra.meetin.home.HomeActivity_;
import com.zenbetra.meetin.http.model.HDCheckRegSms;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.profile.OtherProfileActivity_;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.SingleBigPictureActivity;
import com.zenbetra.meetin.utils.CommonMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The profile tab of the home screen for oneself, a new user of the stub server; also MyProfileActivity's photos. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private TestUser me;
	/**
	 * Set by openHome; closeHome uses null to skip teardown.
	 */
	private ActivityController<HomeActivity_> homeScreen;
	private HomeActivity home;
	/**
	 * Set by openTab, or looked up directly in the test where the profile request is refused.
	 */
	private ProfileFragment profile;

	@Before
	public void signIn() throws Exception {
		TestSupport.freshApp();
		TestSupport.resetPictureFolders();
		// The user is not yet stored as the app's own, so each test decides how to sign in.
		// openTab stores it as is, while one test stores a registration with a replaced token.
		me = TestUser.sms(TestUser.newMobile());
	}

	@After
	public void closeHome() {
		if (homeScreen != null) {
			homeScreen.pause().stop().destroy();
		}
	}

	private void openHome() {
		homeScreen = Robolectric.buildActivity(HomeActivity_.class).setup();
		home = homeScreen.get();
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("self");
	}

	/** Stores the user as the app's own, opens home and its profile tab, and waits for the server's profile. */
	private void openTab() {
		// Stores the user first, so the tab loads this user's profile.
		me.saveAsAppUser();
		openHome();
		// The fragment appears only after the tab switch, so it is awaited before the cast; its
		// profile arrives from the server later still.
		TestSupport.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("self") != null);
		profile = (ProfileFragment) home.getSupportFragmentManager().findFragmentByTag("self");
		TestSupport.idleUntil(() -> profile.getProfile() != null);
	}

	private View find(int id) {
		return profile.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** The photo grid, laid out. */
	private GridView grid() {
		// Child views exist only after layout, so this waits for at least one child: the add tile
		// at position 0.
		TestSupport.idleUntil(() -> find(R.id.gvPicture) != null && ((GridView) find(R.id.gvPicture)).getChildCount() > 0);
		return (GridView) find(R.id.gvPicture);
	}

	/** A picture file, as the camera or the album leaves it. */
	static File jpg(File file) throws Exception {
		// A 600 by 600 RGB image encoded as JPEG; upload tests later read the stored width back as
		// 600.
		ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private JsonArray serverPictures() throws Exception {
		return me.post("user/profile").getAsJsonObject().getAsJsonArray("jsonUserImage");
	}

	/** The album's answer for this picture as a file provider's content URI, which the MediaStore column resolves. */
	private Uri providerUri(File jpg) {
		// The Uri only has to match the cursor registered below for it.
		Uri uri = Uri.parse("content://com.example.fileprovider/pictures/" + jpg.getName());
		// A one-row cursor whose DATA column holds the file path, registered for this Uri so the
		// app's MediaStore query resolves it to the file.
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] {{jpg.getPath()}});
		shadowOf(app.getContentResolver()).setCursor(uri, row);
		return uri;
	}

	/** Taps the add tile and answers the album picker with this picture. */
	private void pick(Activity host, View addTile, Uri picture) {
		// The add tile opens a picker popup. Its album button starts the pick intent, which is
		// answered at once with the given picture.
		addTile.performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnAlbum).performClick();
		Intent pick = shadowOf(host).getNextStartedActivity();
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** The width of the picture the server keeps at this address. */
	private static int width(String url) throws Exception {
		// Downloads the stored picture and decodes it, so the size the server keeps can be
		// compared.
		return ImageIO.read(new URL(url)).getWidth();
	}

	/** How many requests for pages of flies are on their way. */
	private static int pagesInFlight() {
		int[] n = {0};
		// cancelAll is used only to visit the queue. The predicate counts requests whose URL
		// contains /user/flyins/; short-circuiting keeps other requests from being counted. Since
		// ++n[0] < 0 is false for any count reached here, no request is cancelled.
		MeetInApplication.getRequestQueue().cancelAll(r -> r.getUrl().contains("/user/flyins/") && ++n[0] < 0);
		return n[0];
	}

	@Test
	public void showsTheServersProfileAndOpensTheHeadAndTheSettings() throws Exception {
		// Seeds the server's profile before the tab loads; the school id is shown on the tab as a
		// school name.
		me.post("user/editProfile", "signature", "今天好", "height", 175, "schoolID", 1);
		openTab();

		assertEquals("今天好", text(R.id.tvSign));
		assertEquals("北京大学", text(R.id.tvCollege));
		assertTrue(text(R.id.tvInfo), text(R.id.tvInfo).contains("175cm"));

		find(R.id.userHeader).performClick();
		Intent head = shadowOf(home).getNextStartedActivity();
		assertEquals(SingleBigPictureActivity.class.getName(), head.getComponent().getClassName());
		// The head opens SingleBigPictureActivity with the registration's head URL as the
		// original. Once loading ends, its thumbnail is gone, and a tap on the root closes it.
		assertEquals(me.registration().getUser().getHeadImgURL(), head.getStringExtra("key_original_url"));
		SingleBigPictureActivity big = Robolectric.buildActivity(SingleBigPictureActivity.class, head).setup().get();
		TestSupport.idleUntil(() -> big.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
		assertEquals(View.GONE, big.findViewById(R.id.ivThumbnail).getVisibility());
		big.findViewById(R.id.flRoot).performClick();
		assertTrue(big.isFinishing());
		// The title's right button opens the settings screen.
		home.findViewById(R.id.btnTitleRightFirst).performClick();
		assertEquals(ConfigActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addsAPhotoFromTheAlbumThenDeletesItInTheBigPicture() throws Exception {
		openTab();
		// Child 0 of the grid is the add tile; added photos follow it.
		grid().getChildAt(0).performClick();
		PopupWindow picker = shadowOf(app).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.btnAlbum).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File jpg = jpg(File.createTempFile("album", ".jpg"));
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		// The wait ends when the grid holds the tile plus one photo whose picture id is set. That
		// id must equal the one the server stored.
		TestSupport.idleUntil(() -> grid().getChildCount() == 2 && ((MyPhotoEntity) grid().getAdapter().getItem(1)).getPicture().getId() != null);
		JsonArray pictures = serverPictures();
		assertEquals(1, pictures.size());
		String id = pictures.get(0).getAsJsonObject().get("id").getAsString();
		assertEquals(id, ((MyPhotoEntity) grid().getAdapter().getItem(1)).getPicture().getId());

		// Tapping the photo's image opens BigPicActivity marked as one's own, which offers
		// deletion on long press.
		grid().getChildAt(1).findViewById(R.id.ivPic).performClick();
		Intent big = shadowOf(home).getNextStartedActivity();
		assertEquals(BigPicActivity.class.getName(), big.getComponent().getClassName());
		assertTrue(big.getBooleanExtra(BigPicActivity.KEY_ISMYSELF, false));
		BigPicActivity bigPic = Robolectric.buildActivity(BigPicActivity.class, big).setup().get();
		TestSupport.idleUntil(() -> bigPic.findViewById(R.id.ivMain) != null);
		bigPic.findViewById(R.id.ivMain).performLongClick();
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(app.getString(R.string.delete_picture), ((TextView) menu.findViewById(R.id.btnFirst)).getText().toString());
		menu.findViewById(R.id.btnFirst).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The confirm dialog's negative button performs the delete. The big picture then closes,
		// the server holds no picture, and the grid shrinks back to the add tile.
		TestSupport.idleUntil(bigPic::isFinishing);
		assertEquals(0, serverPictures().size());
		TestSupport.idleUntil(() -> grid().getChildCount() == 1);
	}

	@Test
	public void addsANinthPhotoFromTheCameraThenRefusesATenth() throws Exception {
		// Eight pictures on the server, each URL made distinct by a query suffix, so one more
		// photo makes nine.
		for (int i = 0; i < 8; i++) {
			me.post("user/addPictrue", "images", me.registration().getUser().getHeadImgURL() + "?" + i);
		}
		openTab();
		grid().getChildAt(0).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnCamera).performClick();
		Intent camera = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The JPEG is written where the camera intent's EXTRA_OUTPUT points, and the result comes
		// back with a null intent; the app must read the picture from that Uri.
		jpg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		// Ten children: the add tile plus nine photos, the last of them with its server id.
		TestSupport.idleUntil(() -> grid().getChildCount() == 10 && ((MyPhotoEntity) grid().getAdapter().getItem(9)).getPicture().getId() != null);
		assertEquals(9, serverPictures().size());

		// With nine photos, a tap on the add tile only toasts that the photos are full. The latest
		// popup is still the earlier one, so no picker opened.
		PopupWindow before = shadowOf(app).getLatestPopupWindow();
		grid().getChildAt(0).performClick();
		assertEquals(app.getString(R.string.profile_image_full), ShadowToast.getTextOfLatestToast());
		assertEquals(before, shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void keepsTheLocalHeaderWhenTheServerRefusesAndShowsNoActivities() throws Exception {
		// A registration with a replaced token, saved as the app's own, makes the server refuse.
		// The tab then toasts net_error and keeps profile null, while its header shows the locally
		// saved nick and the signature hint.
		HDCheckRegSms stale = me.registration();
		ReflectionHelpers.setField(stale, "token", "stale");
		stale.getUser().setNickName("本地");
		CommonMethod.saveRegData(stale, app);
		openHome();
		TestSupport.idleUntil(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		profile = (ProfileFragment) home.getSupportFragmentManager().findFragmentByTag("self");
		assertNull(profile.getProfile());
		assertEquals("本地", text(R.id.tvNickName));
		assertEquals(app.getString(R.string.modify_sign_hint), text(R.id.tvSign));

		ListView list = (ListView) find(R.id.lvMain);
		// Rows 0 and 1 sit above the activity list, so row 2 is its first entry. It stays a
		// loading view until the empty page arrives, then becomes the no-activity text.
		list.findViewById(R.id.rbActive).performClick();
		// the row under the tabs: loading until the server's empty page, then the empty text
		TestSupport.idleUntil(() -> list.getAdapter().getView(2, null, list) instanceof TextView);
		assertEquals(app.getString(R.string.no_active), ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
	}

	@Test
	public void pagesOnesFliesAndOpensTheEvent() throws Exception {
		// Twelve flies, more than the ten the first page brings, so a second page is needed.
		for (int i = 0; i < 12; i++) {
			me.post("flyin/fly", "meetin", 101, "pic", 0, "msg", "m" + i, "lat", 1, "lng", 2);
		}
		openTab();
		ListView list = (ListView) find(R.id.lvMain);
		// to the activities, back and there again before the first page arrives
		list.findViewById(R.id.rbActive).performClick();
		list.findViewById(R.id.rbPhoto).performClick();
		list.findViewById(R.id.rbActive).performClick();
		TestSupport.idleUntil(() -> pagesInFlight() == 0);
		// Two rows above the list, the first page of ten flies, and the footer.
		assertEquals(1 + 1 + 10 + 1, list.getAdapter().getCount());
		list.setSelection(list.getAdapter().getCount() - 1);
		TestSupport.idleUntil(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		// the end is reached again while the next page is on its way
		profile.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
		profile.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.idleUntil(() -> pagesInFlight() == 0);
		assertEquals(1 + 1 + 12 + 1, list.getAdapter().getCount());
		View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.GONE, footer.findViewById(R.id.llLoading).getVisibility());

		// Position 2 is the first fly; the tap starts that event's detail screen and no other
		// screen.
		list.performItemClick(null, 2, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(EventDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void savesAnothersPhotoToTheAlbum() throws Exception {
		// Another user's pictures from the server, each wrapped as a type 1 photo entity for the
		// big-picture pager.
		JsonArray pics = me.post("user/profile/10001").getAsJsonObject().getAsJsonArray("jsonUserImage");
		ArrayList<MyPhotoEntity> list = new ArrayList<MyPhotoEntity>();
		for (int i = 0; i < pics.size(); i++) {
			list.add(new Gson().fromJson("{type:1,picture:" + pics.get(i) + "}", MyPhotoEntity.class));
		}
		Intent intent = new Intent(app, BigPicActivity.class).putParcelableArrayListExtra(BigPicActivity.KEY_LIST_PHOTO, list)
				.putExtra(BigPicActivity.KEY_POSITION, 1).putExtra(BigPicActivity.KEY_ISMYSELF, false);
		BigPicActivity bigPic = Robolectric.buildActivity(BigPicActivity.class, intent).setup().get();
		// The tag names the pager's page at position 1, the one the screen was opened at.
		Fragment page = bigPic.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		TestSupport.idleUntil(() -> page.getView().findViewById(R.id.pbLoading).getVisibility() == View.GONE);
		// Files are counted before saving, so that exactly one new file in the album folder can be
		// checked.
		File[] before = new File(PicManager.PIC_DIR_PATH).listFiles();

		page.getView().findViewById(R.id.ivMain).performLongClick();
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(app.getString(R.string.saveToAlbum), ((TextView) menu.findViewById(R.id.btnFirst)).getText().toString());
		menu.findViewById(R.id.btnFirst).performClick();
		assertEquals(before.length + 1, new File(PicManager.PIC_DIR_PATH).listFiles().length);
		assertEquals("文件已经保存到" + PicManager.PIC_DIR_PATH, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addsAFileProvidersPictureAndReportsAServerError() throws Exception {
		openTab();
		// The first pick goes through the content Uri, and its picture must keep its 600-pixel
		// width on the server.
		pick(home, grid().getChildAt(0), providerUri(jpg(File.createTempFile("album", ".jpg"))));
		TestSupport.idleUntil(() -> grid().getChildCount() == 2 && ((MyPhotoEntity) grid().getAdapter().getItem(1)).getPicture().getId() != null);
		assertEquals(600, width(serverPictures().get(0).getAsJsonObject().get("url").getAsString()));

		// A second pick, by file Uri, shows the progress dialog. Its upload is answered with
		// status 500 through the fragment's uploadId, which must bring the failure toast and close
		// the dialog.
		pick(home, grid().getChildAt(0), Uri.fromFile(jpg(File.createTempFile("album", ".jpg"))));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.uploadAnswered(ReflectionHelpers.getField(profile, "uploadId"), 500, "");
		TestSupport.idleUntil(() -> app.getString(R.string.upload_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aProfileRequestFailingAfterTheScreenClosedIsOnlyReported() throws Exception {
		// The request must fail after the screen is gone, and its failure may do no more than
		// toast.
		me.saveAsAppUser();
		String rest = UrlManager.getRestServerAddress();
		boolean[] answered = {false};
		RequestQueue.RequestFinishedListener<Object> done = r -> answered[0] |= r.getUrl().endsWith("user/profile/10001");
		MeetInApplication.getRequestQueue().addRequestFinishedListener(done);
		// Points requests at a closed local port so the profile request fails; the finally block
		// restores the address and the listener for later tests.
		UrlManager.setRestServerAddress("http://127.0.0.1:1"); // nothing listens there
		try {
			MUser other = new Gson().fromJson("{id:10001}", MUser.class);
			ActivityController<OtherProfileActivity_> screen = Robolectric.buildActivity(OtherProfileActivity_.class,
					OtherProfileActivity_.intent(app).mUser(other).get()).create().start();
			// Runs the pending fragment transactions so the profile request is sent before the
			// screen stops and is destroyed.
			screen.get().getSupportFragmentManager().executePendingTransactions();
			screen.stop().destroy();
			TestSupport.idleUntil(() -> answered[0]);
		} finally {
			UrlManager.setRestServerAddress(rest);
			MeetInApplication.getRequestQueue().removeRequestFinishedListener(done);
		}
		assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myProfileAddsAPhotoUploadedWhileAwayAndReportsAServerError() throws Exception {
		me.saveAsAppUser();
		ActivityController<MyProfileActivity_> screen = Robolectric.buildActivity(MyProfileActivity_.class,
				MyProfileActivity_.intent(app).mUser(me.registration().getUser()).get()).setup();
		MyProfileActivity mine = screen.get();
		GridView photos = (GridView) mine.findViewById(R.id.gvPicture);
		// Waits for loading to end and for the grid to hold only its add tile.
		TestSupport.idleUntil(() -> mine.findViewById(R.id.pbLoading).getVisibility() == View.GONE && photos.getChildCount() == 1);
		pick(mine, photos.getChildAt(0), providerUri(jpg(File.createTempFile("album", ".jpg"))));
		// the user leaves while it uploads
		screen.pause().stop();
		TestSupport.idleUntil(() -> photos.getAdapter().getCount() == 2 && ((MyPhotoEntity) photos.getAdapter().getItem(1)).getPicture().getId() != null);
		assertEquals(600, width(serverPictures().get(0).getAsJsonObject().get("url").getAsString()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Back on screen, the grid lays out both children. A second upload answered with 500 then
		// reports failure and closes the dialog.
		screen.restart().resume();
		TestSupport.idleUntil(() -> photos.getChildCount() == 2);
		pick(mine, photos.getChildAt(0), Uri.fromFile(jpg(File.createTempFile("album", ".jpg"))));
		TestSupport.uploadAnswered(ReflectionHelpers.getField(mine, "uploadId"), 500, "");
		TestSupport.idleUntil(() -> app.getString(R.string.upload_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		screen.pause().stop().destroy();
	}
}
