/*
 * Builds the URL of each numbered web service from one host, which CourseAdapter also puts in
 * front of picture paths.
 */
package com.android.util.app;

/**
 * Addresses of the web services on the course site.
 */
public class serverResoure {
	public static final String HOST = "https://www.course-site.example";

	/** n: 1 the user service, 2 the course service, 3 the bill service. */
	public static String getServerUrl(int n) {
		// For n 3 this gives HOST followed by /services/Service3.asmx.
		return HOST + "/services/Service" + n + ".asmx";
	}
}
