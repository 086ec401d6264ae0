/*
 * Tells the game service that the logged-in user has bought the lottery with the given id. doTask
 * rejects an empty lotteryId. It then sends a JSON body with lotteryId and userId to the
 * UpdateWinPlayerBuyed endpoint under the "GameAddress" base address, using the shared web client.
 */
package com.jh.paymentcomponent.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存支付状态到用户
 * @deprecated 已废弃
 */
@Deprecated
public class NotifyUserPayStatusTask extends BaseTask {

	private String lotteryId;

	public NotifyUserPayStatusTask(String lotteryId) {
		super();
		this.lotteryId = lotteryId;
	}

	@Override
	public void doTask() throws JHException {
		// TextUtils.isEmpty is true for both null and "".
		if(TextUtils.isEmpty(lotteryId)){
			throw new JHException("lotteryId is null");
		}
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			client.setConnectTimeout(10*1000);//10 seconds
			// Limits the call to a 10-second connect timeout and a single retry.
			client.setRetryTimes(1);
			Map<String, Object> reqs = new HashMap<String, Object>();
			reqs.put("lotteryId", lotteryId);
			reqs.put("userId", ILoginService.getIntance().getLoginUserId());
			client.request(AddressConfig.getInstance().getAddress("GameAddress") + "Pelmedor.AMP.Game.BP.LotteryInfoBP.svc/UpdateWinPlayerBuyed", GsonUtil.toJson(reqs));
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}
		
	}	
}
