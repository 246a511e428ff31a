/*
 * Makes friends on the stub server by matching the signed-in weixin user with new users, syncs
 * them over the IM link, and opens the friends list. Helpers read the adapter's nick names and
 * group letters, touch the letter bar, and tap rows. ListView positions count the flying boy
 * header when it is present; adapter rows never do. The tests cover pinyin order and grouping,
 * search, letter jumps, opening profiles, blocking from a profile, and the list without the flying
 * boy.
 */
package com.zenbetra.meetin.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.TestUser;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.profile.OtherProfileActivity;
import com.zenbetra.meetin.profile.OtherProfileActivity_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The friends list, filled by the IM link's sync for a new user with matches made on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {
	private TestUser me;
	private FriendsActivity activity;
	private ListView list;

	@Before
	public void signIn() throws Exception {
		TestSupport.freshApp();
		TestSupport.setLocation(39.9, 116.4);
		me = TestUser.weixin("我").saveAsAppUser();
	}

	@After
	public void tearDown() {
		// Closes the IM link the sync opened so no connection is left for the next test.
		MeetInApplication.getTcpConnectionManager().disconnect();
	}

	/** Matches me with new users of these nick names, syncs them over the IM link and opens the list. */
	private List<TestUser> open(String... nicks) throws Exception {
		List<TestUser> friends = match(nicks);
		show();
		return friends;
	}

	private List<TestUser> match(String... nicks) throws Exception {
		List<TestUser> friends = new ArrayList<TestUser>();
		for (String nick : nicks) {
			friends.add(TestUser.weixin(nick));
			// Each new user is matched with me over event 101.
			me.matchWith(friends.get(friends.size() - 1), 101);
		}
		// The wait expects the matches plus one more friend, the flying boy, whom the third test
		// deletes after the sync.
		TestSupport.syncFriends(nicks.length + 1);
		return friends;
	}

	private void show() {
		activity = Robolectric.buildActivity(FriendsActivity_.class).setup().get();
		// The adapter is set after setup returns, so the helpers wait for it before reading the
		// list.
		TestSupport.idleUntil(() -> activity.getAdapter() != null);
		list = (ListView) activity.findViewById(R.id.lvMain);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		// Reads the adapter's rows in order, with headers excluded.
		for (int i = 0; i < activity.getAdapter().getCount(); i++) {
			names.add(((FriendsModel) activity.getAdapter().getItem(i)).getNickName());
		}
		return names;
	}

	private TextView group(int row) {
		// A fresh row view, built with no recycled view, shows the group label the adapter gives
		// that row.
		return (TextView) activity.getAdapter().getView(row, null, list).findViewById(R.id.tvGroup);
	}

	private void touchLetter(int index) {
		View bar = activity.findViewById(R.id.lvLetter);
		// The bar is split into 27 equal cells, and the touch lands in the middle of cell index.
		// Index 23 lands at 23.5/27 of the height and picks X; index 1 picks B.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * (index + 0.5f) / 27, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, bar.getHeight() * (index + 0.5f) / 27, 0));
	}

	private Intent tap(int position) {
		// position counts the header, so 0 is the flying boy whenever he is shown.
		list.performItemClick(null, position, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OtherProfileActivity_.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void groupsByPinyinLetterUnderTheFlyingBoySearchesJumpsAndOpensProfiles() throws Exception {
		List<TestUser> friends = open("小北", "阿明", "Bob");
		// Sorted by the pinyin of the name: 阿明 under A, Bob under B, 小北 under X.
		assertEquals(Arrays.asList("阿明", "Bob", "小北"), names());
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("A", group(0).getText().toString());
		assertEquals("B", group(1).getText().toString());
		assertEquals("X", group(2).getText().toString());

		EditText search = (EditText) activity.findViewById(R.id.edtSearch);
		// The pinyin initials match: xb finds 小北.
		search.setText("xb");
		assertEquals(Arrays.asList("小北"), names());
		// While the list is filtered, the result's group label is hidden.
		assertEquals(View.GONE, group(0).getVisibility());
		// A holds none of the result: the letter moves nothing
		int selected = list.getSelectedItemPosition();
		touchLetter(0);
		assertEquals(selected, list.getSelectedItemPosition());
		// This query with a comma finds 阿明 and not Bob.
		search.setText("Bob,am");
		assertEquals(Arrays.asList("阿明"), names());
		search.setText("");
		assertEquals(Arrays.asList("阿明", "Bob", "小北"), names());
		assertEquals(View.VISIBLE, group(0).getVisibility());

		// list positions: 0 the flying boy, then 阿明, Bob, 小北
		touchLetter(23);
		// X jumps to 小北 at list position 3, one past its adapter row because of the header.
		assertEquals(3, list.getSelectedItemPosition());
		touchLetter(1);
		assertEquals(2, list.getSelectedItemPosition());

		// Position 3 is 小北, the first match; the profile receives both a user and the friend model
		// carrying his id.
		Intent profile = tap(3);
		assertEquals(friends.get(0).uid, ((MUser) profile.getParcelableExtra("mUser")).getId());
		assertEquals(friends.get(0).uid, ((FriendsModel) profile.getParcelableExtra("friendsModel")).getId());
		// The header opens the flying boy's profile.
		assertEquals(FriendsModel.FLYING_BOY_ID, ((MUser) tap(0).getParcelableExtra("mUser")).getId());
	}

	@Test
	public void aBlockOnAFriendsProfileReachesTheServerAndTakesHimOffTheOpenListAndItsLetters() throws Exception {
		TestUser ming = open("小北", "阿明", "Bob").get(1);
		OtherProfileActivity profile = Robolectric.buildActivity(OtherProfileActivity_.class, tap(1)).setup().get();
		// The title's right button opens a popup whose second button blocks him.
		profile.findViewById(R.id.btnTitleRightFirst).performClick();
		shadowOf(MeetInApplication.getContext()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSecond).performClick();
		// The list, still open, drops 阿明 once the block completes.
		TestSupport.idleUntil(() -> names().equals(Arrays.asList("Bob", "小北")));
		assertTrue(profile.isFinishing());
		assertNull(DataBaseManager.getFriendsModel(ming.uid));
		// The server logged the block from me against him.
		assertTrue(TestSupport.server().log().contains("BLOCK " + me.uid + " " + ming.uid));
		// list positions now: 0 the flying boy, then Bob, 小北
		touchLetter(1);
		// With 阿明 gone, B is at position 1 and X at 2.
		assertEquals(1, list.getSelectedItemPosition());
		touchLetter(23);
		assertEquals(2, list.getSelectedItemPosition());
	}

	@Test
	public void withoutTheFlyingBoyATapOpensTheFriendTapped() throws Exception {
		List<TestUser> friends = match("小北", "阿明");
		// Deleted after the sync and before the list opens, so there is no header.
		DataBaseManager.deleteFriend(FriendsModel.FLYING_BOY_ID);
		show();
		assertEquals(0, list.getHeaderViewsCount());
		// Without the header, positions equal adapter rows: 0 is 阿明, the second match, and 1 is
		// 小北.
		assertEquals(friends.get(1).uid, ((MUser) tap(0).getParcelableExtra("mUser")).getId());
		assertEquals(friends.get(0).uid, ((MUser) tap(1).getParcelableExtra("mUser")).getId());
	}
}
