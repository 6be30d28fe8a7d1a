/* Stand-in for the ipaynow plug-in's loading view: it shows nothing. */
package com.ipaynow.wechatpay.plugin.view;

public class IpaynowLoading {
	public void dismiss() {
	}
}
