/*
 * Payment type codes; AlixPay sends alipay as the string "1".
 */
package com.dalrivo.dili.entry;

public class Paytype {
	public static final int alipay = 1;
	public static final int weixin = 2;
	public static final String buyType_course = "1";
}
