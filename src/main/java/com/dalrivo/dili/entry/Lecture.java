/*
 * One lecture of a course: its id, its name and its coursewares, in the order CourseAction read
 * them from courseWareList.
 */
package com.dalrivo.dili.entry;

import java.util.List;

public class Lecture {
	private String lectureId;
	private String name;
	private List<CourseWare> list;

	public Lecture(String lectureId, String name, List<CourseWare> list) {
		this.lectureId = lectureId;
		this.name = name;
		this.list = list;
	}

	public String getLectureId() {
		return lectureId;
	}

	public String getName() {
		return name;
	}

	public List<CourseWare> getList() {
		return list;
	}
}
