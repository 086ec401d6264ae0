/*
 * Reads the order from the "payInfo" extra and closes at once when it is missing. The submit click
 * checks the password, sets paying, and runs a task. The task posts the order fields and password
 * as JSON and parses a ResultDTO. Success and failure both end in payEnds, which clears paying,
 * shows a message on failure, opens the caller's end screen by class name when one is given, and
 * closes the activity.
 */
package com.jh.paymentcomponent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.jh.paymentcomponent.model.PayeeData;
import com.jh.paymentcomponent.task.ServiceClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.R;
import com.pelmedor.gold.dto.ResultDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * 金币支付：显示订单与收款方，输入支付密码后支付；结束时打开 payEndsActivity 并告知结果
 */
public class PaymentInfoActivity extends BaseCollectActivity implements View.OnClickListener {
	/**
	 * Built once when the class loads, from the gold service address AddressConfig holds at that
	 * time.
	 */
	private static final String GOLD_PAY_URL = AddressConfig.getInstance().getGoldAddress()
			+ "Pelmedor.AMP.FSP.SV.GoldAccountSV.svc/GoldPay";
	private PayeeData payInfo;
	private EditText pwdEdit;
	/**
	 * Blocks a second submit while a request is pending; only payEnds clears it.
	 */
	private boolean paying = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gold_payment_info);
		payInfo = (PayeeData) getIntent().getSerializableExtra("payInfo");
		if (payInfo == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.gold_pay_payee)).setText(payInfo.getPayeeName());
		((TextView) findViewById(R.id.gold_pay_subject)).setText(payInfo.getSubject());
		((TextView) findViewById(R.id.gold_pay_price)).setText(payInfo.getPrice());
		pwdEdit = (EditText) findViewById(R.id.gold_pay_pwd);
		findViewById(R.id.gold_pay_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String pwd = pwdEdit.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			BaseToastV.getInstance(this).showToastShort(getString(R.string.gold_pay_pwd_hint));
			return;
		}
		if (paying) {
			return;
		}
		paying = true;
		excuteTask(new BaseTask() {
			private ResultDTO result;

			@Override
			public void doTask() throws JHException {
				Map<String, String> req = new HashMap<String, String>();
				req.put("orderId", payInfo.getOrderId());
				req.put("appId", payInfo.getAppId());
				req.put("payeeId", payInfo.getPayeeId());
				req.put("price", payInfo.getPrice());
				req.put("password", pwd);
				req.put("notifyUrl", payInfo.getNotifyUrl());
				// The request map carries orderId, appId, payeeId, price, password and notifyUrl
				// as strings.
				result = GsonUtil.parseMessage(ServiceClient.post(GOLD_PAY_URL, req), ResultDTO.class);
			}

			@Override
			public void success() {
				super.success();
				// A null result counts as a failure with no message, so payEnds shows the generic
				// failure text.
				payEnds(result != null && result.isIsSuccess(), result == null ? null : result.getMessage());
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				payEnds(false, errorMessage);
			}
		});
	}

	private void payEnds(boolean paid, String message) {
		paying = false;
		if (!paid) {
			BaseToastV.getInstance(this).showToastShort(
					TextUtils.isEmpty(message) ? getString(R.string.gold_pay_fail) : message);
		}
		if (!TextUtils.isEmpty(payInfo.getPayEndsActivity())) {
			Intent intent = new Intent();
			intent.setClassName(this, payInfo.getPayEndsActivity());
			// paycode is 0 for a completed payment and -1 otherwise, and outTradeId carries the
			// order id back. The activity finishes whether or not an end screen is opened.
			intent.putExtra("paycode", paid ? 0 : -1);
			intent.putExtra("outTradeId", payInfo.getOrderId());
			startActivity(intent);
		}
		finish();
	}
}
