/*
 * Starts an Alipay payment for a bill and acts on the answer. The order string is built on the
 * caller's thread, PayTask.pay runs on a background thread, and the answer is checked on the main
 * thread, which either opens BillFinishActivity with the bill's details or shows the answer's
 * memo.
 */
package com.dalrivo.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalrivo.dili.activity.BillFinishActivity;
import com.dalrivo.dili.entry.Paytype;

/**
 * Pays a bill through Alipay.
 */
public class AlixPay {
	private Activity activity;

	public AlixPay(Activity activity) {
		this.activity = activity;
	}

	/** A paid answer opens BillFinishActivity; any other shows the answer's text. */
	public void pay(final String billId, final String prodName, String price, String body, final String prodType,
			final String prodID, final String beanFee) {
		// Each field is key="value" and fields are joined by &; billId becomes out_trade_no and
		// price becomes total_fee.
		final String orderInfo = "out_trade_no=\"" + billId + "\"&subject=\"" + prodName + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"";
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return new PayTask(activity).pay(orderInfo, true);
			}

			@Override
			protected void onPostExecute(String result) {
				// Only an answer containing resultStatus={9000} is treated as paid.
				if (result.contains("resultStatus={9000}")) {
					Intent intent = new Intent(activity, BillFinishActivity.class);
					intent.putExtra("billId", billId);
					// The pay type goes as the string "1", the value of Paytype.alipay.
					intent.putExtra("payTypeId", String.valueOf(Paytype.alipay));
					intent.putExtra("prodType", prodType);
					intent.putExtra("prodID", prodID);
					intent.putExtra("beanFee", beanFee);
					intent.putExtra("prodName", prodName);
					activity.startActivity(intent);
				} else {
					// The plus 6 skips the six characters of memo={, and the text shown runs up to
					// the answer's last closing brace.
					Toast.makeText(activity, result.substring(result.indexOf("memo={") + 6, result.lastIndexOf('}')),
							Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
