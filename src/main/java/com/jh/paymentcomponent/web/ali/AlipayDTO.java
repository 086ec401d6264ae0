/*
 * Holds an Alipay order from a web page: order id, subject, body and price, all as strings.
 */
package com.jh.paymentcomponent.web.ali;

/**
 * 网页传来的支付宝订单
 */
public class AlipayDTO {
	private String orderId;
	private String subject;
	private String body;
	private String price;

	public String getOrderId() {
		return orderId;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getPrice() {
		return price;
	}
}
