/*
 * Stand-in for the Alipay SDK's AliPay: no payment can be made here, so pay always answers
 * "unpaid" (result status 4000) in the SDK's result shape.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={4000};memo={支付服务不可用};result={}";
	}
}
