package com.zenbetra.meetin.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.chat.SingleChatActivity;
import com.zenbetra.meetin.database.model.DataVersionModel;
import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.database.model.MeetinLayoutModel;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.database.model.SuggestFriendsModel;
import com.zenbetra.meetin.database.model.SuggestLikedModel;
import com.zenbetra.meetin.model.MEvent;
import com.zenbetra.meetin.model.MEventCategory;
import com.zenbetra.meetin.model.MSuggestFriend;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.tcp.model.TDMessage;
import com.zenbetra.meetin.tcp.model.TDResFriendChange;
import com.zenbetra.meetin.tcp.model.TDResFriendChange.FriendInfo;
import com.zenbetra.meetin.tcp.model.TDResLiked;
import com.zenbetra.meetin.tcp.model.TDResMessageList;
import com.zenbetra.meetin.tcp.model.TDResMessageListRange;
import com.zenbetra.meetin.tcp.model.TDResNewSuggestFriend;
import com.zenbetra.meetin.tcp.model.TDResSync;
import com.zenbetra.meetin.tcp.model.TDResUserInfoChange;
import com.zenbetra.meetin.tcp.model.TDSyncFriend;
import com.zenbetra.meetin.tcp.model.TDSyncMeetinLayout;
import com.zenbetra.meetin.tcp.model.TDSyncSession;
import com.zenbetra.meetin.tcp.model.TDSyncSuggestFriends;
import com.zenbetra.meetin.tcp.model.TDSyncSuggestLiked;
import com.zenbetra.meetin.utils.CommonMethod;
import com.zenbetra.meetin.utils.DataConverter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static-only class with no fields, so every call works directly against the shared helper's DAOs.
 */
public class DataBaseManager {
	
