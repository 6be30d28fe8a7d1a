/*
 * Fetches pictures by URL on background threads and keeps each successful one in a static map
 * shared by every loader, so a later request for a loaded URL returns at once. A miss returns
 * null, and the result, or null on failure, is passed to the caller's callback later.
 */
package com.dalrivo.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads pictures off the main thread and keeps the ones loaded.
 */
public class AsyncImageLoader {
	/**
	 * A plain HashMap, read in loadDrawable and written in onPostExecute; it stays consistent only
	 * while loadDrawable is called on the main thread, where onPostExecute also runs.
	 */
	private static final Map<String, Drawable> cache = new HashMap<String, Drawable>();

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/** Returns the cached picture, or null and calls back on the main thread once it arrives. */
	public Drawable loadDrawable(Context context, final String imageUrl, final ImageCallback callback) {
		if (cache.containsKey(imageUrl)) {
			return cache.get(imageUrl);
		}
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				try {
					InputStream in = new URL(imageUrl).openStream();
					Drawable drawable = Drawable.createFromStream(in, imageUrl);
					in.close();
					return drawable;
				} catch (Exception e) {
					EUtil.WriteLogL("loadDrawable " + imageUrl + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Drawable drawable) {
				// Failures are not cached, so the next call for the URL tries again.
				if (drawable != null) {
					cache.put(imageUrl, drawable);
				}
				callback.imageLoaded(drawable, imageUrl);
			}
		}.execute();
		return null;
	}
}
