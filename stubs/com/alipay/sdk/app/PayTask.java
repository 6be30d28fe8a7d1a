/* Stand-in for the Alipay SDK's pay call (the SDK is not served here): it answers unpaid, unless a
 * test's own call to setPaid makes it answer paid. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * This always gives a fixed answer, unlike the SDK, which runs a real Alipay payment.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return paid ? "resultStatus={9000};memo={支付成功}" : "resultStatus={6001};memo={订单未支付}";
	}
}
