/*
 * Shared base for Robolectric tests that run the app against a local Python server. Before each
 * test it starts the server, routes the JVM's traffic to it, makes AsyncTask work run inline and
 * resets Memory; after each test it stops the process. The static helpers start screens, log in,
 * click and read views, and always drain the main looper so that posted task results arrive before
 * assertions.
 */
package com.dalrivo.dili;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalrivo.dili.action.Memory;
import com.dalrivo.dili.activity.LoginActivity;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the stub server for each test, points the JVM's HTTP and HTTPS proxies at it and trusts its
 * certificate; background tasks run at once, their results wait for idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private Process server;

	@Before
	public void startStubServer() throws IOException, GeneralSecurityException {
		// The code reads the process's first output line as its port and the second as the path of
		// a PEM certificate.
		server = new ProcessBuilder("python3", "stubs/server.py", "0").start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String port = out.readLine();
		// Setting both proxy pairs sends every URL connection, plain or TLS, to the local port,
		// while requests still name the real host.
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		KeyStore stubCertificate = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) makes an empty key store, so the trust manager built from it accepts
		// only the server's certificate.
		stubCertificate.load(null, null);
		try (InputStream pem = new FileInputStream(out.readLine())) {
			stubCertificate.setCertificateEntry("stub", CertificateFactory.getInstance("X.509").generateCertificate(pem));
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(stubCertificate);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// Applies to HttpsURLConnection objects created after this call.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// Background work now runs on the calling thread inside execute, so a task's network call
		// has finished when execute returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Memory is static and outlives a test, so the login state is reset for each one.
		Memory.studentID = "0";
		Memory.ctrlCode = "";
		Memory.isLogin = false;
		// The paid flags of PayTask and WechatPayPlugin start false for every test.
		PayTask.setPaid(false);
		WechatPayPlugin.setPaid(false);
	}

	@After
	public void stopStubServer() {
		// Stops the process so the next test can start its own.
		server.destroy();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup drives the screen through create, start and resume; idle then delivers the results
		// of tasks started during those steps.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Logs in through a fresh LoginActivity; because tasks run inline and click idles, Memory
	 * holds the outcome when this returns.
	 */
	protected static void logIn(String userName, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		((TextView) login.findViewById(R.id.login_name)).setText(userName);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		click(login.findViewById(R.id.login_button));
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent nextStarted(Activity activity) {
		// Takes the next intent the screen started, so each call uses up one intent.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first column of the cursor's rows. */
	protected static List<String> rows(Cursor cursor) {
		List<String> ids = new ArrayList<String>();
		// Reads from the cursor's current position to the end and leaves the cursor open.
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		return ids;
	}

	/** The views under root with that id, in layout order. */
	protected static List<View> views(View root, int id, List<View> found) {
		// Depth-first, with the parent before its children, which gives layout order; results
		// collect in the list passed in.
		if (root.getId() == id) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				views(((ViewGroup) root).getChildAt(i), id, found);
			}
		}
		return found;
	}
}
