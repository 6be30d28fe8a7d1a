/* Stand-in for umeng analytics' MobclickAgent: the served analytics jars lack onEvent(Context, String,
 * int), so this takes the calls the app makes and records nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, int count) {
	}
}
