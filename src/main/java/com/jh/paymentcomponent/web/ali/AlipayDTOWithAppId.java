/*
 * Adds the shop app id to an Alipay order.
 */
package com.jh.paymentcomponent.web.ali;

/**
 * 带店铺应用id的支付宝订单
 */
public class AlipayDTOWithAppId extends AlipayDTO {
	private String appId;

	public String getAppId() {
		return appId;
	}
}
