/*
 * Binds the screen's two footer buttons to one listener, which opens either the course list or the
 * login screen.
 */
package com.dalrivo.dili.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalrivo.dili.R;

/**
 * The footer of the top-level screens: each button opens its screen.
 */
public class FootAction implements View.OnClickListener {
	private Activity activity;

	public FootAction(Activity activity) {
		this.activity = activity;
		// Both views must exist in the screen's layout; otherwise findViewById returns null and
		// this line throws.
		activity.findViewById(R.id.foot_course).setOnClickListener(this);
		activity.findViewById(R.id.foot_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any button other than foot_course maps to LoginActivity.
		Class<?> target = v.getId() == R.id.foot_course ? CourseListActivity.class : LoginActivity.class;
		// Clicking the button of the screen already shown starts nothing; the check compares exact
		// classes.
		if (activity.getClass() != target) {
			activity.startActivity(new Intent(activity, target));
		}
	}
}
