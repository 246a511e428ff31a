/*
 * Static helpers shared across the app. They cover saving the login and profile to
 * MeetInSharedPreferences, MeetInApplication and UrlManager, and finding a constellation from a
 * date. They also decode bitmaps at a reduced sample, build message previews and chat session ids
 * from two user ids, make pinyin and group letters for sorting, label chat times and measure
 * distance from the last location. Many read the logged-in uid, MyInfo or the application context
 * from MeetInApplication.
 */
package com.zenbetra.meetin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInLocationManager;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.chat.face.FaceCommon;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.http.model.HDCheckRegSms;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.model.MUserDatail;
import com.zenbetra.meetin.model.MyInfo;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.tcp.model.TDMessage;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 公共方法
 */
public class CommonMethod {

	/**
	 * Constellation names by index, the index the server stores (-1 = unset).
	 */
	private static final String[] CONSTELLATIONS = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
			"天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };
	/**
	 * The day of each month (January first) on which a new constellation begins.
	 */
	private static final int[] CONSTELLATION_START_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/**
	 * Wraps an index 0..11 into CONSTELLATIONS; only its package can create one, and getName maps
	 * it back through getConstellation.
	 */
	public static class Constellation {
		private final int index;

		Constellation(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public String getName() {
			return getConstellation(index);
		}
	}

