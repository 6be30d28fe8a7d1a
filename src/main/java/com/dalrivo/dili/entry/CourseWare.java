/*
 * One playable item of a lecture: its id and its order number, both kept as the reply's strings.
 */
package com.dalrivo.dili.entry;

public class CourseWare {
	private String id;
	private String orderNumber;

	public CourseWare(String id, String orderNumber) {
		this.id = id;
		this.orderNumber = orderNumber;
	}

	public String getId() {
		return id;
	}

	public String getOrderNumber() {
		return orderNumber;
	}
}
