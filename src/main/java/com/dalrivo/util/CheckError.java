/*
 * Sorts a web service reply before it is parsed: an empty or missing reply gets a network-failure
 * toast, and anything that does not parse as a JSON object is treated as a plain word.
 */
package com.dalrivo.util;

import android.content.Context;
import android.widget.Toast;

import com.dalrivo.dili.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckError {

	/**
	 * True for a JSON reply; false for a plain word such as NoBuy, and false with a toast when
	 * no reply came.
	 */
	public static boolean check(String reply, Context context) {
		if (reply == null || reply.length() == 0) {
			Toast.makeText(context, R.string.net_failed, Toast.LENGTH_SHORT).show();
			return false;
		}
		try {
			// Parsed only as a test; the text of a JSON array also returns false.
			new JSONObject(reply);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
