/*
 * Static wrappers around Android SharedPreferences that hold the app's persisted state: per-table
 * data versions for the sync handshake, login tokens, the user's own profile, one-time flags,
 * layout JSON, server config strings and emoji escape words. Each method opens the file by name on
 * every call with MODE_PRIVATE, and every write uses commit(), which writes synchronously on the
 * calling thread. A missing key reads as a fixed default (0 for versions, -1 for uid and several
 * profile ints, null for strings, true or false depending on the flag), and setMyInfo treats these
 * same values as "not set". Emoji escape words live in a second file, so reads and clears of the
 * main file never touch them.
 */
package com.zenbetra.meetin;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.model.MUserDatail;
import com.zenbetra.meetin.model.MyInfo;

/**
 * sharedPreferences模块
 */
public class MeetInSharedPreferences {

	/**
	 * All values except emoji escape words live in this one file.
	 */
	public static final String FILE_NAME = "meetin";
	/**
	 * 根据key来获取talbeVersion
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getDataVersion(Context context,String key){
		// A missing key reads as 0, so a table that was never synced and one cleared by
		// clearDataVersion look the same to the sync request.
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, 0);
	}
	/**
	 * 通过key设置talbeVersion
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setDataVersion(Context context,String key,int value){
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// commit() blocks until the value is written, so calling this on the main thread does disk
		// I/O there.
		sharedPreferences.edit().putInt(key, value).commit();
	}
	/**
	 * 清除table version
	 * @param context
	 */
	public static void clearDataVersion(Context context){
		// Removes, in one commit, the five version keys sent in the sync request plus
		// configVersion; the next sync then sends 0 for each, and these key strings must stay in
		// step with the callers that read them.
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("fridProfileVersion");
		editor.remove("fridsVersion");
		editor.remove("meetinVersion");
		editor.remove("suggestLikedVersion");
		editor.remove("suggestVersion");
		editor.remove("configVersion");
		editor.commit();
	}
	
	/**
	 * 获取登录token
	 * @param context
	 * @return
	 */
	public static String getToken(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Returns null when no token has been stored, and that null is what the auth packet
		// carries.
		return preferences.getString("token", null);
	}
	/**
	 * 设置登录token
	 * @param context
	 * @param token
	 */
	public static void setToken(Context context,String token){
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("token", token).commit();
	}

	/**
	 * 获取dToken
	 * @param context
	 * @return
	 */
	public static String getDToken(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Stored under its own key, separate from the login token, with null as the default.
		return preferences.getString("dToken", null);
	}

	/**
	 * 设置dToken
	 * @param context
	 * @param dToken
	 */
	public static void setDToken(Context context,String dToken){
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("dToken", dToken).commit();
	}
	
	/**
	 *获取用户openId
	 * @param context
	 * @return
	 */
	public static String getOpenId(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Reads the same "openId" key that getMyInfo and setMyInfo use for the user detail.
		return preferences.getString("openId", null);
	}
	
	/**
	 * 获取用户id
	 * @param context
	 * @return
	 */
	public static int getUid(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// -1 means no uid is stored; this value goes straight into the auth packet.
		return sharedPreferences.getInt("uid",-1);
	}
	/**
	 * 同步获取用户profile
	 * @param context
	 * @return
	 */
	public static MyInfo getMyInfo(Context context){
		// Rebuilds the profile from flat keys; unset fields come back as the same sentinels (-1,
		// 0, null) that setMyInfo skips, so a field left unset stays unset across a save and load.
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		MyInfo myInfo = new MyInfo();
		MUser mUser = new MUser();
		mUser.setId(sharedPreferences.getInt("uid", -1));
		mUser.setGender(sharedPreferences.getInt("gender", -1));
		mUser.setHeadImgURL(sharedPreferences.getString("headImgUrl", null));
		mUser.setNickName(sharedPreferences.getString("nickname", null));
		mUser.setSignature(sharedPreferences.getString("signature", null));
		
		MUserDatail mDetail = new MUserDatail();
		// The detail id is copied from the user id, not stored separately, so it is -1 whenever
		// uid is missing.
		mDetail.setId(mUser.getId());
		mDetail.setBirthday(sharedPreferences.getLong("birthday", 0));
		mDetail.setCity(sharedPreferences.getString("city", null));
		mDetail.setConstellation(sharedPreferences.getInt("constellation", -1));
		mDetail.setHeight(sharedPreferences.getInt("height", -1));
		mDetail.setProvince(sharedPreferences.getString("province", null));
		mDetail.setSchwork(sharedPreferences.getString("schwork", null));
		mDetail.setMobile(sharedPreferences.getString("mobile", null));
		mDetail.setOpenId(sharedPreferences.getString("openId", null));
		
		myInfo.setmUser(mUser);
		myInfo.setmDetil(mDetail);
		return myInfo;
	}
	/**
	 * 设置用户的profile
	 * @param context
	 * @param myInfo
	 */
	public static void setMyInfo(Context context,MyInfo myInfo){
		SharedPreferences sharedPreferences  = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if(myInfo.getmUser() != null){
			MUser mUser = myInfo.getmUser();
			// uid is written whenever mUser is present, even if it is -1; every other field is
			// written only when it differs from its sentinel, so a partial profile updates just
			// those fields and keeps the rest.
			editor.putInt("uid", mUser.getId());
			if(mUser.getNickName() != null){
				editor.putString("nickname", mUser.getNickName());
			}
			if(mUser.getGender() != -1){
				editor.putInt("gender", mUser.getGender());
			}
			if(mUser.getHeadImgURL() != null){
				editor.putString("headImgUrl", mUser.getHeadImgURL());
			}
			if(mUser.getSignature() != null){
				editor.putString("signature", mUser.getSignature());
			}
		}
		// A null detail leaves every stored detail field unchanged, and a present detail
		// overwrites only its non-sentinel fields.
		if(myInfo.getmDetil() != null){
			MUserDatail mDetail = myInfo.getmDetil();
            if(mDetail.getHeight() != -1){
            	editor.putInt("height", mDetail.getHeight());
            }
            if(mDetail.getBirthday() != 0){
            	editor.putLong("birthday", mDetail.getBirthday());
            }
            if(mDetail.getCity() != null){
            	editor.putString("city", mDetail.getCity());
            }
            if(mDetail.getConstellation() != -1){
            	editor.putInt("constellation", mDetail.getConstellation());
            }
            if(mDetail.getProvince() != null){
            	editor.putString("province", mDetail.getProvince());
            }
            if(mDetail.getSchwork() != null){
            	editor.putString("schwork", mDetail.getSchwork());
            }
            if(mDetail.getMobile() != null){
            	editor.putString("mobile", mDetail.getMobile());
            }
            if(mDetail.getOpenId() != null){
            	editor.putString("openId", mDetail.getOpenId());
            }
		}
		// All puts go into one commit, so either every changed field is written or none is.
		editor.commit();
	}
	
	
	/**
	 * 判断是否第一次启动（进入引导页）
	 * @param context
	 * @return
	 */
	public static boolean isFirstInstall(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install reports first launch until setFirstInstallFalse is
		// called.
		return preferences.getBoolean("firstInstall", true);
	}
	/**
	 * 第一次进入引导页以后,将作为标记
	 * @param context
	 */
	public static void setFirstInstallFalse(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("firstInstall", false).commit();
	}
	
