/* Stand-in for the ipaynow plug-in's pay answer. */
package com.ipaynow.wechatpay.plugin.manager.route.dto;

public class ResponseParams {
	public String respCode;
	public String errorCode;
	public String respMsg;
}
