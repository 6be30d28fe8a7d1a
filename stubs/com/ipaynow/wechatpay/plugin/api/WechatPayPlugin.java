/* Stand-in for the ipaynow WeChat pay plug-in (not served here): pay answers the receiver at once,
 * "01" for an order without an MD5 signature, else unpaid ("02"), unless a test's own call to setPaid
 * makes it answer paid ("00"). */
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.wechatpay.plugin.view.IpaynowLoading;

public class WechatPayPlugin {
	private static final WechatPayPlugin instance = new WechatPayPlugin();
	private static boolean paid;
	private ReceivePayResult receiver;

	public static WechatPayPlugin getInstance() {
		return instance;
	}

	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public WechatPayPlugin init(Activity activity) {
		return this;
	}

	public IpaynowLoading getDefaultLoading() {
		return new IpaynowLoading();
	}

	public WechatPayPlugin setCustomDialog(IpaynowLoading loading) {
		return this;
	}

	public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	public void pay(String message) {
		ResponseParams resp = new ResponseParams();
		boolean signed = message.matches(".*mhtSignature=[0-9a-f]{32}&mhtSignType=MD5.*");
		resp.respCode = !signed ? "01" : paid ? "00" : "02";
		resp.errorCode = signed ? "" : "PE001";
		resp.respMsg = signed ? "" : "签名错误";
		receiver.onIpaynowTransResult(resp);
	}

	public void onActivityDestroy() {
		receiver = null;
	}
}
