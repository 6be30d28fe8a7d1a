/* Stand-in for the ipaynow plug-in's order builder: the order's set fields as name=value pairs,
 * joined by & in the order of their names. */
package com.ipaynow.wechatpay.plugin.utils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

public class PreSignMessageUtil {
	public String appId, mhtOrderNo, mhtOrderName, mhtOrderAmt, mhtOrderDetail, mhtOrderStartTime, mhtReserved,
			notifyUrl, mhtOrderType, mhtCurrencyType, mhtOrderTimeOut, mhtCharset, payChannelType;

	public String generatePreSignMessage() {
		Map<String, Object> fields = new TreeMap<String, Object>();
		try {
			for (Field field : getClass().getFields()) {
				if (field.get(this) != null && !"".equals(field.get(this))) {
					fields.put(field.getName(), field.get(this));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder message = new StringBuilder();
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			message.append(message.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
		}
		return message.toString();
	}
}
