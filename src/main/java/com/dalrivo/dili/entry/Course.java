/*
 * Holds one course of an IGetCourseInfo reply: its id, name, picture path, bill id and lectures in
 * reply order. billID is empty when the reply had none, and the list passed in is kept as given.
 */
package com.dalrivo.dili.entry;

import java.util.List;

public class Course {
	private String courseId;
	private String name;
	private String courseImgUrl;
	private String billID;
	private List<Lecture> lectureList;

	public Course(String courseId, String name, String courseImgUrl, String billID, List<Lecture> lectureList) {
		this.courseId = courseId;
		this.name = name;
		this.courseImgUrl = courseImgUrl;
		this.billID = billID;
		this.lectureList = lectureList;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getName() {
		return name;
	}

	public String getCourseImgUrl() {
		return courseImgUrl;
	}

	public String getBillID() {
		return billID;
	}

	public List<Lecture> getLectureList() {
		return lectureList;
	}
}
