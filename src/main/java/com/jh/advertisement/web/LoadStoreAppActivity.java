/*
 * Screen with no lasting UI: onCreate reads the payment result extras, acts on them and finishes
 * at once. On paycode 0 it reports the order status, unless the order id is empty or the payment
 * was cash on delivery. It then reopens CustomHtmlUrlActivity with the link and name saved in
 * WebSpUtil; any other paycode just finishes.
 */
package com.jh.advertisement.web;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jh.advertisement.view.R;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.paymentcomponent.web.ali.NotifyOrderStatusTask;

/**
 * 店铺网页支付结束：支付成功时通知订单状态并重新打开店铺页，否则直接关闭
 */
public class LoadStoreAppActivity extends BaseCollectActivity {
	private static final int PAY_TYPE_CASH_ON_DELIVERY = 1; //货到付款

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_end_layout);

		Intent intent = getIntent();
		// Defaults to -1 when the extra is missing, so a missing result counts as not successful.
		int paycode = intent.getIntExtra("paycode", -1);
		String orderId = intent.getStringExtra("outTradeId");
		int payType = intent.getIntExtra("payType", 0);

		if (paycode == 0) {
			if (!TextUtils.isEmpty(orderId) && payType != PAY_TYPE_CASH_ON_DELIVERY) {
				executeExclude(new NotifyOrderStatusTask(orderId, WebSpUtil.getInstance().getCustom_appId(),
						payType + "", null));
			}
			CusTomTable table = new CusTomTable();
			table.setName(WebSpUtil.getInstance().getCustom_name());
			table.setHrefUrl(WebSpUtil.getInstance().getCustom_url());
			Intent store = new Intent(this, CustomHtmlUrlActivity.class);
			store.putExtra("custom", table);
			store.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(store);
		}
		finish();
	}
}
