/* Stand-in for the loading view handed to the ipaynow plug-in: it shows nothing. */
package com.ipaynow.wechatpay;

import android.content.Context;

import com.ipaynow.wechatpay.plugin.view.IpaynowLoading;

public class MyLoading extends IpaynowLoading {
	public MyLoading(Context context) {
	}
}
