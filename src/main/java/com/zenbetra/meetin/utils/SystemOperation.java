/*
 * Hides or toggles the soft keyboard through the InputMethodManager, which each call fetches from
 * the given context, so nothing is held between calls.
 */
package com.zenbetra.meetin.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class SystemOperation {

	public static void hideSoftInput(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	public static void toggleSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggling shows the keyboard when it is hidden and hides it when it is shown;
		// HIDE_NOT_ALWAYS keeps a keyboard that was forced open from being hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
