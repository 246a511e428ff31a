/*
 * Owns the app's SQLite database through ORMLite. One lazily built instance creates the eight
 * model tables on a fresh install and migrates older schemas step by step up to version 7. Each
 * DAO getter caches its DAO in a field on first call, and the migration steps use those same
 * getters. Any failed migration step drops all eight tables, recreates them and clears the stored
 * data version in shared preferences, so local data is lost.
 */
package com.zenbetra.meetin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.database.model.DataVersionModel;
import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.database.model.MeetinLayoutModel;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.database.model.SuggestFriendsModel;
import com.zenbetra.meetin.database.model.SuggestLikedModel;
import com.zenbetra.meetin.utils.CommonMethod;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

/**
 * 
 * ORMLite的基类
 * 
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * 数据库的名字
	 */
	public final static String dbName = "meetin.db";

	/**
	 * Raising this makes the open helper call onUpgrade with the device's stored version. Each new
	 * version needs a matching oldVersion < N block there.
	 */
	private static final int DATABASE_VERSION = 7;

	/**
	 * 好友信息的
	 */
	private Dao<FriendsModel, Integer> daoFriendsModel;
	/**
	 * 当前请求到的数据库的版本
	 */
	private Dao<DataVersionModel, Integer> daoDataVersionModel;

	/**
	 * Cached DAOs, null until their getter first succeeds.
	 */
	private Dao<MeetinLayoutModel, Integer> daoMeetinLayoutModel;
	private Dao<MeetinActivesModel, Integer> daoMeetinActivesModel;
	private Dao<MessageModel, Long> daoMessagModel;
	private Dao<SessionModel, String> daoSessionModel;
	private Dao<SuggestFriendsModel, Integer> daoSuggestFriendsModel;
	private Dao<SuggestLikedModel, Integer> daoSuggestLiked;

	/**
	 * Holder idiom: the JVM builds the instance once, on the first getInstance call.
	 * MeetInApplication.getContext() must already be non-null at that point.
	 */
	private static class DataBaseHelperHolder {
		static DataBaseHelper dataBaseHelper = new DataBaseHelper(MeetInApplication.getContext(), dbName);
	}

	private DataBaseHelper(Context context, String dbName) {
		super(context, dbName, null, DATABASE_VERSION);
	}

	public static DataBaseHelper getInstance() {
		return DataBaseHelperHolder.dataBaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		// Tables are created in this order. If one throws, the rest are skipped and the error is
		// only logged.
		try {
			TableUtils.createTable(connectionSource, DataVersionModel.class);
			TableUtils.createTable(connectionSource, FriendsModel.class);
			TableUtils.createTable(connectionSource, MeetinActivesModel.class);
			TableUtils.createTable(connectionSource, MeetinLayoutModel.class);
			TableUtils.createTable(connectionSource, MessageModel.class);
			TableUtils.createTable(connectionSource, SessionModel.class);
			TableUtils.createTable(connectionSource, SuggestFriendsModel.class);
			TableUtils.createTable(connectionSource, SuggestLikedModel.class);
		} catch (java.sql.SQLException e) {
			Log.e(DataBaseHelper.class.getName(), "Unable to create datbases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.d(DataBaseHelper.class.getSimpleName(), "alert table");
		// A version-1 database is wiped and rebuilt with no data kept.
		if (oldVersion == 1) {
			dropTableAndReCreate(sqLiteDatabase, connectionSource);
		} else {
			// These blocks are separate ifs, not else-if, so a database at version 4 runs the < 5,
			// < 6 and < 7 blocks in that order.
			if (oldVersion < 3) {
				Dao<FriendsModel, Integer> friendsModelDao = getFriendsDao();
				// 更新数据库
				try {
					friendsModelDao.executeRawNoArgs("ALTER TABLE Friends ADD COLUMN meetId INTEGER;");
				} catch (SQLException e) {
					e.printStackTrace();
					// The blocks below still run after this, against the freshly created tables.
					dropTableAndReCreate(sqLiteDatabase, connectionSource);
				}
			}

			if (oldVersion < 4) {
				Dao<FriendsModel, Integer> friendsModelDao = getFriendsDao();
				Dao<SessionModel, String> sessionModelDao = getSessionDao();
				// 更新数据库
				try {
					// Both columns share one try. If the second ALTER fails, the first column has
					// already been added, but the full wipe still happens.
					friendsModelDao.executeRawNoArgs("ALTER TABLE Friends ADD COLUMN createTime LONG;");
					sessionModelDao.executeRawNoArgs("ALTER TABLE Session ADD COLUMN createTime LONG;");
				} catch (SQLException e) {
					e.printStackTrace();
					dropTableAndReCreate(sqLiteDatabase, connectionSource);
				}

			}

			if(oldVersion < 5){
				Log.d(DataBaseHelper.class.getSimpleName(),"oldVersion:"+oldVersion);
				Dao<FriendsModel, Integer> friendsModelDao = getFriendsDao();
				// 更新数据库
				try {
					friendsModelDao.executeRawNoArgs("ALTER TABLE Friends ADD COLUMN sortKey TEXT;");
					// This only starts a thread and returns at once, so sort keys are filled in
					// later. Errors in that thread never reach this catch.
					updateFriendsModelData();
				} catch (SQLException e) {
					e.printStackTrace();
					dropTableAndReCreate(sqLiteDatabase, connectionSource);
				}
			}

			if(oldVersion < 6){
				Dao<FriendsModel, Integer> friendsModelDao = getFriendsDao();
				// 更新数据库
				Dao<SessionModel, String> sessionModelDao = getSessionDao();
				Dao<SuggestFriendsModel, Integer> suggestFriendsModelDao = getSuggestFriendsDao();
				Dao<SuggestLikedModel, Integer> suggestLikedModelDao = getSuggestLikedDao();
				// 更新数据库
				try {
					// Four tables share one try. A failure on any of them wipes everything,
					// including columns already added.
					friendsModelDao.executeRawNoArgs("ALTER TABLE Friends ADD COLUMN vip TEXT;");
					sessionModelDao.executeRawNoArgs("ALTER TABLE Session ADD COLUMN vip TEXT;");
					suggestFriendsModelDao.executeRawNoArgs("ALTER TABLE SuggestFriends ADD COLUMN vip TEXT;");
					suggestLikedModelDao.executeRawNoArgs("ALTER TABLE SuggestLiked ADD COLUMN vip TEXT;");
				} catch (SQLException e) {
					e.printStackTrace();
					dropTableAndReCreate(sqLiteDatabase, connectionSource);
				}
			}
			if (oldVersion < 7) {
				Dao<MeetinActivesModel, Integer> meetinActivesModelDao = getMeetInActivesDao();
				// 更新数据库
				try {
					// If the first ALTER fails, the second is never tried and the wipe follows.
					meetinActivesModelDao.executeRawNoArgs("ALTER TABLE MeetinActives ADD COLUMN describes TEXT;");
					meetinActivesModelDao.executeRawNoArgs("ALTER TABLE MeetinActives ADD COLUMN status TEXT;");
				} catch (SQLException e) {
					e.printStackTrace();
					dropTableAndReCreate(sqLiteDatabase, connectionSource);
				}
			}
		}
	}

	/**
	 * Gives each friend with a null or empty sortKey a key built from its nickname, on a separate
	 * thread.
	 */
	private void updateFriendsModelData() {
		Log.d(DataBaseHelper.class.getSimpleName(),"updateFriendsModelData");

		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(DataBaseHelper.class.getSimpleName(),"updateFriendsModelData RUN");
				Dao<FriendsModel, Integer> friendsModelDao = getFriendsDao();
				List<FriendsModel> models = null;
				try {
					models = friendsModelDao.queryForAll();
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// A failed query leaves models null, and an empty table has nothing to fill. Both
				// end the thread here.
				if (models == null || models.size() <= 0) {
					return;
				}
				Log.d(DataBaseHelper.class.getSimpleName(),"listFriends");
				int i = 0;
				// One try wraps the whole loop, so the first failing update stops every friend
				// after it.
				try {
					for (FriendsModel model : models) {
						Log.d(DataBaseHelper.class.getSimpleName(),"list:"+ i++);
						Log.d(DataBaseHelper.class.getSimpleName(),"model.getSortKey():"+ model.getSortKey());
						if(model.getSortKey() == null || "".equals(model.getSortKey())){
							// If a nickname Tom has the pinyin form tom, the steps give tomTom and
							// then TOMTOM. Locale.ENGLISH keeps upper-casing the same on every
							// device locale.
							String sortKey = CommonMethod.getStringPinYin(model.getNickName());
							sortKey = sortKey + model.getNickName();
							sortKey = CommonMethod.replaceBlank(sortKey);
							sortKey = sortKey.toUpperCase(Locale.ENGLISH);
							Log.d(DataBaseHelper.class.getSimpleName(),"sortKey:"+sortKey);
							model.setSortKey(sortKey);
							// Each changed row is written back on its own.
							friendsModelDao.update(model);
						}

					}
					Log.d(DataBaseHelper.class.getSimpleName(),"updateFriendsModelData success");
				} catch (SQLException e) {
					e.printStackTrace();
					Log.d(DataBaseHelper.class.getSimpleName(),"updateFriendsModelData error"+e.getMessage());
				}
			}
		}).start();

	}

	/**
	 * 删除表格并且重新创建
	 * 
	 * @param sqLiteDatabase
	 *            {@link SQLiteDatabase}
	 * @param connectionSource
	 *            {@link ConnectionSource}
	 */
	private final void dropTableAndReCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			// The true flag tells ORMLite to ignore errors, so a table that doesn't exist doesn't
			// stop the rest from being dropped.
			TableUtils.dropTable(connectionSource, DataVersionModel.class, true);
			TableUtils.dropTable(connectionSource, FriendsModel.class, true);
			TableUtils.dropTable(connectionSource, MeetinActivesModel.class, true);
			TableUtils.dropTable(connectionSource, MeetinLayoutModel.class, true);
			TableUtils.dropTable(connectionSource, MessageModel.class, true);
			TableUtils.dropTable(connectionSource, SessionModel.class, true);
			TableUtils.dropTable(connectionSource, SuggestFriendsModel.class, true);
			TableUtils.dropTable(connectionSource, SuggestLikedModel.class, true);
			// Rebuilds the empty tables through the same path as a fresh install.
			onCreate(sqLiteDatabase, connectionSource);

			// Clears the stored data version so it no longer describes rows that were just
			// dropped.
			MeetInSharedPreferences.clearDataVersion(MeetInApplication.getContext());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前的数据库版本号
	 * 
	 * @return {@link Dao}
	 */
	public Dao<DataVersionModel, Integer> getDataVersionDao() {
		// On SQLException the field stays null, null is returned, and the next call tries getDao
		// again. The other getters follow the same pattern.
		if (daoDataVersionModel == null) {
			try {
				daoDataVersionModel = getDao(DataVersionModel.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return daoDataVersionModel;
	}

	public Dao<FriendsModel, Integer> getFriendsDao() {
		if (daoFriendsModel == null) {
			try {
				daoFriendsModel = getDao(FriendsModel.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return daoFriendsModel;
	}

	public Dao<MeetinActivesModel, Integer> getMeetInActivesDao() {
		if (daoMeetinActivesModel == null) {
			try {
				daoMeetinActivesModel = getDao(MeetinActivesModel.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return daoMeetinActivesModel;
	}

	public Dao<MeetinLayoutModel, Integer> getMeetInLayoutDao() {
		if (daoMeetinLayoutModel == null) {
			try {
				daoMeetinLayoutModel = getDao(MeetinLayoutModel.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return daoMeetinLayoutModel;
	}

	/**
	 * Messages are keyed by Long, unlike the Integer-keyed models.
	 */
	public Dao<MessageModel, Long> getMessageDao() {
		if (daoMessagModel == null) {
			try {
				daoMessagModel = getDao(MessageModel.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return daoMessagModel;
	}

	/**
	 * Sessions are keyed by String.
	 */
	public Dao<SessionModel, String> getSessionDao() {
		if (daoSessionModel == null) {
			try {
				daoSessionModel = getDao(SessionModel.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return daoSessionModel;
	}

	public Dao<SuggestFriendsModel, Integer> getSuggestFriendsDao() {
		if (daoSuggestFriendsModel == null) {
			try {
				daoSuggestFriendsModel = getDao(SuggestFriendsModel.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return daoSuggestFriendsModel;
	}

	/**
	 * Same lazy caching as the other getters. On failure it returns null and retries on the next
	 * call.
	 */
	public Dao<SuggestLikedModel, Integer> getSuggestLikedDao() {
		if (daoSuggestLiked == null) {
			try {
				daoSuggestLiked = getDao(SuggestLikedModel.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return daoSuggestLiked;
	}

}
