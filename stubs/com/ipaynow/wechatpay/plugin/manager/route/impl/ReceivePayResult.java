/* Stand-in for the ipaynow plug-in's answer receiver. */
package com.ipaynow.wechatpay.plugin.manager.route.impl;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
	void onIpaynowTransResult(ResponseParams resp);
}
