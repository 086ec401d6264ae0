/*
 * Handles the return from a payment. A paycode of 0 counts as success, and anything else just
 * closes the page, including a missing extra that defaults to -1. On success it reports the
 * payment for the lottery found in the saved custom URL. It also reports the order status unless
 * the order is cash on delivery or has no id. Finally it reopens the web detail page with the buy
 * status appended.
 */
package com.pelmedor.gold.lottery.adlottery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.advertisement.web.WebSpUtil;
import com.jh.paymentcomponent.web.ali.NotifyOrderStatusTask;
import com.jh.paymentcomponent.web.ali.UrlResolution;
import com.pelmedor.gold.BaseWebContentActivity;
import com.pelmedor.gold.R;
import com.jh.paymentcomponent.task.NotifyUserPayStatusTask;

import java.util.Map;

public class LoadAppActivity extends BaseCollectActivity {
    private static final int PAY_TYPE_CASH_ON_DELIVERY = 1; //货到付款
    private int paycode = -1;
    private String orderId;
    private Context context;
    private int payType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_end_layout);
        context = this;

        Intent intent = getIntent();
        paycode = intent.getIntExtra("paycode", -1);
        orderId = intent.getStringExtra("outTradeId");
        payType = intent.getIntExtra("payType", 0);

        if (isPaySuccess()) {
            String url = WebSpUtil.getInstance().getCustom_url();
            // Stays empty when the saved URL has no lotteryId parameter; keys are compared
            // ignoring case and the last match wins.
            String lotteryId = "";
            Map<String, String> mapRequest = UrlResolution.URLRequest(url);
            for (String strRequestKey : mapRequest.keySet()) {
                if (strRequestKey.equalsIgnoreCase("lotteryId")) {
                    lotteryId = mapRequest.get(strRequestKey);
                }
            }
            executeExclude(new NotifyUserPayStatusTask(lotteryId));
            // Pay type 1 is cash on delivery, which gets no order-status report.
            if(!TextUtils.isEmpty(orderId) && payType != PAY_TYPE_CASH_ON_DELIVERY){
                executeExclude(new NotifyOrderStatusTask(orderId, WebSpUtil.getInstance().getCustom_appId(), payType + "", null));
            }
            finishReloadActivity();
        } else {
            finish();
        }
    }

    private boolean isPaySuccess() {
        return paycode == 0;
    }

    private void finishReloadActivity() {
        Intent intent = new Intent(context, BaseWebContentActivity.class);
        intent.putExtra("url", getNotifyUrl());
        intent.putExtra("name", "活动详情");
        intent.putExtra("code", "LottInfo");
        // If a BaseWebContentActivity is already in the task, the pages above it are closed rather
        // than another copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private String getNotifyUrl() {
        // The saved URL must already carry a query, since the status is joined with an ampersand:
        // a URL ending in ?lotteryId=7 becomes ?lotteryId=7&buyStatus=success.
        return WebSpUtil.getInstance().getCustom_url()
                + "&buyStatus=" + getBuyStatus();
    }

    private String getBuyStatus() {
        return isPaySuccess() ? "success" : "faild";
    }
}
