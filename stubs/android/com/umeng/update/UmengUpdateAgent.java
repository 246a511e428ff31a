// Stands in for Umeng's UmengUpdateAgent: no update service is here, so there is never an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
