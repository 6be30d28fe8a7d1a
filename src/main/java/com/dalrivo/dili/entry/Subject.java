/*
 * Bean for one course-list row, filled through its setters and read by CourseAdapter, which puts
 * courseImgUrl after serverResoure.HOST.
 */
package com.dalrivo.dili.entry;

/** A row of the course list. */
public class Subject {
	private String courseImgUrl;
	private String courseName;
	private String courseId;

	public String getCourseImgUrl() {
		return courseImgUrl;
	}

	public void setCourseImgUrl(String courseImgUrl) {
		this.courseImgUrl = courseImgUrl;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
}
