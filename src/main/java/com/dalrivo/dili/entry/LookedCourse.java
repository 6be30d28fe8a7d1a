/*
 * Row values for DBHelper.insertLookedCourse; isBuy starts at 0, so an object with only its id set
 * is recorded as viewed, not bought.
 */
package com.dalrivo.dili.entry;

import java.io.Serializable;

/** A course viewed on this phone; isBuy 1 once it is bought. */
public class LookedCourse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String courseId;
	private int isBuy;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public int getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}
}
