/*
 * Turns course calls into SOAP requests and turns a course reply into objects. request pairs up
 * its varargs, picks the service URL by number and hands the call to NetTool. The ForServer
 * methods only fix the method name and argument names, and all of them block, so callers run them
 * in a background task. IGetCourseInfoJSONData builds a Course, its Lectures and their CourseWares
 * from the reply text, keeping the reply's order.
 */
package com.dalrivo.dili.action;

import com.android.util.app.serverResoure;
import com.android.util.net.NetTool;
import com.dalrivo.dili.entry.Course;
import com.dalrivo.dili.entry.CourseWare;
import com.dalrivo.dili.entry.Lecture;
import com.dalrivo.util.EUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseAction {
	/**
	 * Eager singleton; request itself is static and needs no instance.
	 */
	private static final CourseAction instance = new CourseAction();

	public static CourseAction getInstance() {
		return instance;
	}

	/** Calls a web service method of service n with its parameters given as name, value, name, value… */
	public static String request(int n, String method, String... namesAndValues) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Arguments must alternate name and value, so their count must be even, or
		// namesAndValues[i + 1] throws ArrayIndexOutOfBoundsException. Example: request(2,
		// "IGetCourseInfo", "courseId", "12") yields the one pair courseId=12, Service2's URL and
		// the SOAPAction urn:IGetCourseInfo.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		// The SOAPAction is urn: plus the method name, matching the urn namespace that NetTool
		// puts on the body element.
		return NetTool.absRequestWs(method, params, serverResoure.getServerUrl(n), "urn:" + method);
	}

	/**
	 * Service 2 serves every course method in this class; login goes to service 1 and bills go to
	 * service 3.
	 */
	public String getStudyCourseListForServer(String studentId, String ctrlCode) {
		return request(2, "IGetStudyCourseList", "studentId", studentId, "ctrlCode", ctrlCode);
	}

	public String IGetCourseInfoForServer(String courseId) {
		return request(2, "IGetCourseInfo", "courseId", courseId);
	}

	public String IGetVideoUrlForServer(String studentId, String courseId, String lectureId, String courseWareId,
			String billID, String jie, String cardNO, String cardClanTypeID, String getWay, String ctrlCode) {
		return request(2, "IGetVideoUrl", "studentId", studentId, "courseId", courseId, "lectureId", lectureId,
				"courseWareId", courseWareId, "billID", billID, "jie", jie, "cardNO", cardNO,
				"cardClanTypeID", cardClanTypeID, "getWay", getWay, "ctrlCode", ctrlCode);
	}

	public String IGetFreeCourseVideoUrlForServer(String courseId, String lectureId, String courseWareId,
			String ctrlCode) {
		return request(2, "IGetFreeCourseVideoUrl", "courseId", courseId, "lectureId", lectureId,
				"courseWareId", courseWareId, "ctrlCode", ctrlCode);
	}

	/** The course of an IGetCourseInfo reply, or null when the reply holds none. */
	public Course IGetCourseInfoJSONData(String json) {
		try {
			JSONObject course = new JSONObject(json);
			// getJSONArray and getString throw when a key is missing or has the wrong type, and
			// that sends the whole parse to null.
			JSONArray lectureArray = course.getJSONArray("lectureList");
			List<Lecture> lectures = new ArrayList<Lecture>();
			for (int i = 0; i < lectureArray.length(); i++) {
				JSONObject lecture = lectureArray.getJSONObject(i);
				JSONArray wareArray = lecture.getJSONArray("courseWareList");
				List<CourseWare> wares = new ArrayList<CourseWare>();
				for (int j = 0; j < wareArray.length(); j++) {
					JSONObject ware = wareArray.getJSONObject(j);
					// Coursewares keep the order of courseWareList; orderNumber is stored as a
					// string and is not parsed.
					wares.add(new CourseWare(ware.getString("courseWareID"), ware.getString("orderNumber")));
				}
				lectures.add(new Lecture(lecture.getString("lectureID"), lecture.getString("lectureName"), wares));
			}
			// billID uses optString, so a reply without it still parses and the Course gets an
			// empty string.
			return new Course(course.getString("courseID"), course.getString("courseName"),
					course.getString("courseImgUrl"), course.optString("billID"), lectures);
		} catch (JSONException e) {
			EUtil.WriteLogL("IGetCourseInfoJSONData: " + e);
			return null;
		}
	}
}
