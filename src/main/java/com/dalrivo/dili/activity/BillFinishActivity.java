/*
 * Last screen of a payment: it reads the prodName and billId extras that AlixPay puts in its
 * intent and shows them, with the bill id after a fixed label.
 */
package com.dalrivo.dili.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.util.app.BaseActivity;
import com.dalrivo.dili.R;

/** Shows what was bought. */
public class BillFinishActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billfinish);
		// Joins the shared BaseActivity list of screens.
		activities.add(this);
		((TextView) findViewById(R.id.billfinish_prodName)).setText(getIntent().getStringExtra("prodName"));
		((TextView) findViewById(R.id.billfinish_billId)).setText("订单号：" + getIntent().getStringExtra("billId"));
	}
}
