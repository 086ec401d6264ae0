/*
 * Lets the user recharge gold with Alipay. onClick checks the amount and runs a task that asks the
 * gold service for an order string. The payment itself then runs on a new thread, and its result
 * comes back to handler as PAY_ALI_RESULT on the main thread. A status of 9000 closes the page
 * with RESULT_RECHARGED; any other status shows a failure toast. The paying flag blocks a second
 * order until either the result or a failure arrives.
 */
package com.pelmedor.gold;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.alipay.android.app.sdk.AliPay;
import com.jh.advertisement.web.CustomHtmlUrlActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.jh.paymentcomponent.task.ServiceClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.cash.InterfaceUrlManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 金币充值：向金币服务下单，用支付宝支付；支付成功时以结果码 1 返回
 */
public class RechargeActivityNew extends BaseCollectActivity implements View.OnClickListener {
	/** 充值成功的结果码（调用方据此刷新） */
	public static final int RESULT_RECHARGED = 1;
	/**
	 * Message code that marks the payment result sent from the payment thread.
	 */
	private static final int PAY_ALI_RESULT = 1001;
	private EditText numEdit;
	/**
	 * Set when an order request starts; cleared by the task's fail path or when the payment result
	 * arrives.
	 */
	private boolean paying = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PAY_ALI_RESULT) {
				paying = false;
				String result = (String) msg.obj;
				// -1 marks a result that could not be read, so a parse exception ends in the
				// failure branch.
				int status = -1;
				try {
					status = CustomHtmlUrlActivity.aliResultStatus(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only 9000 counts as success; any other value shows the failure toast and leaves
				// the page open for another try.
				if (status == 9000) {
					BaseToastV.getInstance(RechargeActivityNew.this).showToastShort(getString(R.string.gold_recharge_ok));
					setResult(RESULT_RECHARGED);
					finish();
				} else {
					BaseToastV.getInstance(RechargeActivityNew.this).showToastShort(getString(R.string.gold_recharge_fail));
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gold_recharge);
		numEdit = (EditText) findViewById(R.id.gold_recharge_num);
		findViewById(R.id.gold_recharge_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String num = numEdit.getText().toString().trim();
		// After trimming, only 1 to 999999 with no leading zero passes. For example "50" passes,
		// while "050", "0" and "1000000" are rejected.
		if (!num.matches("[1-9][0-9]{0,5}")) {
			BaseToastV.getInstance(this).showToastShort(getString(R.string.gold_recharge_input));
			return;
		}
		// Checked after validation, so bad input still gets its prompt while a payment is in
		// progress.
		if (paying) {
			return;
		}
		paying = true;
		excuteTask(new BaseTask() {
			private OrderDTO order;

			@Override
			public void doTask() throws JHException {
				Map<String, String> req = new HashMap<String, String>();
				req.put("amount", num);
				order = GsonUtil.parseMessage(ServiceClient.post(InterfaceUrlManager.RECHARGE_GOLD, req), OrderDTO.class);
			}

			@Override
			public void success() {
				super.success();
				// A missing order or an empty order string goes through fail, so paying is cleared
				// and the failure toast shows.
				if (order == null || TextUtils.isEmpty(order.orderInfo)) {
					fail("");
					return;
				}
				final String orderInfo = order.orderInfo;
				// pay returns its result string only when the payment flow ends, so it runs on its
				// own thread and posts that string to handler for the main thread.
				new Thread() {
					public void run() {
						String result = new AliPay(RechargeActivityNew.this, handler).pay(orderInfo);
						handler.sendMessage(handler.obtainMessage(PAY_ALI_RESULT, result));
					}
				}.start();
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				paying = false;
				BaseToastV.getInstance(RechargeActivityNew.this).showToastShort(getString(R.string.gold_recharge_fail));
			}
		});
	}

	/** 充值订单：交给支付宝的订单串 */
	private static class OrderDTO {
		String orderInfo;
	}
}
