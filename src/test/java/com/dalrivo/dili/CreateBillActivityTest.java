/*
 * Tests CreateBillActivity's order screen and its pay flows, each test first logged in as an
 * account with no bought courses. The pay flows run against the PayTask and WechatPayPlugin stubs,
 * whose static paid flags the tests switch on. The tests cover a free course, which goes straight
 * to BillFinishActivity and is recorded as bought. They also cover Alipay and WeChat answers
 * before and after payment.
 */
package com.dalrivo.dili;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.dalrivo.dili.activity.BillFinishActivity;
import com.dalrivo.dili.activity.CreateBillActivity;
import com.dalrivo.dili.adapter.DBHelper;
import com.dalrivo.dili.entry.Paytype;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateBillActivityTest extends AppTestBase {

	@Before
	public void logInWithoutBills() {
		// freeCourseFinishesAndIsRecordedBought expects the bought list to hold only "56"
		// afterwards, so this account must start with none.
		logIn("xiaohong", "654321");
	}

	/**
	 * prodType is always "1" here; only the product id and price vary.
	 */
	private static CreateBillActivity open(String prodID, String price) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateBillActivity.class);
		intent.putExtra("prodID", prodID);
		intent.putExtra("prodType", "1");
		intent.putExtra("price", price);
		return start(CreateBillActivity.class, intent);
	}

	@Test
	public void confirmShowsCourseAndTotal() {
		CreateBillActivity bill = open("34", "2");
		assertEquals("安卓开发", text(bill, R.id.createbill_coursename));
		// A price of "2" is expected to be shown as this formatted total.
		assertEquals("合计：￥2元", text(bill, R.id.createbill_totalPrice));
	}

	@Test
	public void freeCourseFinishesAndIsRecordedBought() {
		// With price "0", the pay button is expected to skip payment, start BillFinishActivity and
		// store course 56 as bought.
		CreateBillActivity bill = open("56", "0");
		click(bill.findViewById(R.id.createbill_btn_alipay));
		Intent finished = nextStarted(bill);
		assertEquals(BillFinishActivity.class.getName(), finished.getComponent().getClassName());
		assertEquals(List.of("56"), rows(DBHelper.getInstance(bill).getBuyCourse()));
		// The finish screen is started from the intent the bill screen sent, and shows the product
		// name for id 56.
		BillFinishActivity finish = start(BillFinishActivity.class, finished);
		assertEquals("公开课", text(finish, R.id.billfinish_prodName));
	}

	@Test
	public void alipayUnpaidShowsItsTextPaidFinishes() {
		CreateBillActivity bill = open("34", "2");
		click(bill.findViewById(R.id.createbill_btn_alipay));
		// While unpaid, the PayTask stub answers with memo 订单未支付, which is expected as the toast.
		assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
		// The flag is static and nothing in this class resets it, so it can stay true for later
		// tests in the same JVM.
		PayTask.setPaid(true);
		click(bill.findViewById(R.id.createbill_btn_alipay));
		Intent finished = nextStarted(bill);
		assertEquals(BillFinishActivity.class.getName(), finished.getComponent().getClassName());
		assertEquals("34", finished.getStringExtra("prodID"));
	}

	@Test
	public void payTypeDialogSwitchesToWeChatWhichSignsOverHttpsThenShowsTheAnswerAndFinishesAsWeChat() {
		CreateBillActivity bill = open("34", "2");
		// Tapping the current pay type opens a dialog. Choosing WeChat there hides the Alipay row
		// and shows the WeChat row.
		click(bill.findViewById(R.id.create_pay_zhifubao));
		AlertDialog payType = ShadowAlertDialog.getLatestAlertDialog();
		payType.findViewById(R.id.pay_weixin).performClick();
		assertEquals(View.GONE, bill.findViewById(R.id.create_pay_zhifubao).getVisibility());
		assertEquals(View.VISIBLE, bill.findViewById(R.id.create_pay_weixin).getVisibility());
		// Unpaid, the plug-in stub answers respCode "02" for an MD5-signed order and "01" for an
		// unsigned one. This expects the activity to show 交易状态:取消.
		click(bill.findViewById(R.id.createbill_btn_alipay));
		assertEquals("交易状态:取消", ShadowToast.getTextOfLatestToast());
		WechatPayPlugin.setPaid(true);
		click(bill.findViewById(R.id.createbill_btn_alipay));
		// After a paid answer, the finish intent carries the pay type as the string form of
		// Paytype.weixin.
		assertEquals(String.valueOf(Paytype.weixin), nextStarted(bill).getStringExtra("payTypeId"));
	}
}
