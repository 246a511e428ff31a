// Stands in for JPush's JPushInterface: no push service is here, so it only hands out a stable registration id.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static void init(Context context) {
	}

	/**
	 * A random id made on first use and kept in the app's preferences.
	 */
	public static String getRegistrationID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String id = preferences.getString("registrationId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("registrationId", id).commit();
		}
		return id;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
