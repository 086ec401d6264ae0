/*
 * Background task that fetches the logged-in user's gold balance and writes it into a TextView
 * through GoldViewTask's onResult hook.
 */
package com.pelmedor.gold.view;

import android.widget.TextView;

import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.paymentcomponent.task.ServiceClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.R;
import com.pelmedor.gold.cash.InterfaceUrlManager;
import com.pelmedor.gold.dto.GoldAccountDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前用户的金币数，显示到 goldView
 */
class GetGoldTask extends GoldViewTask {
	private TextView goldView;
	private GoldAccountDTO.Rsp rsp;

	GetGoldTask(TextView goldView) {
		// GoldViewTask gets the view's own context.
		super(goldView.getContext());
		this.goldView = goldView;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, String> req = new HashMap<String, String>();
		req.put("userId", ILoginService.getIntance().getLoginUserId());
		rsp = GsonUtil.parseMessage(ServiceClient.post(InterfaceUrlManager.GET_GOLD_ACCOUNT, req),
				GoldAccountDTO.Rsp.class);
	}

	@Override
	protected void onResult() {
		// A failed parse or a reply without data leaves the view's current text unchanged.
		if (rsp != null && rsp.getData() != null) {
			goldView.setText(goldView.getResources().getString(R.string.gold_my_number, rsp.getData().getGold()));
		}
	}
}
