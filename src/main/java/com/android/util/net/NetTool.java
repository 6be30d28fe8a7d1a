/*
 * Sends one SOAP 1.1 request over HTTP and pulls a single text result out of the reply. The
 * envelope is built from the method name and name-value pairs and posted with a SOAPAction header,
 * and the reply is scanned with a pull parser. The call blocks for up to its timeouts, so callers
 * such as CourseAction.request run it off the main thread.
 */
package com.android.util.net;

import android.text.TextUtils;
import android.util.Xml;

import com.dalrivo.util.EUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class NetTool {

	/**
	 * Calls a SOAP 1.1 web service method and returns the text of its result element, or null
	 * when no answer comes.
	 */
	public static String absRequestWs(String method, List<BasicNameValuePair> params, String url,
			String soapAction) {
		// The method name is both the body's element, in namespace urn, and the stem of the result
		// element searched for below.
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
				.append(method).append(" xmlns=\"urn\">");
		for (BasicNameValuePair param : params) {
			// Values are HTML-encoded so characters such as < and & stay text inside their
			// element.
			body.append('<').append(param.getName()).append('>').append(TextUtils.htmlEncode(param.getValue()))
					.append("</").append(param.getName()).append('>');
		}
		body.append("</").append(method).append("></soap:Body></soap:Envelope>");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits at most 10 s to connect and 30 s for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction);
			OutputStream out = conn.getOutputStream();
			// Writing and closing the body sends the request; getInputStream then waits for the
			// reply.
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(conn.getInputStream(), "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// For method IGetCourseInfo the first start tag whose name ends in
				// IGetCourseInfoResult wins; endsWith also accepts a name that carries a prefix.
				if (event == XmlPullParser.START_TAG && parser.getName().endsWith(method + "Result")) {
					return parser.nextText();
				}
			}
		} catch (Exception e) {
			// Any failure, whether connecting, an HTTP error status or XML parsing, is logged and
			// falls through to null.
			EUtil.WriteLogL("absRequestWs " + method + ": " + e);
		}
		// Also reached when the reply holds no result element.
		return null;
	}
}
