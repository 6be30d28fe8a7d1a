/*
 * Writes error-level log lines under the tag dili for each failure the app catches.
 */
package com.dalrivo.util;

import android.util.Log;

public class EUtil {

	public static void WriteLogL(String text) {
		Log.e("dili", text);
	}
}
