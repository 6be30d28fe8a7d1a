package com.dalrivo.dili.entry;

/** A row of the course list; teacher holds the course picture's URL. */
public class Subject {
	private String teacher;
	private String courseName;
	private String courseId;

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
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
