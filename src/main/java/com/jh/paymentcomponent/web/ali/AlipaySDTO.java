/*
 * Holds a merchant's Alipay settings, read through getters only: partner id, seller account and
 * private key.
 */
package com.jh.paymentcomponent.web.ali;

/**
 * 商家的支付宝信息：合作者身份id、商家支付宝账号、商家私钥
 */
public class AlipaySDTO {
	private String aliPayPartnerId;
	private String aliPaySeller;
	private String aliPayPrivateKey;

	public String getAliPayPartnerId() {
		return aliPayPartnerId;
	}

	public String getAliPaySeller() {
		return aliPaySeller;
	}

	public String getAliPayPrivateKey() {
		return aliPayPrivateKey;
	}
}