	//insert or update
	public static int createOrUpdateDataVersion(DataVersionModel dvm){
		int nReturn = 0;
		DataBaseHelper dbHelper = null;
		Dao<DataVersionModel, Integer> daoDataVersion = null;
		
		dbHelper = DataBaseHelper.getInstance();
		daoDataVersion = dbHelper.getDataVersionDao();
		
		try {
			nReturn = daoDataVersion.createOrUpdate(dvm).getNumLinesChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return nReturn;
	}
	
	/**
	 * Single-row friend upsert that fills in a missing sort key first and returns ORMLite's
	 * changed-row count, or 0 on SQLException. Unlike the list overload, it does not refresh the
	 * friend's chat session.
	 */
	private static int createOrUpdateFriend(FriendsModel friendsModel) {
		DataBaseHelper dbHelper = null;
		Dao<FriendsModel, Integer> daoFriendsModel = null;
		int nReturn = 0;
		dbHelper = DataBaseHelper.getInstance();
		daoFriendsModel = dbHelper.getFriendsDao();
		
		try {
			// A null or empty key is built from the pinyin string CommonMethod returns for the
			// nickname, followed by the raw nickname. Blanks are then removed, and the result is
			// upper-cased with Locale.ENGLISH so it does not depend on the device locale.
			// getFriendsModel() sorts ascending on this column.
			if(friendsModel.getSortKey() == null || "".equals(friendsModel.getSortKey())){
				String str=CommonMethod.getStringPinYin(friendsModel.getNickName())+friendsModel.getNickName();
				 str = CommonMethod.replaceBlank(str);
				str = str.toUpperCase(Locale.ENGLISH);
				friendsModel.setSortKey(str);
			}
			nReturn = daoFriendsModel.createOrUpdate(friendsModel).getNumLinesChanged();
		} catch (SQLException e) {
			e.printStackTrace();
			nReturn = 0;
		}
		return nReturn;
		
	}
	
	
	/**
	 * Upserts a batch of friends inside one SQLite transaction and returns 1 when it commits. Any
	 * SQLException escapes to the caller. Because setTransactionSuccessful was never reached,
	 * endTransaction in the finally block then rolls back every row written so far, including
	 * session updates.
	 */
	public static int createOrUpdateFriend(List<FriendsModel> listFriendsModel) throws SQLException {
		DataBaseHelper dbHelper = null;
		Dao<FriendsModel, Integer> daoFriendsModel = null;
		Dao<SessionModel, String> daoSession = null;
		SQLiteDatabase db = null;
		int nReturn = 1;
		
		dbHelper = DataBaseHelper.getInstance();
		daoFriendsModel = dbHelper.getFriendsDao();
		daoSession = dbHelper.getSessionDao();
		db = dbHelper.getWritableDatabase();
		
		try {
			// The Android transaction on the writable database, together with auto-commit turned
			// off on ORMLite's read-write connection, makes every DAO write below part of one
			// unit.
			db.beginTransaction();
			DatabaseConnection conn = dbHelper.getConnectionSource()
					.getReadWriteConnection();
			daoFriendsModel.setAutoCommit(conn, false);
			daoSession.setAutoCommit(conn, false);
			
			for (FriendsModel friendsModel : listFriendsModel) {
				// Same sort-key derivation as the single-row overload, so rows from either path
				// sort together.
				if(friendsModel.getSortKey() == null || "".equals(friendsModel.getSortKey())){
					String str=CommonMethod.getStringPinYin(friendsModel.getNickName())+friendsModel.getNickName();
					str = CommonMethod.replaceBlank(str);
					str = str.toUpperCase(Locale.ENGLISH);
					friendsModel.setSortKey(str);
				}
				daoFriendsModel.createOrUpdate(friendsModel);
				// keep the chat session's title, avatar and vip flag in sync with the friend
				String sessionId = CommonMethod.getSessionId(friendsModel.getId());
				// The session id is derived from the friend id by CommonMethod.getSessionId. This
				// step only refreshes an existing session; it never creates one.
				SessionModel sm = daoSession.queryForId(sessionId);
				if(sm != null){
					sm.setTitle(friendsModel.getNickName());
					sm.setHeadImgURL(friendsModel.getHeadImgURL());
					sm.setVip(friendsModel.getVip());
					daoSession.update(sm);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return nReturn;
	}
	
	/**
	 * Single-row upsert of one active; returns ORMLite's changed-row count, or 0 on failure.
	 */
	public static int createOrUpdateMeetinActives(MeetinActivesModel actives){
		DataBaseHelper dbHelper = null;
		Dao<MeetinActivesModel, Integer> daoMAM = null;
		int nReturn = 0;
		
		dbHelper = DataBaseHelper.getInstance();
		daoMAM = dbHelper.getMeetInActivesDao();
		
		try {
			nReturn = daoMAM.createOrUpdate(actives).getNumLinesChanged();
		} catch (SQLException e) {
			e.printStackTrace();
			nReturn = 0;
		}
		return nReturn;
	}
	
	
	/**
	 * Batch upsert of actives in one transaction, with the same commit and rollback rules as the
	 * friend batch: returns 1 on commit, or lets the SQLException propagate after rollback. An
	 * empty list commits an empty transaction and still returns 1.
	 */
	public static int createOrUpdateMeetinActives(List<MeetinActivesModel> listMeetinActivesModel) throws SQLException {
		DataBaseHelper dbHelper = null;
		Dao<MeetinActivesModel, Integer> daoMeetinActivesModel = null;
		SQLiteDatabase db = null;
		int nReturn = 1;
		
		dbHelper = DataBaseHelper.getInstance();
		daoMeetinActivesModel = dbHelper.getMeetInActivesDao();
		db = dbHelper.getWritableDatabase();
		
		try {
			db.beginTransaction();
			DatabaseConnection conn = dbHelper.getConnectionSource()
					.getReadWriteConnection();
			daoMeetinActivesModel.setAutoCommit(conn, false);
			
			for (MeetinActivesModel meetinActivesModel : listMeetinActivesModel) {
				daoMeetinActivesModel.createOrUpdate(meetinActivesModel);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return nReturn;
	}
	
	/**
	 * Single layout-row upsert; returns the changed-row count, or 0 on SQLException.
	 */
	private static int createOrUpdateMeetinLayout(MeetinLayoutModel meetinLayoutModel) {
		DataBaseHelper dbHelper = null;
		Dao<MeetinLayoutModel, Integer> daoMeetinLayoutModel = null;
		int nReturn = 0;
		dbHelper = DataBaseHelper.getInstance();
		daoMeetinLayoutModel = dbHelper.getMeetInLayoutDao();
		
		try {
			nReturn = daoMeetinLayoutModel.createOrUpdate(meetinLayoutModel).getNumLinesChanged();
		} catch (SQLException e) {
			e.printStackTrace();
			nReturn = 0;
		}
		return nReturn;
		
	}
	
	
	/**
	 * Transactional batch upsert of layout rows, used by the TDSyncMeetinLayout overload. Returns
	 * 1 on commit and rethrows after rollback.
	 */
	private static int createOrUpdateMeetinLayout(List<MeetinLayoutModel> listMeetinLayoutModel) throws SQLException {
		DataBaseHelper dbHelper = null;
		Dao<MeetinLayoutModel, Integer> daoMeetinLayoutModel = null;
		SQLiteDatabase db = null;
		int nReturn = 1;
		
		dbHelper = DataBaseHelper.getInstance();
		daoMeetinLayoutModel = dbHelper.getMeetInLayoutDao();
		db = dbHelper.getWritableDatabase();
		
		try {
			db.beginTransaction();
			DatabaseConnection conn = dbHelper.getConnectionSource()
					.getReadWriteConnection();
			daoMeetinLayoutModel.setAutoCommit(conn, false);
			
			for (MeetinLayoutModel meetinLayoutModel : listMeetinLayoutModel) {
				daoMeetinLayoutModel.createOrUpdate(meetinLayoutModel);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return nReturn;
	}
	
	/**
	 * Converts the wire message to a MessageModel and stores it through the private overload,
	 * which also refreshes the owning session.
	 */
	public static int createOrUpdateMessage(TDMessage tdMessage) {
		return createOrUpdateMessage(new MessageModel(tdMessage));
	}
	
	/**
	 * Used once the server confirms a message that was stored under a local id. Example: a row
	 * saved as id 17 and confirmed as 905 is first re-keyed from 17 to 905. Every other column is
	 * then rewritten from the server copy with status 1. Returns the rows touched by the final
	 * update, or 0 on SQLException.
	 */
	public static int updateMessageSuccess(long oldId, TDMessage tdMessage) {
		int nReturn = 0;
		DataBaseHelper dbHelper = null;
		Dao<MessageModel, Long> daoMessage = null;
		dbHelper = DataBaseHelper.getInstance();
		daoMessage = dbHelper.getMessageDao();
		
		MessageModel mm = new MessageModel(tdMessage);
		mm.setStatus(1);
		// replace the locally assigned id with the one returned by the server
		long newId = mm.getId();
		// updateId finds the existing row by the object's current id, so the old id must be set
		// before the call; the id from the server is passed as the new key.
		mm.setId(oldId);
		try {
			daoMessage.updateId(mm, newId);
			// Puts the server id back so the following full update matches the re-keyed row.
			mm.setId(newId);
			nReturn = daoMessage.update(mm);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return nReturn;
	}
	
	/**
	 * Marks one message as failed by setting its status column to -1, where the success path sets
	 * 1. Returns the rows changed, so 0 means no message had this id or the update threw.
	 */
	public static int updateMessageSendStatusFail(long id){
		int nReturn = 0;
		DataBaseHelper dbHelper = null;
		Dao<MessageModel, Long> daoMessage = null;
		dbHelper = DataBaseHelper.getInstance();
		daoMessage = dbHelper.getMessageDao();
		
		try {
			UpdateBuilder<MessageModel, Long> mum = daoMessage.updateBuilder();
			mum.updateColumnValue("status", -1).where().eq("id", id);
			nReturn = mum.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return nReturn;
	}
	
	/**
	 * Upserts one message, then sets its session's description text and time from that message.
	 * The session is matched by the id CommonMethod.getChatSessionId derives from the message. If
	 * no session row has that id, the update changes nothing and no session is created. Returns 1
	 * unless a SQLException was thrown, then 0.
	 */
	private static int createOrUpdateMessage(MessageModel messageModel){
		int nReturn = 1;
		DataBaseHelper dbHelper = null;
		Dao<MessageModel, Long> daoMessage = null;
		dbHelper = DataBaseHelper.getInstance();
		daoMessage = dbHelper.getMessageDao();
		try {
			daoMessage.createOrUpdate(messageModel);
			String sessionId = CommonMethod.getChatSessionId(messageModel);
			Dao<SessionModel, String> daoSession = dbHelper.getSessionDao();
			UpdateBuilder<SessionModel, String> um = daoSession.updateBuilder();
			um.updateColumnValue("describe", CommonMethod.getTextFromMessage(messageModel));
			um.updateColumnValue("time", messageModel.getCreateTime());
			// The unread flag is raised only when the message belongs to a session other than the
			// one open in the chat screen; otherwise hasNew keeps its stored value.
			if(!sessionId.equals(SingleChatActivity.currentSessionId)){				
				um.updateColumnValue("hasNew", true);
			}
			um.where().idEq(sessionId);
			um.update();
		} catch (SQLException e) {
			e.printStackTrace();
			nReturn = 0;
		}
		return nReturn;
	}
	
	/**
	 * Batch message upsert shared by the range and list paths. A null list is a no-op that returns
	 * 0. Otherwise it returns 1 on commit, or a SQLException propagates after the transaction
	 * rolls back. Sessions are not touched here; callers update them afterwards.
	 */
	private static int createOrUpdateMessageInner(List<MessageModel> listMessageModel) throws SQLException {
		DataBaseHelper dbHelper = null;
		Dao<MessageModel, Long> daoMessageModel = null;
		SQLiteDatabase db = null;
		int nReturn = 0;
		
		if(listMessageModel != null){
			dbHelper = DataBaseHelper.getInstance();
			daoMessageModel = dbHelper.getMessageDao();
			db = dbHelper.getWritableDatabase();
			
			try {
				db.beginTransaction();
				DatabaseConnection conn = dbHelper.getConnectionSource()
						.getReadWriteConnection();
				daoMessageModel.setAutoCommit(conn, false);
				
				for (MessageModel messageModel : listMessageModel) {
					daoMessageModel.createOrUpdate(messageModel);
				}
				db.setTransactionSuccessful();
				nReturn = 1;
			} finally {
				db.endTransaction();
			}
		}
		return nReturn;
	}
	
	/**
	 * Stores a range of messages, then points a session at the last message of the list. A null or
	 * empty list returns true without writing. Only the session of the last message is updated. A
	 * failure in either the message write or the session update returns false.
	 */
	public static boolean createOrUpdateMessage(TDResMessageListRange tdResMessageListRange) {
		boolean bReturn = true;
		List<TDMessage> listTDMessage = tdResMessageListRange.getMsgs();
		if(listTDMessage == null || listTDMessage.size() == 0){
			return bReturn;
		}
		List<MessageModel> listMM = DataConverter.TDMessage2MessageModel(listTDMessage);
		
		try {
			
			createOrUpdateMessageInner(listMM);
			
			// The last element of the list, for example index 4 in a five-message range, supplies
			// the session's description and time.
			TDMessage tdMessage = listTDMessage.get(listTDMessage.size() - 1);
			String sessionId = CommonMethod.getChatSessionId(tdMessage);
			
			DataBaseHelper dbHelper = DataBaseHelper.getInstance();
			Dao<SessionModel, String> daoSession = dbHelper.getSessionDao();
			UpdateBuilder<SessionModel, String> um = daoSession.updateBuilder();
			um.updateColumnValue("describe", CommonMethod.getTextFromMessage(tdMessage));
			um.updateColumnValue("time", tdMessage.getCreateTime());
			if(!sessionId.equals(SingleChatActivity.currentSessionId)){				
				um.updateColumnValue("hasNew", true);
			}
			um.where().idEq(sessionId);
			um.update();
		} catch (SQLException e) {
			e.printStackTrace();
			bReturn = false;
		}
		
		return bReturn;
	}
	
	/**
	 * Upserts one session and returns ORMLite's changed-row count: 1 for a single insert or
	 * update, 0 on failure. saveData(TDResMessageList) treats exactly 1 as success.
	 */
	public static int createOrUpdateSession(SessionModel sessionModel){
		DataBaseHelper dbHelper = null;
		Dao<SessionModel, String> daoSession = null;
		int nReturn = 0;
		
		dbHelper = DataBaseHelper.getInstance();
		daoSession = dbHelper.getSessionDao();
		try {
			nReturn = daoSession.createOrUpdate(sessionModel).getNumLinesChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return nReturn;
	}
	
	/**
	 * Merges synced sessions with local rows and stores each session's embedded messages, all in
	 * one transaction. Returns 1 on commit; a SQLException propagates after rollback.
	 */
	private static int createOrUpdateSession(List<SessionModel> listSessionModel) throws SQLException {
		DataBaseHelper dbHelper = null;
		Dao<SessionModel, String> daoSessionModel = null;
		Dao<MessageModel, Long> daoMessageModel = null;
		SQLiteDatabase db = null;
		int nReturn = 1;
		
		dbHelper = DataBaseHelper.getInstance();
		daoSessionModel = dbHelper.getSessionDao();
		db = dbHelper.getWritableDatabase();
		daoMessageModel = dbHelper.getMessageDao();
		
		try {
			db.beginTransaction();
			DatabaseConnection conn = dbHelper.getConnectionSource()
					.getReadWriteConnection();
			daoSessionModel.setAutoCommit(conn, false);
			daoMessageModel.setAutoCommit(conn, false);
			
			for (SessionModel sessionModel : listSessionModel) {
				SessionModel sm = daoSessionModel.queryForId(sessionModel.getSessionId());
				if(sm == null){
					// new sessions are only created for known friends
					int id = CommonMethod.getOtherIdFromSessionId(sessionModel.getSessionId());
					FriendsModel fm = getFriendsModel(id);
					if(fm != null){
						sessionModel.setHeadImgURL(fm.getHeadImgURL());
						sessionModel.setTitle(fm.getNickName());
						sessionModel.setFly(fm.getFly());
						sessionModel.setPicIndex(fm.getPicIdx());
						sessionModel.setActiveId(fm.getMeetId());
						sessionModel.setCreateTime(fm.getCreateTime());
						sessionModel.setVip(fm.getVip());
						
						// The active's version is copied only when that active is stored locally;
						// otherwise aVersion keeps whatever the converter set.
						MeetinActivesModel mam = getMeetinActivesById(fm.getMeetId());
						if(mam != null){
							sessionModel.setaVersion(mam.getVersion());
						}
						
						daoSessionModel.create(sessionModel);
					}
				} else{
					// For an existing row, the incoming title and avatar win when present. The
					// version, active, fly, picture index, creation time and vip flag always come
					// from the stored row, so sync data cannot overwrite them here.
					if(sessionModel.getHeadImgURL() == null){
						sessionModel.setHeadImgURL(sm.getHeadImgURL());
					}
					if(sessionModel.getTitle() == null){
						sessionModel.setTitle(sm.getTitle());
					}
					sessionModel.setaVersion(sm.getaVersion());
					sessionModel.setActiveId(sm.getActiveId());
					sessionModel.setFly(sm.getFly());
					sessionModel.setPicIndex(sm.getPicIndex());
					sessionModel.setCreateTime(sm.getCreateTime());
					sessionModel.setVip(sm.getVip());
					daoSessionModel.update(sessionModel);
				}
				// Messages embedded in the synced session are upserted on the same connection,
				// inside the same transaction.
				List<MessageModel> listMessageModel = sessionModel.getListMessage();
				if(listMessageModel != null && listMessageModel.size() > 0){
					for(MessageModel mm:listMessageModel){
						daoMessageModel.createOrUpdate(mm);
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return nReturn;
	}
	


	
	/**
	 * Single suggested-friend upsert; returns the changed-row count, or 0 on failure.
	 */
	public static int createOrUpdateSuggestFriends(SuggestFriendsModel sfm){
		DataBaseHelper dbHelper = null;
		Dao<SuggestFriendsModel, Integer> daoSfm = null;
		int nReturn = 0;
		
		dbHelper = DataBaseHelper.getInstance();
		daoSfm = dbHelper.getSuggestFriendsDao();
		try {
			nReturn = daoSfm.createOrUpdate(sfm).getNumLinesChanged();
		} catch (SQLException e) {
			e.printStackTrace();
			nReturn = 0;
		}
		return nReturn;
	}
	
	/**
	 * Transactional batch upsert of suggested friends; returns 1 on commit and rethrows after
	 * rollback.
	 */
	private static int createOrUpdateSuggestFriends(List<SuggestFriendsModel> listSuggestFriendsModel) throws SQLException {
		DataBaseHelper dbHelper = null;
		Dao<SuggestFriendsModel, Integer> daoSuggestFriendsModel = null;
		SQLiteDatabase db = null;
		int nReturn = 1;
		
		dbHelper = DataBaseHelper.getInstance();
		daoSuggestFriendsModel = dbHelper.getSuggestFriendsDao();
		db = dbHelper.getWritableDatabase();
		
		try {
			db.beginTransaction();
			DatabaseConnection conn = dbHelper.getConnectionSource()
					.getReadWriteConnection();
			daoSuggestFriendsModel.setAutoCommit(conn, false);
			
			for (SuggestFriendsModel suggestFriendsModel : listSuggestFriendsModel) {
				daoSuggestFriendsModel.createOrUpdate(suggestFriendsModel);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return nReturn;
	}
	
	/**
	 * Stores liked-user entries and gives each one a session row, all in one transaction. Returns
	 * 1 on commit, or propagates a SQLException after rollback.
	 */
	public static int createOrUpdateSuggestLiked(List<SuggestLikedModel> listSuggestLikedModel) throws SQLException {
		DataBaseHelper dbHelper = null;
		Dao<SuggestLikedModel, Integer> daoSuggestLikedModel = null;
		SQLiteDatabase db = null;
		int nReturn = 1;
		
		dbHelper = DataBaseHelper.getInstance();
		daoSuggestLikedModel = dbHelper.getSuggestLikedDao();
		db = dbHelper.getWritableDatabase();
		Dao<SessionModel, String> daoSession = dbHelper.getSessionDao();
		
		try {
			db.beginTransaction();
			DatabaseConnection conn = dbHelper.getConnectionSource()
					.getReadWriteConnection();
			daoSuggestLikedModel.setAutoCommit(conn, false);
			daoSession.setAutoCommit(conn, false);
			
			for (SuggestLikedModel suggestLikedModel : listSuggestLikedModel) {
				// createIfNotExists leaves an already stored row with the same id unchanged, so a
				// repeated entry does not overwrite it; its session below is still refreshed.
				daoSuggestLikedModel.createIfNotExists(suggestLikedModel);
				
				String sessionId = CommonMethod.getSessionId(suggestLikedModel.getuId());
				SessionModel sessionModel = daoSession.queryForId(sessionId);
				// A missing session is created as a SUGGESTLIKED entry. It is flagged unread and
				// stamped with the current time so it sorts as recent.
				if(sessionModel == null){
					sessionModel = new SessionModel();
					sessionModel.setSessionId(sessionId);
					sessionModel.setDescribe(suggestLikedModel.getTypeTips());
					sessionModel.setActiveId(suggestLikedModel.getaId());
					sessionModel.setHeadImgURL(suggestLikedModel.getHeadImgURL());
					sessionModel.setTime(System.currentTimeMillis());
					sessionModel.setTitle(suggestLikedModel.getNickName());
					sessionModel.setType(SessionModel.SessionType.SUGGESTLIKED);
					sessionModel.setaVersion(suggestLikedModel.getAversion());
					sessionModel.setPicIndex(suggestLikedModel.getPicIdx());
					sessionModel.setFly(suggestLikedModel.getFly());
					sessionModel.setSuggestLikeId(suggestLikedModel.getId());
					sessionModel.setHasNew(true);
					daoSession.create(sessionModel);
				} else{
					// an existing chat session (type 0) is left untouched
					if(sessionModel.getType() != SessionModel.SessionType.CHAT){
						sessionModel.setDescribe(suggestLikedModel.getTypeTips());
						sessionModel.setActiveId(suggestLikedModel.getaId());
						sessionModel.setHeadImgURL(suggestLikedModel.getHeadImgURL());
						sessionModel.setTime(System.currentTimeMillis());
						sessionModel.setTitle(suggestLikedModel.getNickName());
						sessionModel.setType(SessionModel.SessionType.SUGGESTLIKED);
						sessionModel.setaVersion(suggestLikedModel.getAversion());
						sessionModel.setPicIndex(suggestLikedModel.getPicIdx());
						sessionModel.setFly(suggestLikedModel.getFly());
						sessionModel.setSuggestLikeId(suggestLikedModel.getId());
						sessionModel.setHasNew(true);
						daoSession.update(sessionModel);
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return nReturn;
	}
	
	/**
	 * Returns every stored version row, or null when the query throws.
	 */
	public static List<DataVersionModel> getDataVersionModel(){
		DataBaseHelper dbHelper = null;
		Dao<DataVersionModel, Integer> daoDataVersion = null;

		dbHelper = DataBaseHelper.getInstance();
		daoDataVersion = dbHelper.getDataVersionDao();

		try {
			return daoDataVersion.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Looks up one version row by id; returns null both when the row is absent and on
	 * SQLException.
	 */
	public static DataVersionModel getDataVersionModel(int id) {
		DataBaseHelper dbHelper = null;
		Dao<DataVersionModel, Integer> daoDataVersion = null;

		dbHelper = DataBaseHelper.getInstance();
		daoDataVersion = dbHelper.getDataVersionDao();

		try {
			return daoDataVersion.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns all friends ordered ascending by the sortKey computed on write, or null on
	 * SQLException.
	 */
	public static List<FriendsModel> getFriendsModel(){
		DataBaseHelper dbHelper = null;
		Dao<FriendsModel, Integer> daoFriendsModel = null;
		
		List<FriendsModel> listFriendsModel = null;
		dbHelper = DataBaseHelper.getInstance();
		daoFriendsModel = dbHelper.getFriendsDao();
		
		try {
			QueryBuilder<FriendsModel, Integer> qb = daoFriendsModel.queryBuilder();
			qb.orderBy("sortKey", true);
			listFriendsModel = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			listFriendsModel = null;
		}
		return listFriendsModel;
	}
	
	/**
	 * Returns the friend by user id, or null if absent or on failure. The session builders use a
	 * null result to decide that no session may be created.
	 */
	public static FriendsModel getFriendsModel(int uid){
		DataBaseHelper dbHelper = null;
		Dao<FriendsModel, Integer> daoFriendsModel = null;
		FriendsModel friendsModel = null;
		dbHelper = DataBaseHelper.getInstance();
		daoFriendsModel = dbHelper.getFriendsDao();
		
		try {
			friendsModel = daoFriendsModel.queryForId(uid);
		} catch (SQLException e) {
			e.printStackTrace();
			friendsModel = null;
		}
		return friendsModel;
	}

	/**
	 * Returns actives whose typeId column equals the argument: an empty list when none match, null
	 * on failure.
	 */
	public static List<MeetinActivesModel> getMeetinActivesByTypeId(int typeId){
		DataBaseHelper dbHelper = null;
		List<MeetinActivesModel> list = null;
		Dao<MeetinActivesModel, Integer> daoMAM = null;
		
		dbHelper = DataBaseHelper.getInstance();
		daoMAM = dbHelper.getMeetInActivesDao();
		
		try {
			list = daoMAM.queryForEq("typeId", typeId);
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * Returns the active with this id, or null if absent or on failure.
	 */
	public static MeetinActivesModel getMeetinActivesById(int meetId){
		DataBaseHelper dbHelper = null;
		MeetinActivesModel m = null;
		Dao<MeetinActivesModel, Integer> daoMAM = null;
		
		dbHelper = DataBaseHelper.getInstance();
		daoMAM = dbHelper.getMeetInActivesDao();
		
		try {
			m = daoMAM.queryForId(meetId);
		} catch (SQLException e) {
			e.printStackTrace();
			m = null;
		}
		return m;	
	}
	
	/**
	 * Rebuilds the event layout from the JSON saved by
	 * createOrUpdateMeetinLayout(TDSyncMeetinLayout) plus the layout and active tables. Returns
	 * null when no JSON is stored, a query throws, or either query finds no rows.
	 */
	public static List<MeetinLayoutModel> getMeetinLayout(){
		String meetinLayoutsStr = MeetInSharedPreferences.getMeetInLayouts(MeetInApplication.getContext());
		List<MeetinLayoutModel> listMeetinLayoutModel = null;
		if(meetinLayoutsStr != null){
			// stored layout: a list of maps from type id to the ids of its actives
			Gson gson = new Gson();
	        Type type = new TypeToken<List<Map<Integer, ArrayList<Integer>>>>(){}.getType();
	        List<Map<Integer, ArrayList<Integer>>> listLayout = gson.fromJson(meetinLayoutsStr, type);
	        
	        // Example: stored [{3:[10,11]},{5:[12]}] yields type ids [3,5] and id lists
	        // [[10,11],[12]]. The keySet and values of one map iterate in the same order, so
	        // position i in both lists refers to the same type.
	        List<Integer> listTypeId = new ArrayList<Integer>();
	        List<ArrayList<Integer>> listActiviesId = new ArrayList<ArrayList<Integer>>();
	        for(Map<Integer, ArrayList<Integer>> m:listLayout){
	        	listTypeId.addAll(m.keySet());
	        	listActiviesId.addAll(m.values());
	        }
	        
	        // Flattened active ids, [10,11,12] in the example, so one IN query replaces a query
	        // per type.
	        ArrayList<Integer> listActivis = new ArrayList<Integer>();
	        for(ArrayList<Integer> list:listActiviesId){
	        	listActivis.addAll(list);
	        }
	        
	        DataBaseHelper dbHelper = DataBaseHelper.getInstance();
			Dao<MeetinLayoutModel, Integer> daoMeetinLayoutModel = dbHelper.getMeetInLayoutDao();
			Dao<MeetinActivesModel, Integer> daoMeetinActivesModel = dbHelper.getMeetInActivesDao();
			
			List<MeetinLayoutModel> listLayoutModel=null;
			List<MeetinActivesModel> listActivesModel=null;
			try {
				listLayoutModel = daoMeetinLayoutModel.queryBuilder()
										  .where()
				                          .in("id", listTypeId)
				                          .query();
				
				listActivesModel = daoMeetinActivesModel.queryBuilder()
						 					 .where()
						 					 .in("id", listActivis)
						 					 .query();
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
			if(listLayoutModel == null || listLayoutModel.size() == 0 || listActivesModel == null || listActivesModel.size() == 0){
				return null;
			}
			
			// SparseArray maps each int id to its row, so the loops below find each layout and
			// active without rescanning the query results.
			SparseArray<MeetinLayoutModel> layouts = new SparseArray<MeetinLayoutModel>();
			for(MeetinLayoutModel lModel:listLayoutModel){
				layouts.put(lModel.getId(), lModel);
			}
			
			SparseArray<MeetinActivesModel> actives = new SparseArray<MeetinActivesModel>();
			for(MeetinActivesModel a:listActivesModel){
				actives.put(a.getId(), a);
			}
			
			// The output keeps the order of the stored JSON, not the order the queries returned.
			// Each layout gets its actives in their stored order, and each active records the
			// title of the layout it is listed under.
			listMeetinLayoutModel = new ArrayList<MeetinLayoutModel>();
			int index = 0;
			for (Integer i : listTypeId) {
				MeetinLayoutModel tmpMeetinLayoutModel = layouts.get(i);
	            ArrayList<Integer> tmpList = listActiviesId.get(index);
	            
	            ArrayList<MeetinActivesModel> listActivisInner = new ArrayList<MeetinActivesModel>();
	            for(Integer activiesId:tmpList){
	            	MeetinActivesModel activeModel =	actives.get(activiesId);
	            	activeModel.setLayoutTitle(tmpMeetinLayoutModel.getTitle());
	            	listActivisInner.add(actives.get(activiesId));
	            }
	            tmpMeetinLayoutModel.setMeetInActiveList(listActivisInner);
	            listMeetinLayoutModel.add(tmpMeetinLayoutModel);
	            index++;
			}
		}
		return listMeetinLayoutModel;
	}
	
	/**
	 * Pages backwards through one session: returns messages strictly older than createTime, newest
	 * first, at most limit rows, where 0 means no limit. Example: createTime = now and limit = 1
	 * returns just the latest stored message. Returns null on SQLException.
	 */
	public static List<MessageModel> getMessage(String sessionId, long createTime, long limit){
		List<MessageModel> listMessageModel = null;
		DataBaseHelper dbh = DataBaseHelper.getInstance();
		Dao<MessageModel, Long> daoMessage = dbh.getMessageDao();
		QueryBuilder<MessageModel, Long> qbMessage = daoMessage.queryBuilder();
		if(limit != 0){
			qbMessage.limit(limit);
		}
		try {
			listMessageModel = qbMessage.orderBy("createTime", false)
										.where()
										.lt("createTime", createTime)
										.and()
										.eq("sessionId", sessionId)
										.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listMessageModel;
	}
	
	/**
	 * Returns only CHAT-type sessions, newest time first. Suggest-liked sessions stay in the table
	 * but are not returned here. Returns null on failure.
	 */
	public static List<SessionModel> getSession(){
		DataBaseHelper dbHelper = null;
		Dao<SessionModel, String> daoSessionModel = null;
		
		List<SessionModel> listSessionModel = null;
		dbHelper = DataBaseHelper.getInstance();
		daoSessionModel = dbHelper.getSessionDao();
		
		try {
			QueryBuilder<SessionModel, String> qb = daoSessionModel.queryBuilder();
			qb.orderBy("time", false);
			listSessionModel = qb.where().eq("type", SessionModel.SessionType.CHAT).query();
		} catch (SQLException e) {
			e.printStackTrace();
			listSessionModel = null;
		}
		return listSessionModel;
	}
	
	/**
	 * Returns the session with this id, or null if absent or on failure.
	 */
	public static SessionModel getSession(String sessionId){
		DataBaseHelper dbHelper = null;
		Dao<SessionModel, String> daoSessionModel = null;
		SessionModel sessionModel = null;
		dbHelper = DataBaseHelper.getInstance();
		daoSessionModel = dbHelper.getSessionDao();
		
		try {
			sessionModel = daoSessionModel.queryForId(sessionId);
		} catch (SQLException e) {
			e.printStackTrace();
			sessionModel = null;
		}
		return sessionModel;
	}
	
	/**
	 * Returns all suggested friends ordered by id descending, or null on failure.
	 */
	public static List<SuggestFriendsModel> getSuggestFriend(){
		DataBaseHelper dbHelper = null;
		Dao<SuggestFriendsModel, Integer> daoSuggestFriendsModel = null;
		List<SuggestFriendsModel> list = null;
		dbHelper = DataBaseHelper.getInstance();
		daoSuggestFriendsModel = dbHelper.getSuggestFriendsDao();
		QueryBuilder<SuggestFriendsModel, Integer> qb = daoSuggestFriendsModel.queryBuilder();
		try {
			list = qb.orderBy("id", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * Returns the liked entry whose id equals uid, or null if absent or on failure.
	 */
	public static SuggestLikedModel getSuggestLiked(int uid){
		DataBaseHelper dbHelper = null;
		Dao<SuggestLikedModel, Integer> daoSuggestLikedModel = null;
		SuggestLikedModel suggestLikedModel = null;
		dbHelper = DataBaseHelper.getInstance();
		daoSuggestLikedModel = dbHelper.getSuggestLikedDao();
		
		try {
			suggestLikedModel = daoSuggestLikedModel.queryForId(uid);
		} catch (SQLException e) {
			e.printStackTrace();
			suggestLikedModel = null;
		}
		return suggestLikedModel;
	}
	
	/**
	 * Partial session update: a null string or a zero time keeps the stored value. Returns the
	 * rows updated, or 0 when the session does not exist or the write throws.
	 */
	public static int updateSession(String sessionId, String title, String describe, String headImgURL, long time){
		DataBaseHelper dbHelper = DataBaseHelper.getInstance();
		Dao<SessionModel, String> daoSession = dbHelper.getSessionDao();
		int nReturn = 0;
		try {
			SessionModel sessionModel = daoSession.queryForId(sessionId);
			if(sessionModel != null){
				if(title != null){
					sessionModel.setTitle(title);
				}
				if(describe != null){
					sessionModel.setDescribe(describe);
				}
				if(headImgURL != null){
					sessionModel.setHeadImgURL(headImgURL);
				}
				if(time != 0){
					sessionModel.setTime(time);
				}
				nReturn = daoSession.update(sessionModel);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			nReturn = 0;
		}
		return nReturn;
	}
	
	
	//--------insert into database--------
	
	public static boolean saveData(TDResSync tdResSync){
		// Applies each section of a full sync response that is present, each through its typed
		// overload, which also records that section's version. The non-short-circuit &= keeps
		// processing later sections after an earlier failure. The result is true only if every
		// attempted section succeeded.
		boolean bReturn = true;
		if(tdResSync.getFrids() != null){
			bReturn &= createOrUpdateFriend(tdResSync.getFrids());
		}
		if(tdResSync.getMeetin() != null){
			bReturn &= createOrUpdateMeetinLayout(tdResSync.getMeetin());
		}
		if(tdResSync.getSuggestFrids() != null){
			bReturn &= createOrUpdateSuggestFriends(tdResSync.getSuggestFrids());
		}
		if(tdResSync.getSuggestLiked() != null){
			bReturn &= createOrUpdateSuggestLiked(tdResSync.getSuggestLiked());
		}
		if(tdResSync.getSession() != null){
			bReturn &= createOrUpdateSession(tdResSync.getSession());
		}
		// The profile section is applied only when it carries at least one friend; otherwise its
		// version is not recorded from this response.
		if(tdResSync.getFridProfile() != null && tdResSync.getFridProfile().getFrids() != null && tdResSync.getFridProfile().getFrids().size() > 0){
			bReturn &= createOrUpdateFriend(tdResSync.getFridProfile());
		}
		return bReturn;
	}

	/**
	 * Converts the synced session map and merges it through the transactional list overload.
	 * Returns false when that throws. No version is stored here.
	 */
	public static boolean createOrUpdateSession(HashMap<String, TDSyncSession> sessions){
		List<SessionModel> list = DataConverter.TDSyncSession2SessionModel(sessions);
		
		boolean bReturn = true;
		try {
			createOrUpdateSession(list);
		} catch (SQLException e) {
			e.printStackTrace();
			bReturn = false;
		}
		return bReturn;
	}
	
	/**
	 * Saves the layout JSON to preferences first, then writes the type rows and the active rows,
	 * each in its own transaction. The meetin version is saved only when both table writes
	 * succeeded, so a failed sync keeps the old version.
	 */
	public static boolean createOrUpdateMeetinLayout(TDSyncMeetinLayout meetInLayout) {
		
		boolean bReturn = true;
		
		List<Map<Integer, ArrayList<Integer>>> layout = meetInLayout.getLayout();
		Gson gson = new Gson();
		// Saved before the table writes and regardless of their outcome; getMeetinLayout reads
		// this string back.
		String layoutStr = gson.toJson(layout);
		MeetInSharedPreferences.setMeetInLayouts(MeetInApplication.getContext(), layoutStr);
		
	
		
		ArrayList<MEventCategory> meventCategories =  meetInLayout.getTypes();
		if(meventCategories != null && meventCategories.size() > 0){
			List<MeetinLayoutModel> listMeetinLayoutModel = DataConverter.MEventCategory2MeetinLayoutModel(meventCategories);
			try {
				createOrUpdateMeetinLayout(listMeetinLayoutModel);
			} catch (SQLException e) {
				bReturn = false;
				e.printStackTrace();
			}
		}
		ArrayList<MEvent> meetinActives =  meetInLayout.getActives();
		if(meetinActives != null && meetinActives.size() > 0){
			List<MeetinActivesModel> meetinActivesModel = DataConverter.MEvent2MeetinActivesModel(meetinActives);
			try {
				createOrUpdateMeetinActives(meetinActivesModel);
			} catch (SQLException e) {
				bReturn = false;
				e.printStackTrace();
			}
		}
		if(bReturn){
			MeetInSharedPreferences.setDataVersion(MeetInApplication.getContext(),"meetinVersion", meetInLayout.getVersion());
		}
		return bReturn;
	}
	
	
	/**
	 * Applies a friend sync. When the payload is not incremental, the friends table is emptied
	 * first, making the list a full replacement; a failure to clear is only printed and does not
	 * make the result false. Friends and their actives are written in two separate transactions.
	 * fridsVersion is stored only when both writes succeeded.
	 */
	public static boolean createOrUpdateFriend(TDSyncFriend tdFriend) {
		boolean bReturn = true;
		
		boolean addition = tdFriend.isAddition();
		if (!addition) {
			try {
				TableUtils.clearTable(DataBaseHelper.getInstance().getConnectionSource(), FriendsModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		ArrayList<FriendInfo> list = tdFriend.getFrids();
		if(list != null && list.size() > 0){
			ArrayList<MUser> listMUser = new ArrayList<MUser>();
			ArrayList<MEvent> listMEvent = new ArrayList<MEvent>();
			FriendInfo info = null;
			MUser user = null;
			// Copies the per-friend values held on FriendInfo onto the user before conversion, so
			// the FriendsModel gets fly, picture index, the attached event's id and the friend
			// date. listMUser and listMEvent stay index-aligned.
			for(int i=0;i<list.size();i++){
				info = list.get(i);
				user = info.getUser();
				MEvent event = info.getMeetin();
				user.setFly(info.getFly());
				user.setPicIdx(info.getPicIdx());
				user.setMeetId(event.getId());
				user.setFriDate(info.getFriDate());
				listMUser.add(user);
				listMEvent.add(event);
			}
			List<FriendsModel> listFriendsModel = DataConverter.MUser2FrienddsModel(listMUser);
			try {
				DataBaseManager.createOrUpdateFriend(listFriendsModel);
			} catch (SQLException e) {
				bReturn = false;
				e.printStackTrace();
			}
			
			List<MeetinActivesModel> listMeetinActivesModel = DataConverter.MEvent2MeetinActivesModel(listMEvent);
			try {
				DataBaseManager.createOrUpdateMeetinActives(listMeetinActivesModel);
			} catch (SQLException e) {
				bReturn = false;
				e.printStackTrace();
			}
		}
		
		//insert version
		if(bReturn){
			MeetInSharedPreferences.setDataVersion(MeetInApplication.getContext(),"fridsVersion", tdFriend.getVersion());
		}
		return bReturn;
	}
	

	
	/**
	 * Suggested-friend sync: clears the table first unless the payload is incremental, then
	 * upserts a non-empty list. suggestVersion is saved only when the upsert did not throw. A
	 * clear failure is printed but does not change the result.
	 */
	public static boolean createOrUpdateSuggestFriends(TDSyncSuggestFriends tdSuggestFriend) {
		boolean bReturn = true;
		
		boolean addition = tdSuggestFriend.isAddition();
		if (!addition) {
			try {
				TableUtils.clearTable(DataBaseHelper.getInstance().getConnectionSource(), SuggestFriendsModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		ArrayList<MSuggestFriend> list = tdSuggestFriend.getSuggestFrids();
		if(list != null && list.size() > 0){
			List<SuggestFriendsModel> listSFM = DataConverter.MSuggestFriend2SuggestFriendsModel(list);
			try {
				DataBaseManager.createOrUpdateSuggestFriends(listSFM);
			} catch (SQLException e) {
				bReturn = false;
				e.printStackTrace();
			}
		}
		
		//insert version
		if(bReturn){
			MeetInSharedPreferences.setDataVersion(MeetInApplication.getContext(),"suggestVersion", tdSuggestFriend.getVersion());
		}
		
		return bReturn;
	}
	
	/**
	 * Liked-user sync, with the same clear, write and version rules as the suggested-friend sync.
	 * The list writer also creates or refreshes a session per liked user.
	 */
	public static boolean createOrUpdateSuggestLiked(TDSyncSuggestLiked tdSuggestLiked) {
		boolean bReturn = true;
		
		boolean addition = tdSuggestLiked.isAddition();
		if (!addition) {
			try {
				TableUtils.clearTable(DataBaseHelper.getInstance().getConnectionSource(), SuggestLikedModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		ArrayList<MSuggestFriend> list = tdSuggestLiked.getSuggestLiked();
		if(list != null && list.size() > 0){
			List<SuggestLikedModel> listSLM = DataConverter.MSuggestFriend2SuggestLikedModel(list);
			try {
				DataBaseManager.createOrUpdateSuggestLiked(listSLM);
			} catch (SQLException e) {
				bReturn = false;
				e.printStackTrace();
			}
		}
		
		//insert version
		if(bReturn){
			MeetInSharedPreferences.setDataVersion(MeetInApplication.getContext(),"suggestLikedVersion", tdSuggestLiked.getVersion());
		}
		
		return bReturn;
	}
	
	//--tcp---------------------------------
	public static boolean saveData(TDResMessageList resMessageList) {
		// Stores a message list pushed over TCP for one session, then refreshes or creates that
		// session. When the more flag is set, the whole message table is cleared first, for every
		// session. Returns false when the message write throws or the session write changes other
		// than one row. When no session exists and the other user is not a friend, nothing is
		// created and the result stays true.
		boolean bReturn = true;
		
		//0.clear
		boolean more = resMessageList.isMore();
		if(more){
			try {
				TableUtils.clearTable(DataBaseHelper.getInstance().getConnectionSource(), MessageModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		//1.msg
		List<MessageModel> listMessageModel = DataConverter.TDMessage2MessageModel(resMessageList.getMsgs());
		try {
			// A null list makes this a no-op that returns 0, which is not treated as a failure
			// here.
			createOrUpdateMessageInner(listMessageModel);
		} catch (SQLException e) {
			bReturn = false;
			e.printStackTrace();
		}
		
		//2.session
		if(bReturn && resMessageList.getMsgs() != null && !resMessageList.getMsgs().isEmpty()){
			// Only runs when the messages were stored and there is at least one. The description
			// comes from the last message of the batch.
			String sessionId = resMessageList.getSessionid();
			SessionModel sessionModel = getSession(sessionId);
			// A new session is built only for a known friend. It takes title, avatar, active and
			// vip from the friend row and is always marked unread.
			if(sessionModel == null){
				int otherId = CommonMethod.getOtherIdFromSessionId(sessionId);
				FriendsModel fm = getFriendsModel(otherId);
				if(fm != null){
					sessionModel = new SessionModel();
					sessionModel.setSessionId(resMessageList.getSessionid());
					sessionModel.setVersion(resMessageList.getVersion());
					sessionModel.setType(SessionModel.SessionType.CHAT);
					sessionModel.setTime(System.currentTimeMillis());
					sessionModel.setHasNew(true);
					sessionModel.setTitle(fm.getNickName());
					sessionModel.setHeadImgURL(fm.getHeadImgURL());
					sessionModel.setDescribe(CommonMethod.getTextFromMessage(resMessageList.getMsgs().get(resMessageList.getMsgs().size() - 1)));
					sessionModel.setActiveId(fm.getMeetId());
					sessionModel.setCreateTime(fm.getCreateTime());
					sessionModel.setVip(fm.getVip());
					
					MeetinActivesModel mam = getMeetinActivesById(fm.getMeetId());
					if(mam != null){
						sessionModel.setaVersion(mam.getVersion());
					}
					
					
					// createOrUpdateSession returns ORMLite's changed-row count, so exactly 1
					// means the insert went through.
					if(createOrUpdateSession(sessionModel) == 1){
						bReturn = true;
					} else{
						bReturn = false;
					}
				}
			} else{
				sessionModel.setDescribe(CommonMethod.getTextFromMessage(resMessageList.getMsgs().get(resMessageList.getMsgs().size() - 1)));
				sessionModel.setVersion(resMessageList.getVersion());
				sessionModel.setTime(System.currentTimeMillis());
				// An existing session is flagged unread unless it is the one open in the chat
				// screen. Its version is replaced by the list's version, and its time by now.
				if(!sessionModel.getSessionId().equals(SingleChatActivity.currentSessionId)){
					sessionModel.setHasNew(true);
				}
				if(createOrUpdateSession(sessionModel) == 1){
					bReturn = true;
				} else{
					bReturn = false;
				}
			}
		}
		
		return bReturn;
	}
	
	/**
	 * Suggested-friend push, with the same clear rule as the sync variant. Any non-null list is
	 * written, including an empty one, so an empty non-incremental push leaves the table cleared.
	 * suggestVersion is saved when the write did not throw.
	 */
	public static boolean createOrUpdateSuggestFriends(TDResNewSuggestFriend sFriend) {
		boolean bReturn = true;
		
		boolean addition = sFriend.isAddition();
		if (!addition) {
			try {
				TableUtils.clearTable(DataBaseHelper.getInstance().getConnectionSource(), SuggestFriendsModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		ArrayList<MSuggestFriend> list = sFriend.getSuggestFrids();
		if(list != null){
			List<SuggestFriendsModel> listSFM = DataConverter.MSuggestFriend2SuggestFriendsModel(list);
			try {
				DataBaseManager.createOrUpdateSuggestFriends(listSFM);
			} catch (SQLException e) {
				bReturn = false;
				e.printStackTrace();
			}
		}
		
		//insert version
		if(bReturn){
			MeetInSharedPreferences.setDataVersion(MeetInApplication.getContext(),"suggestVersion", sFriend.getVersion());
		}
		return bReturn;
	}
	
	/**
	 * Friend-change push: the same clear and write steps as the friend sync, followed by creating
	 * a CHAT session for each listed friend that has none. Existing sessions get only the title,
	 * avatar and vip refresh the friend writer already applies. fridsVersion is saved only when
	 * the friend and active writes succeeded; session errors do not affect the result.
	 */
	public static boolean createOrUpdateFriend(TDResFriendChange fChange) {
		boolean bReturn = true;
		
		boolean addition = fChange.isAddition();
		if (!addition) {
			try {
				TableUtils.clearTable(DataBaseHelper.getInstance().getConnectionSource(), FriendsModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		ArrayList<FriendInfo> list = fChange.getFrids();
		// Unlike the sync variant, an empty list is accepted here; the loops then do nothing.
		if(list != null){
			ArrayList<MUser> listMUser = new ArrayList<MUser>();
			ArrayList<MEvent> listMEvent = new ArrayList<MEvent>();
			FriendInfo info = null;
			MUser user = null;
			for(int i=0;i<list.size();i++){
				info = list.get(i);
				user = info.getUser();
				MEvent event = info.getMeetin();
				user.setFly(info.getFly());
				user.setPicIdx(info.getPicIdx());
				user.setMeetId(event.getId());
				user.setFriDate(info.getFriDate());
				listMUser.add(user);
				listMEvent.add(event);
			}
			List<FriendsModel> listFriendsModel = DataConverter.MUser2FrienddsModel(listMUser);
			try {
				DataBaseManager.createOrUpdateFriend(listFriendsModel);
			} catch (SQLException e) {
				bReturn = false;
				e.printStackTrace();
			}
			
			List<MeetinActivesModel> listMeetinActivesModel = DataConverter.MEvent2MeetinActivesModel(listMEvent);
			try {
				DataBaseManager.createOrUpdateMeetinActives(listMeetinActivesModel);
			} catch (SQLException e) {
				bReturn = false;
				e.printStackTrace();
			}
			
			//new friend，session
			DataBaseHelper dbHelper = DataBaseHelper.getInstance();
			Dao<SessionModel, String> daoSession = dbHelper.getSessionDao();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Session inserts share one transaction. Each SQLException is caught per friend, so
			// one bad row does not stop the rest, and the transaction is still marked successful.
			db.beginTransaction();
			try {
				DatabaseConnection conn = dbHelper.getConnectionSource().getReadWriteConnection();
				daoSession.setAutoCommit(conn, false);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			for(int i=0;i<listMUser.size();i++){
				user = listMUser.get(i);
				MEvent event = listMEvent.get(i);
				
				// Same session-id derivation as the friend list writer, so both paths agree on the
				// key for a given user.
				String sessionId = CommonMethod.getSessionId(user.getId());
				SessionModel sessionModel = null;
				try {
					sessionModel = daoSession.queryForId(sessionId);
					if(sessionModel == null){
						sessionModel = new SessionModel();
						sessionModel.setSessionId(sessionId);
						sessionModel.setActiveId(event.getId());
						sessionModel.setHeadImgURL(user.getHeadImgURL());
						sessionModel.setTitle(user.getNickName());
						sessionModel.setTime(System.currentTimeMillis());
						sessionModel.setType(SessionModel.SessionType.CHAT);
						// The session's version starts at 0 for a session created from a friend
						// change; the active version comes from the attached event.
						sessionModel.setVersion(0);
						sessionModel.setaVersion(event.getVersion());
						sessionModel.setPicIndex(user.getPicIdx());
						sessionModel.setFly(user.getFly());
						sessionModel.setCreateTime(user.getFriDate());
						sessionModel.setVip(user.getVip());
						
						// show the latest stored message as the session description
						List<MessageModel> listMessage = DataBaseManager.getMessage(sessionId, System.currentTimeMillis(), 1);
						// A friend with stored history gets the unread flag and that message's
						// text. A friend with no stored messages gets a session with no
						// description and hasNew not set.
						if(listMessage != null && listMessage.size() > 0){
							MessageModel model = listMessage.get(0);
							sessionModel.setHasNew(true);
							sessionModel.setDescribe(CommonMethod.getTextFromMessage(model));
						}
						daoSession.create(sessionModel);
					} 
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		
		//insert version
		if(bReturn){
			MeetInSharedPreferences.setDataVersion(MeetInApplication.getContext(),"fridsVersion", fChange.getVersion());
		}
		return bReturn;
	}
	
	/**
	 * Profile-change push: upserts the changed friends without clearing the table, and the list
	 * writer refreshes the matching session titles, avatars and vip flags. fridProfileVersion is
	 * saved unless the write threw, so an empty or null list still saves the version.
	 */
	public static boolean createOrUpdateFriend(TDResUserInfoChange fInfoChange) {
		boolean bReturn = true;
		ArrayList<MUser> list = fInfoChange.getFrids();
		if(list != null && list.size() > 0){
			List<FriendsModel> listFriendsModel = DataConverter.MUser2FrienddsModel(list);
			try {
				DataBaseManager.createOrUpdateFriend(listFriendsModel);
			} catch (SQLException e) {
				e.printStackTrace();
				bReturn = false;
			}
		}
		
		//insert version
		if(bReturn){
			MeetInSharedPreferences.setDataVersion(MeetInApplication.getContext(),"fridProfileVersion", fInfoChange.getVersion());
		}
		return bReturn;
	}

	/**
	 * Liked push, with the same rules as the suggested-friend push: clears the liked table unless
	 * incremental and accepts an empty list. Session rows for liked users are handled by the list
	 * writer.
	 */
	public static boolean createOrUpdateSuggestLiked(TDResLiked tdResLiked) {
		boolean bReturn = true;
		
		boolean addition = tdResLiked.isAddition();
		if (!addition) {
			try {
				TableUtils.clearTable(DataBaseHelper.getInstance().getConnectionSource(), SuggestLikedModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		ArrayList<MSuggestFriend> list = tdResLiked.getSuggestLiked();
		if(list != null){
			List<SuggestLikedModel> listSLM = DataConverter.MSuggestFriend2SuggestLikedModel(list);
			try {
				DataBaseManager.createOrUpdateSuggestLiked(listSLM);
			} catch (SQLException e) {
				bReturn = false;
				e.printStackTrace();
			}
		}
		
		//insert version
		if(bReturn){
			MeetInSharedPreferences.setDataVersion(MeetInApplication.getContext(),"suggestLikedVersion", tdResLiked.getVersion());
		}
		return bReturn;
	}

	/**
	 * Deletes by the session's id and returns true unless a SQLException is thrown, even when no
	 * row matched. The session's messages stay in the message table.
	 */
	public static boolean deleteSession(SessionModel session) {
		DataBaseHelper dbh = DataBaseHelper.getInstance();
		Dao<SessionModel, String> daoSession = dbh.getSessionDao();
		boolean bReturn = true;
		try {
			daoSession.deleteById(session.getSessionId());
		} catch (SQLException e) {
			bReturn = false;
			e.printStackTrace();
		}
		return bReturn;
	}
	
	/**
	 * Clears the unread flag. Returns true whenever the update ran without error, including when
	 * no session had the id.
	 */
	public static boolean setSessionRead(String sessionId){
		DataBaseHelper dbh = DataBaseHelper.getInstance();
		Dao<SessionModel, String> daoSession = dbh.getSessionDao();
		boolean bReturn = false;
		
		try {
			UpdateBuilder<SessionModel, String> builder = daoSession.updateBuilder();
			builder.updateColumnValue("hasNew", false).where().idEq(sessionId);
			builder.update();
			bReturn = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bReturn;
	}
	
	/**
	 * Stricter than the SessionModel overload: returns false unless exactly one row was deleted.
	 */
	public static boolean deleteSession(String sessionId) {
		DataBaseHelper dbh = DataBaseHelper.getInstance();
		Dao<SessionModel, String> daoSession = dbh.getSessionDao();
		boolean bReturn = true;
		try {
			if(daoSession.deleteById(sessionId) != 1){
				bReturn = false;
			}
		} catch (SQLException e) {
			bReturn = false;
			e.printStackTrace();
		}
		return bReturn;
	}

	/**
	 * Returns true unless the delete throws; a missing id still counts as success.
	 */
	public static boolean deleteSuggestFriend(int id) {
		DataBaseHelper dbh = DataBaseHelper.getInstance();
		Dao<SuggestFriendsModel, Integer> daoSuggestFriend = dbh.getSuggestFriendsDao();
		boolean bReturn = true;
		try {
			daoSuggestFriend.deleteById(id);
		} catch (SQLException e) {
			bReturn = false;
			e.printStackTrace();
		}
		return bReturn;
	}

	/**
	 * Returns true unless the delete throws, so an id with no liked row still counts as success;
	 * any session created for that user is not removed here.
	 */
	public static boolean deleteSuggestLiked(int id) {
		DataBaseHelper dbh = DataBaseHelper.getInstance();
		Dao<SuggestLikedModel, Integer> daoSuggestLiked = dbh.getSuggestLikedDao();
		boolean bReturn = true;
		try {
			daoSuggestLiked.deleteById(id);
		} catch (SQLException e) {
			bReturn = false;
			e.printStackTrace();
		}
		return bReturn;
	}
	
	/**
	 * Returns false unless exactly one friend row was removed. The friend's session, messages and
	 * actives are not deleted here.
	 */
	public static boolean deleteFriend(int id) {
		DataBaseHelper dbh = DataBaseHelper.getInstance();
		Dao<FriendsModel, Integer> daoFriends = dbh.getFriendsDao();
		boolean bReturn = true;
		try {
			if(daoFriends.deleteById(id) != 1){
				bReturn = false;
			}
		} catch (SQLException e) {
			bReturn = false;
			e.printStackTrace();
		}
		return bReturn;
	}
}