	/**
	 * True while a process of this app is in the foreground.
	 */
	public static boolean isApplicationOnTop(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only the process named after the package counts, and the first such entry
				// decides; no list or no match gives false.
				if (context.getPackageName().equals(process.processName)) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * A mainland mobile number: 11 digits, "1" then 3 to 9.
	 */
	public static boolean isMobileNO(String mobile) {
		// Pattern.matches needs the whole string to match, so spaces or a country prefix fail;
		// mobile must not be null.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	public static void showToast(String msg) {
		Toast.makeText(MeetInApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Keeps a login: the token, the uid and the user with its detail, in memory, in the
	 * preferences (read again at the next start and by the TCP auth) and in the HTTP headers.
	 */
	public static void saveRegData(HDCheckRegSms data, Context context) {
		MyInfo myInfo = new MyInfo();
		myInfo.setmUser(data.getUser());
		myInfo.setmDetil(data.getUserDetail());
		MeetInSharedPreferences.setMyInfo(context, myInfo);
		// The in-memory copy is the one read back from the preferences, not the object built
		// above, so both hold the stored form.
		MeetInApplication.setMyInfo(MeetInSharedPreferences.getMyInfo(context));
		// data.getUser() must be non-null; the token goes to both MeetInApplication and
		// UrlManager, the uid to UrlManager as text.
		MeetInApplication.setuId(data.getUser().getId());
		MeetInApplication.setToken(data.getToken());
		UrlManager.setToken(data.getToken());
		UrlManager.setUid(String.valueOf(data.getUser().getId()));
	}

	/**
	 * Keeps the user returned by the profile edit and the chosen constellation.
	 */
	public static void updateLocalUser(MUser user, int constellation) {
		Context context = MeetInApplication.getContext();
		MyInfo myInfo = MeetInApplication.getMyInfo();
		// Needs MeetInApplication's MyInfo and its detail to exist already; of the detail, only
		// the constellation changes.
		myInfo.setmUser(user);
		myInfo.getmDetil().setConstellation(constellation);
		MeetInSharedPreferences.setMyInfo(context, myInfo);
		MeetInApplication.setMyInfo(MeetInSharedPreferences.getMyInfo(context));
	}

	public static Constellation date2Constellation(Calendar calendar) {
		int month = calendar.get(Calendar.MONTH);
		// The constellation that begins in January (水瓶座) has index 10.
		int index = month + 10;
		// Before the month's start day the date still belongs to the previous sign: 10 January
		// gives 10 - 1 = 9, 25 March gives 2 + 10 = 12, then 12 % 12 = 0, and 25 December's 21
		// wraps to 9.
		if (calendar.get(Calendar.DAY_OF_MONTH) < CONSTELLATION_START_DAYS[month]) {
			index--;
		}
		return new Constellation(index % 12);
	}

	/**
	 * The name of a constellation index; "" for -1 or any other unknown index.
	 */
	public static String getConstellation(int index) {
		return index >= 0 && index < CONSTELLATIONS.length ? CONSTELLATIONS[index] : "";
	}

	/**
	 * Decodes the picture at a scale that fits the screen.
	 */
	public static Bitmap compressBitmap(String path, DisplayMetrics dm) {
		// The screen's pixel size is the bound; the result is null when the file cannot be
		// decoded.
		return decodeFile(path, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Writes the picture, at most 1280 pixels a side, as a JPEG of the given quality into the
	 * picture directory and returns the new file's path.
	 */
	public static String compressImage(String path, int quality) throws IOException {
		Bitmap bitmap = decodeFile(path, 1280, 1280);
		if (bitmap == null) {
			// decodeFile gives null for an absent or undecodable picture, turned into an
			// IOException here.
			throw new IOException("cannot decode " + path);
		}
		// A random UUID name gives every call a new file in the picture directory.
		File file = new File(StorageUtils.getAvailableDir(MeetInApplication.getContext()),
				UUID.randomUUID().toString() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	private static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills in only the picture's size, without decoding pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until both sides fit: 4000x3000 against 1280 tries 1, 2 and 4 and
		// decodes at 1000x750. An undecodable file leaves the sizes at -1, so the sample stays 1
		// and the second decode returns null.
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The same rule as the profile form: head image, nickname, gender, birthday and school.
	 */
	public static boolean isUserInfoComplete(MUser user, MUserDatail detail) {
		// A gender of MyInfo.NO_DATA4INT or a birthday of 0 counts as not filled in.
		return user != null && detail != null && user.getGender() != MyInfo.NO_DATA4INT
				&& !TextUtils.isEmpty(user.getHeadImgURL()) && !TextUtils.isEmpty(user.getNickName())
				&& detail.getBirthday() != 0 && !TextUtils.isEmpty(detail.getSchwork());
	}

	/**
	 * The text a session shows for its last message.
	 */
	public static String getTextFromMessage(MessageModel message) {
		return getTextFromMessage(message.getType(), message.getBody());
	}

	public static String getTextFromMessage(TDMessage message) {
		return getTextFromMessage(message.getType(), message.getBody());
	}

	/**
	 * Type 0 text as it is, 1 a picture, 4 a large face (its escape word).
	 */
	private static String getTextFromMessage(int type, String body) {
		Context context = MeetInApplication.getContext();
		// Any type other than 1 or 4 shows the body unchanged.
		if (type == 1) {
			return context.getString(R.string.message_picture);
		} else if (type == 4) {
			return FaceCommon.getEmojiEscapeWord(false, body, context);
		}
		return body;
	}

	/**
	 * The id of the logged-in user's session with otherUid: "&lt;smaller uid&gt;_&lt;larger uid&gt;",
	 * the same on both sides.
	 */
	public static String getSessionId(int otherUid) {
		return getSessionId(MeetInApplication.getuId(), otherUid);
	}

	public static int getOtherIdFromSessionId(String sessionId) {
		String[] ids = sessionId.split("_");
		int first = Integer.parseInt(ids[0]);
		// With session "3_7", uid 3 gives 7 and uid 7 gives 3; the id must hold two integers
		// joined by an underscore.
		return first == MeetInApplication.getuId() ? Integer.parseInt(ids[1]) : first;
	}

	public static String getChatSessionId(TDMessage message) {
		return getSessionId(message.getFrom(), message.getTo());
	}

	public static String getChatSessionId(MessageModel message) {
		return getSessionId(message.getFrom(), message.getTo());
	}

	private static String getSessionId(int uid1, int uid2) {
		// Ordering the pair makes 7 with 3 and 3 with 7 both "3_7", so sender and receiver map a
		// message to the same session.
		return Math.min(uid1, uid2) + "_" + Math.max(uid1, uid2);
	}

	/**
	 * Each Chinese character becomes its first reading in lowercase pinyin without tone; other
	 * characters stay as they are.
	 */
	public static String getStringPinYin(String str) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so the output stays plain ASCII letters.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String[] pinyin = null;
			try {
				// Gives null for a character with no Chinese reading, so digits and Latin letters
				// are kept; for several readings only the first is used.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * The friends list's group letter of a sort key: its first letter in upper case, or "#".
	 */
	public static String getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().charAt(0);
		// "zhang" gives Z, while "123", null or a blank key gives #; only the first non-blank
		// character is looked at.
		return Pattern.matches("^[A-Za-z]+$", c + "") ? (c + "").toUpperCase() : "#";
	}

	public static String replaceBlank(String str) {
		// Removes every whitespace character, including ones inside the text.
		return Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("");
	}

	/**
	 * ".../head/7.jpg" becomes ".../head_160x160/7.jpg".
	 */
	public static String getUserHeadThumbUrl(String url) {
		// Every occurrence of "head" in the URL is replaced, not only the directory name.
		return url.replace("head", "head_160x160");
	}

	/**
	 * ".../message/7.jpg" becomes ".../message_200x200/7.jpg".
	 */
	public static String getChatImageThumbUrl(String url) {
		return url.replace("message", "message_200x200");
	}

	/**
	 * "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
	 */
	public static String getFormatTimeStringInChat(Date date, Context context) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		String pattern = "yyyy-MM-dd HH:mm";
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			// Counts calendar days, not 24-hour spans, and only within one year: 31 December seen
			// on 1 January gets the full pattern, and a future date gives a negative count and
			// MM-dd.
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			pattern = days == 0 ? "HH:mm" : days == 1 ? "昨天 HH:mm" : "MM-dd HH:mm";
		}
		// SimpleDateFormat uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Kilometres from the last known location to the point; 0 while there is no location.
	 */
	public static double getDistance(Context context, double lat, double lng) {
		Location last = MeetInLocationManager.getLastLocation(context);
		if (last == null) {
			return 0;
		}
		float[] results = new float[1];
		Location.distanceBetween(last.getLatitude(), last.getLongitude(), lat, lng, results);
		// distanceBetween puts metres in results[0]; 2500 metres becomes 2.5.
		return results[0] / 1000;
	}
}
