/*
 * Logs a student in through web service 1. A click reads the two fields and starts task 1, the
 * ILogin call runs in the background and stores its reply in loginInfo, and notifyTaskFinish
 * parses that reply on the main thread. A reply with studentID fills Memory and closes the screen;
 * a reply without it shows its errorText.
 */
package com.dalrivo.dili.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.util.app.BaseActivity;
import com.dalrivo.dili.R;
import com.dalrivo.dili.action.CourseAction;
import com.dalrivo.dili.action.Memory;
import com.dalrivo.dili.action.UtilTools;
import com.dalrivo.util.CheckError;
import com.dalrivo.util.EUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private String userName;
	private String password;
	private String loginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		activities.add(this);
		findViewById(R.id.login_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The fields are read here, on the main thread, because runTask runs on a background
		// thread and must not touch views.
		userName = ((TextView) findViewById(R.id.login_name)).getText().toString();
		password = ((TextView) findViewById(R.id.login_password)).getText().toString();
		prepareTask(1, R.string.loadding);
	}

	@Override
	protected int runTask(int taskId) {
		// The reply goes to a field rather than the return value, which carries only the task id
		// to notifyTaskFinish.
		loginInfo = CourseAction.request(1, "ILogin", "userName", userName, "password", password);
		return taskId;
	}

	@Override
	protected void notifyTaskFinish(int taskId) {
		// Called first so the dialog closes on every outcome, including the early return below.
		super.notifyTaskFinish(taskId);
		// With no reply, check shows a toast; a reply that is not a JSON object returns with no
		// message.
		if (!CheckError.check(loginInfo, this)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(loginInfo);
			// The presence of studentID is the only sign of success the code checks.
			if (json.has("studentID")) {
				Memory.studentID = json.getString("studentID");
				Memory.ctrlCode = json.getString("ctrlCode");
				Memory.isLogin = true;
				finish();
			} else {
				new UtilTools().toastShow(this, json.getString("errorText"));
			}
		} catch (Exception e) {
			// JSON errors, such as a missing errorText, are only logged.
			EUtil.WriteLogL("login: " + e);
		}
	}
}
