/*
 * Gives every screen one way to run numbered work: prepareTask may show a progress dialog, runTask
 * does the work on a background thread, and notifyTaskFinish runs on the main thread with the id
 * runTask returned and closes the dialog. Subclasses override the two hooks and call
 * super.notifyTaskFinish first.
 */
package com.android.util.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of every screen: runs a numbered task off the main thread behind a progress dialog.
 */
public class BaseActivity extends Activity {
	/**
	 * Static, so the list outlives each screen and is shared by all of them; screens add
	 * themselves in onCreate.
	 */
	protected static List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Set only when prepareTask was given a message; notifyTaskFinish dismisses it and sets it
	 * back to null.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Shows a progress dialog with the message (none for 0), runs runTask off the main thread,
	 * then calls notifyTaskFinish on the main thread with the id runTask returned.
	 */
	protected void prepareTask(final int taskId, int messageResId) {
		if (messageResId != 0) {
			progressDialog = ProgressDialog.show(this, null, getString(messageResId));
		}
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return runTask(taskId);
			}

			@Override
			protected void onPostExecute(Integer finishedId) {
				notifyTaskFinish(finishedId);
			}
		}.execute();
	}

	/**
	 * The default does no work and hands the id back; it runs on a background thread, so overrides
	 * must not touch views.
	 */
	protected int runTask(int taskId) {
		return taskId;
	}

	protected void notifyTaskFinish(int taskId) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void finishActivity() {
		finish();
	}
}
