/*
 * Signs order text with SHA1withRSA for Alipay orders. It turns a Base64 PKCS8 private key into a
 * PrivateKey and returns the signature as Base64, or null on any failure.
 */
package com.jh.paymentcomponent.web.ali;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单的 RSA 签名
 */
public class Rsa {

	/**
	 * 用商家私钥（PKCS8，Base64）对 content 做 SHA1withRSA 签名，返回 Base64；失败返回 null
	 */
	public static String sign(String content, String privateKey) {
		try {
			// The key must be Base64 of PKCS8 bytes; any other form fails in generatePrivate and
			// ends in the null return.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
