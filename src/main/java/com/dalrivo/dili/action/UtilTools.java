/*
 * Network helpers for screens: a check for an active connection, and a way out to the course list
 * with a message when there is none.
 */
package com.dalrivo.dili.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.dalrivo.dili.R;
import com.dalrivo.dili.activity.CourseListActivity;

public class UtilTools {

	/** The active network, or null when there is none. */
	public NetworkInfo isLinkNet(Context context) {
		// Returns the NetworkInfo itself, not a boolean; callers test it for null.
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/** Leaves a screen that needs the network for the launcher screen. */
	public void gotoDefault(Activity activity) {
		toastShow(activity, activity.getString(R.string.no_net));
		activity.startActivity(new Intent(activity, CourseListActivity.class));
		// Finishing the current screen keeps Back from returning to a screen that cannot load.
		activity.finish();
	}

	public void toastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
