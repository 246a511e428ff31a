/*
 * Tests the one-to-one chat screen against the stub server, with the other side played by a
 * TestUser that can say things to the app and hear what it sends. Before each test, matched signs
 * in a fresh user, connects the app's TCP link through online, matches with a second user over
 * event 101 and waits for the session to be stored; open then starts SingleChatActivity with that
 * session and the first_time flag. Assertions read the chat adapter's items and MessageModels, the
 * laid-out rows, toasts and started intents, and what the other user receives. tearDown
 * disconnects the link, closes the other user and ends the activity's lifecycle if one was opened.
 */
package com.zenbetra.meetin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.eventslayout.detail.EventDetailActivity_;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.tcp.TCPConnectionManager;
import com.zenbetra.meetin.tcp.model.TDResAuth;
import com.zenbetra.meetin.utils.CommonMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import pl.droidsonroids.gif.GifDrawable;

/** The chat with a matched user, who talks from another phone (a TestUser) over the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatActivityTest {
	/**
	 * Robolectric's application, used to build intents, reach files and inspect popups and toasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final AtomicInteger auths = new AtomicInteger();
	/**
	 * The app's own connection manager. online connects it, and tests disconnect it to force
	 * failures.
	 */
	private TCPConnectionManager link;
	private TestUser me;
	private TestUser other;
	private String sessionId;
	/**
	 * Null until open runs, so tearDown only ends the lifecycle of a chat that was actually
	 * opened.
	 */
	private ActivityController<SingleChatActivity_> controller;
	/**
	 * Replaced when the activity is recreated, so helpers always read the current instance.
	 */
	private SingleChatActivity chat;

	/**
	 * Bodies of every message list that reaches the bus, for any session. It shows that a message
	 * was delivered even when this chat does not display it.
	 */
	private final List<String> arrived = new ArrayList<String>();

	public void onEventMainThread(TDResAuth auth) {
		auths.incrementAndGet();
	}

	/** What the message center hands on, as SingleChatActivity gets it. */
	public void onEventMainThread(List<MessageModel> messages) {
		// Runs for each delivered list, and collects the bodies in order.
		for (MessageModel m : messages) {
			arrived.add(m.getBody());
		}
	}

	/** Signed in as a new user, online as HomeActivity leaves it, and matched with another new user over event 101. */
	@Before
	public void matched() throws Exception {
		TestSupport.freshApp();
		// Registered before online so the sign-in answer it waits for is counted.
		MeetInApplication.getEventBus().register(this);
		TestSupport.setLocation(39.9, 116.4);
		me = TestUser.weixin("我").saveAsAppUser();
		link = MeetInApplication.getTcpConnectionManager();
		online();
		other = TestUser.weixin("小北").connect();
		me.matchWith(other, 101);
		// Derived from the other user's uid, the same way the session list derives it.
		sessionId = CommonMethod.getSessionId(other.uid);
		// The match is stored asynchronously, and open reads the session from the database, so it
		// must be there first.
		TestSupport.idleUntil(() -> DataBaseManager.getSession(sessionId) != null);
	}

	@After
	public void tearDown() throws Exception {
		link.disconnect();
		other.close();
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Connects the app as HomeActivity does and waits until its sign-in and sync are through. */
	private void online() {
		// Taking the count first makes a reconnect wait for a new sign-in answer rather than an
		// earlier one.
		int before = auths.get();
		link.connect();
		// Waiting for event 101 too makes sure the sync after sign-in has stored the event that
		// the chat's menu and tips need.
		TestSupport.idleUntil(() -> auths.get() > before && DataBaseManager.getMeetinActivesById(101) != null);
	}

	private void open(boolean firstTime) {
		// The session is read from the database when the chat opens, so its versions reflect any
		// sync that ran before.
		Intent intent = new Intent(app, SingleChatActivity_.class).putExtra("session", DataBaseManager.getSession(sessionId))
				.putExtra("first_time", firstTime);
		// setup runs the whole start-up, so the chat's first load begins here.
		controller = Robolectric.buildActivity(SingleChatActivity_.class, intent).setup();
		chat = controller.get();
	}

	private MessageModel last() {
		// Assumes a non-empty adapter; with no items the index would be -1.
		ChatItemEntity item = chat.getAdapter().getItem(chat.getAdapter().getCount() - 1);
		return (MessageModel) item.getData();
	}

	/** The row that the list shows for this adapter position. */
	private View row(int position) {
		ListView list = chat.getPullToRefreshListView().getRefreshableView();
		// The pull-to-refresh list has header views, so adapter positions are shifted by their
		// count.
		int at = position + list.getHeaderViewsCount();
		// Waits until that position is laid out, because getChildAt only covers visible rows and
		// counts from the first visible one.
		TestSupport.idleUntil(() -> list.getFirstVisiblePosition() <= at && at <= list.getLastVisiblePosition());
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	private void tapFace(int position) {
		// The face grid exists only after the face panel or a tab in it has been built.
		TestSupport.idleUntil(() -> chat.findViewById(R.id.faceGridView) != null);
		AdapterView<?> grid = (AdapterView<?>) chat.findViewById(R.id.faceGridView);
		// The grid itself is passed as the clicked view; the handler only needs the position.
		grid.performItemClick(grid, position, position);
	}

	@Test
	public void facesFromThePanelGoOutAndAreAcked() throws Exception {
		open(false);
		EditText input = (EditText) chat.findViewById(R.id.inputEditText);
		input.setText("hi");
		// The cursor goes to the end so that faces are inserted after "hi".
		input.setSelection(2);
		chat.findViewById(R.id.faceButton).performClick();
		tapFace(0);
		tapFace(5);
		tapFace(20); // the delete cell after the page's 20 faces
		chat.findViewById(R.id.sendMessage).performClick();

		// Sending should clear the input at once.
		assertEquals("", input.getText().toString());
		// Status 1 marks a message the server acknowledged. Elsewhere 0 means it is pending and -1
		// means it failed.
		TestSupport.idleUntil(() -> chat.getAdapter().getCount() == 1 && last().getStatus() == 1);
		JsonObject heard = other.hear();
		// Face 5 was removed by the delete cell, so the body holds "hi" and only the code of face
		// 0.
		assertEquals("hi\\::a0]", heard.get("body").getAsString());
		assertEquals(0, heard.get("type").getAsInt());

		((FragmentTabHost) chat.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		tapFace(3);
		TestSupport.idleUntil(() -> chat.getAdapter().getCount() == 2 && last().getStatus() == 1);
		heard = other.hear();
		assertEquals("b3", heard.get("body").getAsString());
		// Type 4 goes over the wire for a large face, while the adapter gives its row type 6.
		assertEquals(4, heard.get("type").getAsInt());
		assertEquals(6, chat.getAdapter().getItem(1).getType());
	}

	/** Picks a picture with the image button's popup; the picker or camera answers with a small JPEG. */
	private void sendPicture(int button) throws Exception {
		Intent asked = pickPicture(button);
		Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is given an output URI and answers with no data, while the album answers with
		// the file's URI as data. This mirrors how pickPicture wrote the file.
		File photo = output != null ? new File(output.getPath()) : new File(app.getFilesDir(), "photo.jpg");
		shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, output != null ? null : new Intent().setData(Uri.fromFile(photo)));
	}

	/** The picker or camera asked for, with the small JPEG it will answer already in place. */
	private Intent pickPicture(int button) throws Exception {
		chat.findViewById(R.id.loadImage).performClick();
		// The image button opens a popup, and the chosen button in it starts the album or the
		// camera.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		Intent asked = shadowOf(chat).getNextStartedActivity();
		Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = output != null ? new File(output.getPath()) : new File(app.getFilesDir(), "photo.jpg");
		// The camera's output folder may not exist under Robolectric.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 64 by 48 image, so a later check on width 64 proves that this very file was used.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return asked;
	}

	@Test
	public void aPictureFromTheAlbumOrTheCameraIsUploadedThenSentAsItsUrl() throws Exception {
		open(false);
		for (int button : new int[] {R.id.btnAlbum, R.id.btnCamera}) {
			// The count is taken before each send, so the new row is found at index n on both
			// passes.
			int n = chat.getAdapter().getCount();
			sendPicture(button);
			// The picture row, with adapter type 4, appears as soon as the result arrives, before
			// any upload.
			assertEquals(4, chat.getAdapter().getItem(n).getType());
			// The body changes from the local picture to the uploaded URL, and only then is the
			// message sent and acknowledged.
			TestSupport.idleUntil(() -> last().getBody().startsWith("http") && last().getStatus() == 1);
			JsonObject heard = other.hear();
			// Pictures travel as type 1, with the upload URL as the body.
			assertEquals(1, heard.get("type").getAsInt());
			assertEquals(last().getBody(), heard.get("body").getAsString());
			assertTrue(last().getBody(), last().getBody().contains("/upload/message/"));
		}
	}

	@Test
	public void aMessageThatFailedCanBeResent() throws Exception {
		open(false);
		// With the link down, the send fails and the message is marked -1.
		link.disconnect();
		EditText input = (EditText) chat.findViewById(R.id.inputEditText);
		input.setText("再试一次");
		chat.findViewById(R.id.sendMessage).performClick();
		TestSupport.idleUntil(() -> last().getStatus() == -1);
		// Only one message exists, so position 0 is the failed one.
		View resend = row(0).findViewById(R.id.reSendButton);
		assertEquals(View.VISIBLE, resend.getVisibility());

		online();
		resend.performClick();
		// A resend marks the message pending right away, before the server answers.
		assertEquals(0, last().getStatus());
		TestSupport.idleUntil(() -> last().getStatus() == 1);
		assertEquals(View.GONE, row(0).findViewById(R.id.reSendButton).getVisibility());
		assertEquals("再试一次", other.hear().get("body").getAsString());
		// The resend reuses the existing message instead of adding a second one.
		assertEquals(1, chat.getAdapter().getCount());
	}

	@Test
	public void aMessageTheServerRefusesIsMarkedFailedWithItsReason() throws Exception {
		open(false);
		// The other user blocks this one through the HTTP endpoint, so the server refuses the next
		// message.
		other.post("flyin/block", "uid", me.uid);
		((EditText) chat.findViewById(R.id.inputEditText)).setText("还在吗");
		chat.findViewById(R.id.sendMessage).performClick();
		TestSupport.idleUntil(() -> last().getStatus() == -1);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.reSendButton).getVisibility());
		// The toast shows the text that comes with the refusal.
		assertEquals("对方还不是你的好友", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theOthersMessagesArriveAndShowButNotThoseOfAThird() throws Exception {
		TestUser third = TestUser.weixin("小西").connect();
		// A second match, over event 102, gives the app another session whose messages must stay
		// out of this chat.
		me.matchWith(third, 102);
		open(false);
		third.say(me.uid, 0, "我是小西");
		// The third user's message is awaited on the bus first, so it has certainly been delivered
		// and dropped before the count is checked.
		TestSupport.idleUntil(() -> arrived.contains("我是小西"));
		other.say(me.uid, 0, "在吗");
		TestSupport.idleUntil(() -> arrived.contains("在吗"));
		third.close();
		assertEquals(1, chat.getAdapter().getCount());
		// Type 0 text becomes adapter row type 0.
		assertEquals(0, chat.getAdapter().getItem(0).getType());
		assertEquals("在吗", ((TextView) row(0).findViewById(R.id.messageView)).getText().toString());
	}

	@Test
	public void aLargeFaceTheAppLacksIsFetchedFromTheEmojiAddress() throws Exception {
		open(false);
		// b99 is not among the app's own faces, so the row must download it.
		other.say(me.uid, 4, "b99");
		TestSupport.idleUntil(() -> chat.getAdapter().getCount() == 1);
		View face = row(0).findViewById(R.id.largeFaceImage);
		assertEquals(View.VISIBLE, face.getVisibility());
		// The background becomes a GifDrawable only once the download has been decoded.
		TestSupport.idleUntil(() -> face.getBackground() instanceof GifDrawable);
	}

	@Test
	public void pullingDownLoadsOlderMessagesFromTheDatabaseThenFromTheServer() throws Exception {
		// 25 messages while the app is offline; the sync on coming back brings the last 20
		link.disconnect();
		for (int i = 1; i <= 25; i++) {
			other.say(me.uid, 0, String.valueOf(i));
			Thread.sleep(2); // one server time for each message: history pages by time
		}
		online();
		// Version 25 means the sync after reconnecting has covered all 25 messages.
		TestSupport.idleUntil(() -> DataBaseManager.getSession(sessionId).getVersion() == 25);
		open(false);
		// The first page holds 10 messages, the newest ones, so the oldest shown is 25 - 10 + 1 =
		// 16.
		TestSupport.idleUntil(() -> chat.getAdapter().getCount() == 10);
		assertEquals("16", ((MessageModel) chat.getAdapter().getItem(0).getData()).getBody());

		// The second page comes from the database, which holds the 20 synced messages, so the
		// oldest is now 25 - 20 + 1 = 6.
		chat.onRefresh(chat.getPullToRefreshListView());
		TestSupport.idleUntil(() -> chat.getAdapter().getCount() == 20);
		assertEquals("6", ((MessageModel) chat.getAdapter().getItem(0).getData()).getBody());

		// The database has nothing older, so this page is fetched from the server, and message 5
		// must come first.
		chat.onRefresh(chat.getPullToRefreshListView());
		TestSupport.idleUntil(() -> chat.getAdapter().getCount() > 20);
		assertEquals("5", ((MessageModel) chat.getAdapter().getItem(0).getData()).getBody());
	}

	@Test
	public void moreOpensTheEventDetail() {
		open(false);
		View more = chat.findViewById(R.id.btnTitleRightFirst);
		// The more button is shown only after the chat has loaded its event.
		TestSupport.idleUntil(() -> more.getVisibility() == View.VISIBLE);
		more.performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.eventDetail).performClick();
		Intent detail = shadowOf(chat).getNextStartedActivity();
		assertEquals(EventDetailActivity_.class.getName(), detail.getComponent().getClassName());
		// The event detail gets event 101 and the session's creation time.
		assertEquals(101, ((MeetinActivesModel) detail.getParcelableExtra("model")).getId());
		assertEquals(DataBaseManager.getSession(sessionId).getCreateTime(), detail.getLongExtra("time", 0));
	}

	@Test
	public void aFirstChatSendsTheEventsTips() throws Exception {
		open(true);
		// A first chat sends one message by itself, the event's tips, and waits for the
		// acknowledgement.
		TestSupport.idleUntil(() -> chat.getAdapter().getCount() == 1 && last().getStatus() == 1);
		assertEquals(DataBaseManager.getMeetinActivesById(101).getTips(), other.hear().get("body").getAsString());
	}

	/** A recreation (a rotation, say) while the camera is out, the faces shown and the first words sent. */
	@Test
	public void aRecreatedChatKeepsItsFacesAndCameraShotAndSendsNoSecondFirstWords() throws Exception {
		open(true);
		TestSupport.idleUntil(() -> chat.getAdapter().getCount() == 1 && last().getStatus() == 1);
		// The tips message's id, used later to tell whether a second one was sent.
		long firstWords = last().getId();
		chat.findViewById(R.id.faceButton).performClick();
		TestSupport.idleUntil(() -> chat.findViewById(R.id.faceGridView) != null);
		// The camera is started and its file written, but the result is held back until after the
		// recreation.
		pickPicture(R.id.btnCamera);

		chat = controller.recreate().get();
		View more = chat.findViewById(R.id.btnTitleRightFirst);
		// The new instance must have loaded its event and messages before the checks run.
		TestSupport.idleUntil(() -> more.getVisibility() == View.VISIBLE && chat.getAdapter().getCount() > 0);
		// The last message is still the tips message, so the recreated chat did not send them
		// again.
		assertEquals(firstWords, last().getId());
		// The camera result carries no data, so the new instance must still know where the shot
		// was saved.
		chat.onActivityResult(PicManager.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null);
		TestSupport.idleUntil(() -> last().getType() == 1 && last().getStatus() == 1);
		assertEquals(2, chat.getAdapter().getCount());
		assertEquals(64, last().getBitmap().getWidth()); // the camera's shot
	}

	/** The upload service reports every upload, also those of other screens. */
	@Test
	public void uploadsThisChatDidNotStartAreIgnored() throws Exception {
		open(false);
		// One successful and one failed upload tagged for another screen must add nothing to this
		// chat and change none of its messages.
		for (String answer : new String[] {"{\"code\":0,\"data\":{\"imgURL\":\"http://pic/x.jpg\"}}", "{\"code\":1}"}) {
			TestSupport.uploadAnswered("elsewhere", 200, answer);
		}
		sendPicture(R.id.btnAlbum);
		TestSupport.idleUntil(() -> last().getBody().startsWith("http") && last().getStatus() == 1);
		// Only this chat's own picture is in the adapter.
		assertEquals(1, chat.getAdapter().getCount());
	}

	@Test
	public void anAlbumPictureWithNoFileIsReportedAndNotSent() {
		open(false);
		// A content URI with no file behind it under Robolectric, so the chat cannot upload it.
		chat.onActivityResult(PicManager.REQUEST_CODE_ALBUM, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(app.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, chat.getAdapter().getCount());
	}

	private MessageModel largeFace(long time, String body) {
		// Id and time are the same value. The message goes from this user to the other, so it is
		// outgoing until the direction is changed.
		MessageModel face = new MessageModel();
		face.setId(time);
		face.setCreateTime(time);
		face.setFrom(me.uid);
		face.setTo(other.uid);
		face.setType(4);
		face.setBody(body);
		return face;
	}

	/** A row or cell that the list or the face grid reuses for another item. */
	@Test
	public void reusedRowsAndFaceCellsShowTheirOwnPicture() throws Exception {
		open(false);
		chat.findViewById(R.id.faceButton).performClick();
		TestSupport.idleUntil(() -> chat.findViewById(R.id.faceGridView) != null);
		ViewGroup grid = (ViewGroup) chat.findViewById(R.id.faceGridView);
		Adapter cells = ((AdapterView<?>) grid).getAdapter();
		// A cell is built for face 0 and then rebound to cell 20, the delete cell.
		View cell = cells.getView(0, null, grid);
		// Constant states are compared because a fresh drawable for the same resource is a
		// different object that shares its state.
		Drawable.ConstantState delete = ((ImageView) cells.getView(20, null, grid).findViewById(R.id.faceImage)).getDrawable().getConstantState();
		cells.getView(20, cell, grid);
		assertEquals(delete, ((ImageView) cell.findViewById(R.id.faceImage)).getDrawable().getConstantState());

		// A separate adapter over the same session, so the rows can be bound without going through
		// the chat's list.
		SingleChatAdapter rows = new SingleChatAdapter(chat, DataBaseManager.getSession(sessionId));
		rows.addSingleChatMessage(largeFace(1000, "b3"));
		rows.addSingleChatMessage(largeFace(2000, "b99")); // not among the app's faces
		MessageModel received = largeFace(3000, "b3"), receivedLacking = largeFace(4000, "b99");
		// These two are flipped to received, so both the incoming and the outgoing row layouts get
		// tested.
		for (MessageModel face : new MessageModel[] { received, receivedLacking }) {
			face.setFrom(other.uid);
			face.setTo(me.uid);
		}
		rows.addSingleChatMessage(received);
		rows.addSingleChatMessage(receivedLacking);
		View receivedRow = rows.getView(2, null, grid);
		// A received b3 row reused for b99 must drop the b3 picture while the missing face
		// downloads.
		rows.getView(3, receivedRow, grid);
		assertNull(receivedRow.findViewById(R.id.largeFaceImage).getBackground()); // until the download ends
		View row = rows.getView(0, null, grid);
		View image = row.findViewById(R.id.largeFaceImage);
		Drawable b3 = image.getBackground();
		// An outgoing row reused for b99 must clear b3 at once and then show the downloaded face.
		rows.getView(1, row, grid);
		assertNull(image.getBackground());
		TestSupport.idleUntil(() -> image.getBackground() instanceof GifDrawable);
	}
}
