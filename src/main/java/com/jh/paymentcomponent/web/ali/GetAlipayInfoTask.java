/*
 * Fetches the Alipay settings of the shop whose app id WebSpUtil holds and passes them to the
 * callback. Success passes the parsed object, which may be null. Failure always passes null, so
 * the callback sees null for any failed fetch.
 */
package com.jh.paymentcomponent.web.ali;

import android.content.Context;

import com.jh.advertisement.web.WebSpUtil;
import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.paymentcomponent.task.ServiceClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取当前店铺（WebSpUtil 中的应用id）的支付宝信息
 */
public class GetAlipayInfoTask extends BaseTask {
	private IGetAlipayInfoCallback callback;
	private AlipaySDTO dto;

	public GetAlipayInfoTask(Context context, IGetAlipayInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, String> req = new HashMap<String, String>();
		// The app id is read when the task runs, not when it is built.
		req.put("appId", WebSpUtil.getInstance().getCustom_appId());
		dto = GsonUtil.parseMessage(ServiceClient.post(StoreService.STORE_SV + "GetAlipayInfo", req),
				AlipaySDTO.class);
	}

	@Override
	public void success() {
		super.success();
		// The callback is called without a null check, so it must be set.
		callback.initAlipayInfo(dto);
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		callback.initAlipayInfo(null);
	}

	public interface IGetAlipayInfoCallback {
		void initAlipayInfo(AlipaySDTO alipay);
	}
}
