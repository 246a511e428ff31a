/*
 * Drives the friend profile screen against the stub server. Each test resets the app, signs one
 * user in, forms friends on the server and syncs the local friends table. It then reaches the
 * profile through the friends screen the way a tap would. open builds FriendsActivity, clicks a
 * row, builds OtherProfileActivity from the intent that click started, and waits until its
 * ProfileFragment holds a profile. The tests then use that activity's views and check the screen,
 * the local database and the server's log.
 */
package com.zenbetra.meetin.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.chat.SingleChatActivity_;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.friends.FriendsActivity;
import com.zenbetra.meetin.friends.FriendsActivity_;
import com.zenbetra.meetin.me.ProfileAdapter;
import com.zenbetra.meetin.me.ProfileFragment;
import com.zenbetra.meetin.utils.CommonMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A friend's profile, opened from the friends list of a new user of the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OtherProfileActivityTest {
	/**
	 * The signed-in side; saveAsAppUser makes its login the one the app runs with.
	 */
	private TestUser me;
	/**
	 * Created on the server only and never saved as the app user, so it shows up in the app only
	 * as a friend once matched.
	 */
	private TestUser friend;
	/**
	 * Replaced on every call to open, so after a second open it refers to the newest profile
	 * screen.
	 */
	private OtherProfileActivity activity;

	@Before
	public void signIn() throws Exception {
		TestSupport.freshApp();
		TestSupport.setLocation(39.9, 116.4);
		me = TestUser.weixin("我").saveAsAppUser();
		friend = TestUser.weixin("小北");
	}

	@After
	public void tearDown() {
		// Drops the IM link the screens opened, so it does not outlive the test into the next
		// fresh app.
		MeetInApplication.getTcpConnectionManager().disconnect();
	}

	/** Taps this row of the friends list (0 the flying boy) and opens the profile it starts, once loaded. */
	private ProfileFragment open(int row) {
		// The friends list fills asynchronously, hence the wait for its adapter before the click.
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity_.class).setup().get();
		TestSupport.idleUntil(() -> friends.getAdapter() != null);
		((ListView) friends.findViewById(R.id.lvMain)).performItemClick(null, row, 0);
		// The profile screen is built from the very intent the row click started, so it reads the
		// extras the friends screen put in.
		activity = Robolectric.buildActivity(OtherProfileActivity_.class, shadowOf(friends).getNextStartedActivity()).setup().get();
		ProfileFragment fragment = (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.llContainer);
		// The fragment loads the profile after setup; its views, such as the signature, are filled
		// only once getProfile is non-null.
		TestSupport.idleUntil(() -> fragment.getProfile() != null);
		return fragment;
	}

	@Test
	public void showsTheHeaderThePhotosAndTheActivitiesPageByPage() throws Exception {
		// schoolID 1 is what the college line later shows as the asserted name.
		friend.post("user/editProfile", "signature", "爱爬山", "schoolID", 1);
		friend.post("user/addPictrue", "images", "http://127.0.0.1/a.jpg");
		friend.post("user/addPictrue", "images", "http://127.0.0.1/b.jpg");
		// Eleven flies, the first with 102 and the rest with 101, so exactly one activity differs.
		// The first page brings the adapter to 11 and the scroll brings it to 12, and that
		// first-posted fly is the one found at position 11.
		for (int i = 0; i < 11; i++) {
			friend.post("flyin/fly", "meetin", i == 0 ? 102 : 101, "lat", "39.9", "lng", "116.4");
		}
		me.matchWith(friend, 101);
		// Two rows are expected, the flying boy at row 0 and the matched friend at row 1, which is
		// why open(1) is used.
		TestSupport.syncFriends(2);
		ProfileFragment fragment = open(1);
		assertEquals("小北", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("爱爬山", ((TextView) fragment.getView().findViewById(R.id.tvSign)).getText().toString());
		assertEquals("北京大学", ((TextView) fragment.getView().findViewById(R.id.tvCollege)).getText().toString());

		ListView list = (ListView) fragment.getView().findViewById(R.id.lvMain);
		ProfileAdapter adapter = (ProfileAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Before the tab switch, position 1 of the wrapped adapter is the photo row; its grid
		// holds one cell per posted picture.
		GridView photos = (GridView) adapter.getView(1, null, list).findViewById(R.id.gvPicture);
		assertEquals(2, photos.getAdapter().getCount());

		list.findViewById(R.id.rbActive).performClick();
		TestSupport.idleUntil(() -> adapter.getCount() == 11);
		assertEquals("周末爬山", adapter.getItem(1).getmEvent().getTitle());
		// scrolled to the end, the list settles: the next page comes
		list.setSelection(list.getCount() - 1);
		TestSupport.idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The next page is requested only when the list is idle with its last row on screen. So
		// the test first waits for the selection to lay out, then reports the idle state itself.
		fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.idleUntil(() -> adapter.getCount() == 12);
		assertEquals("羽毛球", adapter.getItem(11).getmEvent().getTitle());
	}

	@Test
	public void chatOpensANewSessionThatAReportThenRemovesWithTheFriend() throws Exception {
		me.matchWith(friend, 101);
		TestSupport.syncFriends(2);
		// Computed before any chat exists, so the assertions below show the session is created
		// under this id.
		String session = CommonMethod.getSessionId(friend.uid);
		open(1);
		activity.findViewById(R.id.ibEdit).performClick();
		// Tapping chat both starts the chat screen and finishes the profile, so the intent is read
		// only after the finish.
		TestSupport.idleUntil(activity::isFinishing);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(SingleChatActivity_.class.getName(), chat.getComponent().getClassName());
		assertEquals(session, ((SessionModel) chat.getParcelableExtra("session")).getSessionId());
		assertEquals("小北", DataBaseManager.getSession(session).getTitle());

		// A second profile screen for the report; the activity field now points at it.
		open(1);
		activity.findViewById(R.id.btnTitleRightFirst).performClick();
		// The report button opens a popup whose first button sends the report. The friend row's
		// removal from the database is the sign that the server answered.
		shadowOf(MeetInApplication.getContext()).getLatestPopupWindow().getContentView().findViewById(R.id.btnFirst).performClick();
		TestSupport.idleUntil(() -> DataBaseManager.getFriendsModel(friend.uid) == null);
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.reportSuccess), ShadowToast.getTextOfLatestToast());
		assertNull(DataBaseManager.getSession(session));
		assertTrue(TestSupport.server().log().contains("REPORT " + me.uid + " " + friend.uid));
	}

	@Test
	public void theFlyingBoyCanBeChattedWithButNotReportedOrBlocked() {
		// Only one row is synced here, so row 0 is the only row there is.
		TestSupport.syncFriends(1);
		open(0);
		assertEquals(FriendsModel.FLYING_BOY_ID, activity.getFriendsModel().getId());
		assertEquals(View.GONE, activity.findViewById(R.id.btnTitleRightFirst).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ibEdit).getVisibility());
	}
}