	/**
	 * 判断是否显示过匹配提示
	 * @param context
	 * @return
	 */
	public static boolean isShowMatchTips(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Defaults to false, so the tips count as not yet shown until setShowMatchTipsTrue records
		// them.
		return preferences.getBoolean("hasShowMatchTips", false);
	}
	/**
	 * 设置显示过匹配提示
	 * @param context
	 */
	public static void setShowMatchTipsTrue(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("hasShowMatchTips", true).commit();
	}

	/**
	 * 判断是否显示过匹配提示弹框
	 * @param context
	 * @return
	 */
	public static boolean isShowMatchTipsDialog(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Tracked separately from hasShowMatchTips, so the tips and the dialog are each shown
		// once, independently.
		return preferences.getBoolean("hasShowMatchTipsDialog", false);
	}
	/**
	 * 设置显示过匹配提示弹框
	 * @param context
	 */
	public static void setShowMatchTipsDialogTrue(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("hasShowMatchTipsDialog", true).commit();
	}
	
	/**
	 * 用来判断是否第一次进入详情页
	 * @param context
	 * @return
	 */
	public static boolean isFirstDetailActivity(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Defaults to true; setFirstDetailActivity stores false and never resets it.
		return preferences.getBoolean("firstDetail", true);
	}
	/**
	 * 设置进入过详情页
	 * @param context
	 */
	public static void setFirstDetailActivity(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("firstDetail", false).commit();
	}
	
	/**
	 * 用来判断是否第一次进入Fly界面
	 * @param context
	 * @return
	 */
	public static boolean isFirstFlyActivity(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Defaults to true until setFirstFlyActivity writes false.
		return preferences.getBoolean("firstFly", true);
	}
	/**
	 * 设置进入过Fly界面
	 * @param context
	 */
	public static void setFirstFlyActivity(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("firstFly", false).commit();
	}


	public static String getMeetInLayouts(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Returns the raw JSON string as saved, or null if none was saved.
		return preferences.getString("meetInLayouts", null);
	}

	public static void setMeetInLayouts(Context context,String jsonMeetInLayout){
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("meetInLayouts", jsonMeetInLayout).commit();
	}

	/**
	 * Config keys share the main file with every other entry, so they must not reuse names such as
	 * "token" or "uid"; saveConfig writes MATCH_EXPIRES and LIKE2_SUCC_TIPS here.
	 */
	public static void setValueForDefaultConfig(Context context,String key,String value){
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(key, value).commit();
	}

	public static String getValueForDefaultConfig(Context context,String key){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key,null);
	}

	/**
	 * Resolves to "meetin.emoji", a separate file from the main "meetin" preferences.
	 */
	public static final String FILE_NAME_EMOJI = FILE_NAME+".emoji";

	public static void setEmojiEscapeWord(Context context,String key,String value){
		// Keys are written as the server sends them, and values arrive already wrapped in brackets
		// by saveConfig.
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME_EMOJI, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(key, value).commit();
	}
	public static String getEmojiEscapeWord(Context context,String key){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME_EMOJI, Context.MODE_PRIVATE);
		return preferences.getString(key,null);
	}

	public static long getLastVisit888(Context context){
		SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// 0 means no time has been recorded under KEY_VISIT_888; setLastVisit888 overwrites it
		// with the given long.
		return preferences.getLong("KEY_VISIT_888",0);
	}
	public static void setLastVisit888(Context context,long lastTime){
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong("KEY_VISIT_888", lastTime).commit();
	}

}
