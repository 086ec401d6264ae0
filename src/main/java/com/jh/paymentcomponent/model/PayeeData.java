/*
 * Carries one gold payment order as an intent extra. PaymentInfoActivity reads it from "payInfo"
 * and shows its fields, posts them to the pay service, and uses payEndsActivity and orderId when
 * the payment ends.
 */
package com.jh.paymentcomponent.model;

import java.io.Serializable;

/**
 * 金币支付的订单：网页传来的订单信息，加上收款方和支付结束后打开的界面
 */
public class PayeeData implements Serializable {
	/**
	 * A fixed id keeps serialized copies readable across builds of this class.
	 */
	private static final long serialVersionUID = 1L;

	private String appId;
	private String orderId;
	private String subject;
	/**
	 * The price stays a string and goes as-is to the screen and to the pay request.
	 */
	private String price;
	private String payeeId;
	private String payeeName;
	private String payEndsActivity;
	private String notifyUrl;

	public String getAppId() {
		return appId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSubject() {
		return subject;
	}

	public String getPrice() {
		return price;
	}

	public String getPayeeId() {
		return payeeId;
	}

	/**
	 * Payee, end screen and notify address have setters so they can be added after the order
	 * fields are filled.
	 */
	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	public String getPayEndsActivity() {
		return payEndsActivity;
	}

	public void setPayEndsActivity(String payEndsActivity) {
		this.payEndsActivity = payEndsActivity;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
}
