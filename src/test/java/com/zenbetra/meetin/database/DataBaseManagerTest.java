/*
 * Feeds DataBaseManager packets decoded with Gson from JSON in the server's key names, then reads
 * back what it stored. Each test runs on fresh tables with user 10001 signed in, and the session
 * with user 10002 keyed the way CommonMethod derives it. The friend and msg helpers build the JSON
 * fragments, so tests can combine full syncs, message lists, acknowledgements and suggestion
 * lists, then check sessions, messages, layouts, and the data versions kept in shared preferences.
 */
package com.zenbetra.meetin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.TestSupport;
import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.database.model.MeetinLayoutModel;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.tcp.model.TDMessage;
import com.zenbetra.meetin.tcp.model.TDResLiked;
import com.zenbetra.meetin.tcp.model.TDResMessageList;
import com.zenbetra.meetin.tcp.model.TDResSync;
import com.zenbetra.meetin.tcp.model.TDSyncFriend;
import com.zenbetra.meetin.utils.CommonMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Packets as the TCP layer decodes them (Gson, the server's keys), stored as the message center stores them. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {
	/**
	 * The signed-in uid. Messages from 10002 to ME count as received, and those the other way as
	 * sent.
	 */
	private static final int ME = 10001;
	/**
	 * A plain Gson. Its fromJson parses leniently, so the single-quoted JSON below is accepted.
	 */
	private static final Gson GSON = new Gson();
	private String sessionWith10002;

	@Before
	public void signInOnEmptyTables() {
		TestSupport.freshApp();
		// The signed-in uid must be set before any store, so sessions can be keyed by the other
		// party.
		MeetInApplication.setuId(ME);
		sessionWith10002 = CommonMethod.getSessionId(10002);
	}

	/**
	 * A friend entry: a user with head "h" plus the id, the event it matched on at version 1 and
	 * type 2, a fly value and a friend date.
	 */
	private static String friend(int id, String nick, int event) {
		return "{'user':{'id':" + id + ",'nickName':'" + nick + "','headImgURL':'h" + id + "'},'meetin':{'id':" + event
				+ ",'version':1,'typeID':2},'fly':'f" + id + "','friDate':5}";
	}

	/**
	 * A type 0 text message between two uids at a given time.
	 */
	private static String msg(long id, int from, int to, long time, String body) {
		return "{'id':" + id + ",'from':" + from + ",'to':" + to + ",'createTime':" + time + ",'type':0,'body':'" + body + "'}";
	}

	private List<MessageModel> messages(String sessionId) {
		// Messages are read back newest first, as the sync test shows.
		return DataBaseManager.getMessage(sessionId, Long.MAX_VALUE, 0);
	}

	@Test
	public void syncIsStoredAndReadBack() {
		// A full sync: two friends, event type 2 with events 5 and 6 laid out as 6 then 5, and the
		// session with 10002 at version 2 holding one received and one sent message.
		TDResSync sync = GSON.fromJson("{'type':999,"
				+ "'frids':{'version':4,'addition':true,'frids':[" + friend(10003, "Zed", 6) + "," + friend(10002, "amy", 5) + "]},"
				+ "'meetin':{'version':3,'types':[{'id':2,'title':'Sports','tips':'go'}],"
				+ "'actives':[{'id':5,'title':'Run','typeID':2,'version':1},{'id':6,'title':'Swim','typeID':2,'version':2}],"
				+ "'layout':[{'2':[6,5]}]},"
				+ "'session':{'" + sessionWith10002 + "':{'version':2,'meetin':5,'msgs':["
				+ msg(1, 10002, ME, 100, "hi") + "," + msg(2, ME, 10002, 200, "see you") + "]}}}", TDResSync.class);
		assertTrue(DataBaseManager.saveData(sync));

		List<FriendsModel> friends = DataBaseManager.getFriendsModel();
		assertEquals(2, friends.size());
		// amy comes first even though Zed was listed first in the packet.
		assertEquals("amy", friends.get(0).getNickName());
		assertEquals("Zed", friends.get(1).getNickName());

		SessionModel session = DataBaseManager.getSession(sessionWith10002);
		// The session takes its title from the friend's nickname and its description from the
		// newest message.
		assertEquals("amy", session.getTitle());
		assertEquals(2, session.getVersion());
		assertEquals("see you", session.getDescribe());
		List<MessageModel> msgs = messages(sessionWith10002);
		assertEquals(2, msgs.size());
		assertEquals("see you", msgs.get(0).getBody());
		// Messages that came in a sync are stored as acknowledged, status 1.
		assertEquals(1, msgs.get(1).getStatus());

		List<MeetinLayoutModel> layout = DataBaseManager.getMeetinLayout();
		assertEquals(1, layout.size());
		assertEquals("Sports", layout.get(0).getTitle());
		List<MeetinActivesModel> actives = layout.get(0).getMeetInActiveList();
		// Events follow the layout's order, 6 then 5, not the order of the actives array, and each
		// one carries its layout's title.
		assertEquals("Swim", actives.get(0).getTitle());
		assertEquals("Run", actives.get(1).getTitle());
		assertEquals("Sports", actives.get(1).getLayoutTitle());

		// The friend and event versions from the packet are stored in shared preferences under
		// these keys.
		assertEquals(4, MeetInSharedPreferences.getDataVersion(MeetInApplication.getContext(), "fridsVersion"));
		assertEquals(3, MeetInSharedPreferences.getDataVersion(MeetInApplication.getContext(), "meetinVersion"));
	}

	@Test
	public void messageListCreatesItsSessionThenUpdatesIt() {
		// Only a friend is synced, so the session does not exist until a message arrives.
		DataBaseManager.saveData(GSON.fromJson("{'frids':{'frids':[" + friend(10002, "amy", 5) + "]}}", TDResSync.class));
		assertNull(DataBaseManager.getSession(sessionWith10002));

		// A message list for an unknown session creates it, titled from the friend, with the
		// list's version, the newest body and the new-message flag set.
		assertTrue(DataBaseManager.saveData(GSON.fromJson("{'type':102,'sessionid':'" + sessionWith10002 + "','version':7,'msgs':["
				+ msg(11, 10002, ME, 100, "hello") + "]}", TDResMessageList.class)));
		SessionModel created = DataBaseManager.getSession(sessionWith10002);
		assertEquals("amy", created.getTitle());
		assertEquals(7, created.getVersion());
		assertEquals("hello", created.getDescribe());
		assertTrue(created.isHasNew());

		// The session is marked read, so the flag seen next can only have been set again by the
		// new list.
		DataBaseManager.setSessionRead(sessionWith10002);
		assertTrue(DataBaseManager.saveData(GSON.fromJson("{'type':102,'sessionid':'" + sessionWith10002 + "','version':8,'msgs':["
				+ msg(12, 10002, ME, 200, "again") + "]}", TDResMessageList.class)));
		SessionModel updated = DataBaseManager.getSession(sessionWith10002);
		assertEquals(8, updated.getVersion());
		assertEquals("again", updated.getDescribe());
		assertTrue(updated.isHasNew());
		assertEquals(2, messages(sessionWith10002).size());

		// a list without messages leaves the session as it was
		assertTrue(DataBaseManager.saveData(GSON.fromJson("{'type':102,'sessionid':'" + sessionWith10002 + "','version':9,'msgs':[]}", TDResMessageList.class)));
		// A list whose msgs key is missing is accepted like one with an empty array.
		assertTrue(DataBaseManager.saveData(GSON.fromJson("{'type':102,'sessionid':'" + sessionWith10002 + "','version':9}", TDResMessageList.class)));
		assertEquals("again", DataBaseManager.getSession(sessionWith10002).getDescribe());
	}

	@Test
	public void aFullFriendSyncThatFailsToStoreRecordsNoVersion() throws Exception {
		ConnectionSource source = DataBaseHelper.getInstance().getConnectionSource();
		// The friends table is dropped so that storing the full sync fails.
		TableUtils.dropTable(source, FriendsModel.class, true);
		try {
			assertFalse(DataBaseManager.createOrUpdateFriend(GSON.fromJson("{'version':4,'addition':false,'frids':["
					+ friend(10002, "amy", 5) + "]}", TDSyncFriend.class)));
		} finally {
			// The table is recreated even if the assertion fails, so the test ends with the schema
			// intact.
			TableUtils.createTable(source, FriendsModel.class);
		}
		// A failed store must not record version 4, so the full friend sync is fetched again.
		assertEquals(0, MeetInSharedPreferences.getDataVersion(MeetInApplication.getContext(), "fridsVersion"));
	}

	@Test
	public void sendAckRekeysTheMessageToTheServerId() {
		TDMessage local = GSON.fromJson(msg(1000, ME, 10002, 1000, "yo"), TDMessage.class);
		// A locally made message is stored pending, status 0, under its local id 1000.
		DataBaseManager.createOrUpdateMessage(local);
		assertEquals(0, messages(sessionWith10002).get(0).getStatus());

		// The acknowledgement names the local id and carries the server's copy, with id 555 and
		// time 1500.
		DataBaseManager.updateMessageSuccess(1000, GSON.fromJson(msg(555, ME, 10002, 1500, "yo"), TDMessage.class));
		List<MessageModel> stored = messages(sessionWith10002);
		// The local row is replaced, not duplicated.
		assertEquals(1, stored.size());
		assertEquals(555, stored.get(0).getId());
		assertEquals(1, stored.get(0).getStatus());
		assertEquals(1500, stored.get(0).getCreateTime());
	}

	private static TDResLiked liked(boolean addition, int uid) {
		// A type 182 packet with one suggested user, who liked on event 5 of type 2 with the tips
		// "go".
		return GSON.fromJson("{'type':182,'version':1,'addition':" + addition + ",'suggestLiked':[{'user':{'id':" + uid
				+ ",'nickName':'n" + uid + "'},'userDetail':{'id':" + uid + "},'meetin':{'id':5,'title':'Run'},"
				+ "'meetinType':{'id':2,'tips':'go'},'msg':'','fly':'f'}]}", TDResLiked.class);
	}

	@Test
	public void additionFalseClearsTheTableAndTrueAddsToIt() {
		// addition false empties the table before storing, and true then adds 10003 next to 10002.
		assertTrue(DataBaseManager.createOrUpdateSuggestLiked(liked(false, 10002)));
		assertTrue(DataBaseManager.createOrUpdateSuggestLiked(liked(true, 10003)));
		assertNotNull(DataBaseManager.getSuggestLiked(10002));
		assertEquals("go", DataBaseManager.getSuggestLiked(10003).getTypeTips());

		// A second addition false drops both earlier entries and keeps only 10004.
		assertTrue(DataBaseManager.createOrUpdateSuggestLiked(liked(false, 10004)));
		assertNull(DataBaseManager.getSuggestLiked(10002));
		assertNull(DataBaseManager.getSuggestLiked(10003));
		assertEquals(5, DataBaseManager.getSuggestLiked(10004).getaId());
	}
}
