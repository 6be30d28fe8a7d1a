/* Stand-in for the ipaynow sample's HTTP helper: posts a form body and returns the answer's text,
 * "" when none comes. */
package com.ipaynow.wechatpay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	public static String post(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.getOutputStream().write(body.getBytes("UTF-8"));
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				out.write(b);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
