/*
 * Holds process-wide state in static fields read through static getters: the signed-in uid, token
 * and MyInfo restored from MeetInSharedPreferences in onCreate, plus shared objects such as the
 * Volley queue, EventBus, message center, TCP connection manager and WXAPI. Any getter that
 * depends on context needs onCreate to have run first, since context is set only there. Live
 * activities are tracked in a list that other code fills through addActivity and removeActivity;
 * the close and exit methods walk this list to finish screens. getSystemTime keeps a clock aligned
 * to the last time passed to setSystemTime.
 */
package com.zenbetra.meetin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.HttpResponseCache;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenbetra.meetin.login.InputPhoneActivity_;
import com.zenbetra.meetin.login.LoginSelectActivity_;
import com.zenbetra.meetin.model.MyInfo;
import com.zenbetra.meetin.pic.PicManager;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.tcp.TCPConnectionManager;
import com.zenbetra.meetin.thirdparty.push.PushManager;
import com.zenbetra.meetin.utils.FileUtils;
import com.zenbetra.meetin.utils.StorageUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MeetInApplication extends Application {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String App_Secret = "YOUR_WECHAT_APP_SECRET";
	private static final String TAG = "MeetInApplication";
	/**
	 * Both fields start at the local clock when the class loads, so getSystemTime returns local
	 * time until setSystemTime is called.
	 */
	private static long systemTime = System.currentTimeMillis();
	private static long localTime = System.currentTimeMillis();

	private static int uId;
	private static String token;
	private static MyInfo myInfo;
	private static RequestQueue requestQueue;
	private static Application context;
	private static EventBus eventBus;
	private static MeetInMessageCenter messageCenter;
	private static TCPConnectionManager tcpConnectionManager;
	private static List<Activity> listActivity = new ArrayList<Activity>();
	private static IWXAPI wxApi;

	public static int getuId() {
		return uId;
	}

	public static void setuId(int uId) {
		MeetInApplication.uId = uId;
	}

	public static String getToken() {
		return token;
	}

	/**
	 * Updates both the in-memory token and the stored copy, so the value survives a restart and
	 * onCreate reads it back.
	 */
	public static void setToken(String token) {
		MeetInApplication.token = token;
		MeetInSharedPreferences.setToken(getContext(), token);
	}

	public static MyInfo getMyInfo() {
		return myInfo;
	}

	public static void setMyInfo(MyInfo myInfo) {
		MeetInApplication.myInfo = myInfo;
	}

	public static Application getContext() {
		return context;
	}

	/**
	 * Built lazily on the first call from the stored Application, so onCreate must have run before
	 * this is called.
	 */
	public static RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		uId = MeetInSharedPreferences.getUid(this);
		token = MeetInSharedPreferences.getToken(this);
		myInfo = MeetInSharedPreferences.getMyInfo(this);
		// UrlManager gets the stored uid and token only when a token was saved.
		if (token != null) {
			UrlManager.setToken(token);
			UrlManager.setUid(String.valueOf(uId));
		}
		PushManager.init(this);
		// Images are cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per
		// pixel instead of the 4 of ARGB_8888; the memory cache is capped at 4 MB (1024*1024*4
		// bytes).
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY)
				.memoryCacheSize(1024 * 1024 * 4)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(1024 * 1024 * 100)
				.diskCacheFileCount(100)
				.defaultDisplayImageOptions(options)
				// 设置用户自己的缓存
				.diskCache(
						new UnlimitedDiskCache(new File(
								PicManager.PIC_DIR_PATH_CACHE)))
				// 定制自己的文件名产生器
				.diskCacheFileNameGenerator(new FileUtils.ExtendedMd5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		ImageLoader.getInstance().init(config);
		// Installs a 10 MB (10*1024*1024 bytes) HttpResponseCache; any failure is only printed, so
		// startup goes on without the cache.
		try {
			File httpCacheDir = new File(
					StorageUtils.getAvailableHttpCacheDir(this));
			long httpCacheSize = 10 * 1024 * 1024;
			HttpResponseCache.install(httpCacheDir, httpCacheSize);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.d(TAG, String.valueOf(getDeviceInfo(this)));
		// The TCP manager is created here but not connected; connecting happens in
		// startConnectionManager once a session exists.
		messageCenter = MeetInMessageCenter_.getInstance_(this);
		tcpConnectionManager = new TCPConnectionManager();
		regToWX();
	}

	/**
	 * Reads uid and token from MeetInSharedPreferences rather than from the static fields, and
	 * connects only when uid is positive and the token is non-empty; a uid of 0 or an empty token
	 * leaves the connection down.
	 */
	public void startConnectionManager() {
		int uid = MeetInSharedPreferences.getUid(getContext());
		String token = MeetInSharedPreferences.getToken(getContext());
		if (uid > 0 && token != null && token.length() > 0) {
			tcpConnectionManager.connect();
		}
	}

	/**
	 * A private EventBus instance, created lazily, rather than the library's default one, so
	 * subscribers and posters must both go through this getter.
	 */
	public static EventBus getEventBus() {
		if (eventBus == null) {
			eventBus = new EventBus();
		}
		return eventBus;
	}

	public static TCPConnectionManager getTcpConnectionManager() {
		return tcpConnectionManager;
	}

	public static void removeActivity(Activity activity) {
		listActivity.remove(activity);
	}

	public static void addActivity(Activity activity) {
		listActivity.add(activity);
	}

	/**
	 * Adds the local time elapsed since the last sync to the last synced time; e.g.
	 * setSystemTime(500000) called at local 400000, then a call at local 403000, returns 503000.
	 */
	public static long getSystemTime() {
		return System.currentTimeMillis() - localTime + systemTime;
	}

	public static void setSystemTime(long systemTime) {
		MeetInApplication.systemTime = systemTime;
		MeetInApplication.localTime = System.currentTimeMillis();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// At TRIM_MEMORY_MODERATE and above, only the in-memory image cache is cleared; the disk
		// cache stays.
		if (level >= TRIM_MEMORY_MODERATE) {
			Log.d(TAG, "clearMemoryCache");
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	/**
	 * Shows the token_expired toast, opens phone input in a new task (context is the Application),
	 * then finishes every tracked activity except those of class InputPhoneActivity_. Activities
	 * never passed to addActivity stay open.
	 */
	public static void exitOnlyPhoneActivit() {
		String tip = context.getResources().getString(R.string.token_expired);
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
		MeetInActivityNavigation.startInputPhoneActivityInNewTask(context);
		for (Activity activity : listActivity) {
			if (!activity.getClass().equals(InputPhoneActivity_.class)) {
				activity.finish();
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made by a caller affect tracking.
	 */
	public static List<Activity> getActivities() {
		return listActivity;
	}

	private void regToWX() {
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
		wxApi.registerApp(APP_ID);
	}

	public static IWXAPI getWXAPI() {
		return wxApi;
	}

	public static void closeLoginSelectActivity() {
		for (Activity activity : MeetInApplication.getActivities()) {
			if (activity.getClass().equals(LoginSelectActivity_.class)) {
				activity.finish();
			}
		}
	}

	/**
	 * The class match is exact, so subclasses of except are finished too; e.g.
	 * closeActivities(HomeActivity_.class) leaves only HomeActivity_ screens open.
	 */
	public static void closeActivities(Class<?> except) {
		for (Activity activity : MeetInApplication.getActivities()) {
			if (!activity.getClass().equals(except)) {
				activity.finish();
			}
		}
	}
	
	/**
	 * Builds a JSON string with "mac" and "device_id". device_id falls back from the telephony
	 * device id to the MAC address and then to ANDROID_ID, each time the earlier one is empty. Any
	 * exception, such as a null service, makes it return null, which onCreate logs as the text
	 * "null".
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
