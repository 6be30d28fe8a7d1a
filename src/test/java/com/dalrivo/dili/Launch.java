/*
 * Finds the app's launcher activity through the package manager, starts it in Robolectric and
 * prints its screen's visible text. The view tree is walked depth first, and list items are built
 * through their adapters.
 */
package com.dalrivo.dili;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, in Robolectric against the stub server, and prints what its
 * screen shows: mvn test -Dtest=Launch
 */
public class Launch extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void launcherScreen() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher component is loaded by class name. The unchecked cast holds only because a
		// launcher component is an Activity.
		Activity screen = start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Hidden views are skipped together with their whole subtree. TextView subclasses such as
	 * buttons print their labels too.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
