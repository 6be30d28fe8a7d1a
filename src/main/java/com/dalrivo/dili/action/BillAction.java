/*
 * Wraps the bill methods of web service 3; each call blocks on the network and returns the raw
 * reply text or null, so it belongs in a background task.
 */
package com.dalrivo.dili.action;

public class BillAction {
	/**
	 * Created once when the class loads; getInstance always returns this object.
	 */
	private static final BillAction instance = new BillAction();

	public static BillAction getInstance() {
		return instance;
	}

	public String IConfirmBillForServer(String prodType, String prodID, String beanFee, String studentId,
			String ctrlCode) {
		return CourseAction.request(3, "IConfirmBill", "prodType", prodType, "prodID", prodID, "beanFee", beanFee,
				"studentId", studentId, "ctrlCode", ctrlCode);
	}

	public String IBuildBillForServer(String payTypeId, String prodType, String prodID, String beanFee,
			String studentId, String ctrlCode, String promoCode) {
		return CourseAction.request(3, "IBuildBill", "payTypeId", payTypeId, "prodType", prodType, "prodID", prodID,
				"beanFee", beanFee, "studentId", studentId, "ctrlCode", ctrlCode, "promoCode", promoCode);
	}
}
