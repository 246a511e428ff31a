/*
 * Static wrapper over JPushInterface. Call init once with a Context; after that the registration
 * id can be read, and each activity calls the resume and pause hooks from its own lifecycle.
 */
package com.zenbetra.meetin.thirdparty.push;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's only door to JPush.
 */
public class PushManager {

	public static void init(Context context) {
		JPushInterface.init(context);
	}

	/**
	 * The device's push id, sent with the TCP auth as the device token.
	 */
	public static String getRegistrationID(Context context) {
		return JPushInterface.getRegistrationID(context);
	}

	public static void activityOnResume(Activity activity) {
		JPushInterface.onResume(activity);
	}

	public static void activityOnPause(Activity activity) {
		JPushInterface.onPause(activity);
	}
}
