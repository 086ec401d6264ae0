/*
 * Fetches the owner of the current store in the background and hands it to a callback. doTask
 * posts the configured custom app id to GetStoreOwnerInfo and keeps the parsed reply in dto.
 * success passes dto on and fail passes null. The callback therefore gets null both on an error
 * and when no owner came back.
 */
package com.jh.paymentcomponent.web.ali;

import com.jh.advertisement.web.WebSpUtil;
import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.paymentcomponent.task.ServiceClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取当前店铺（WebSpUtil 中的应用id）的店主信息
 */
public class GetStoreInfoTask extends BaseTask {
	private IGetStoreInfoCallback callback;
	private StoreOwnerInfo dto;

	public GetStoreInfoTask(IGetStoreInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, String> req = new HashMap<String, String>();
		req.put("appId", WebSpUtil.getInstance().getCustom_appId());
		dto = GsonUtil.parseMessage(ServiceClient.post(StoreService.STORE_SV + "GetStoreOwnerInfo", req),
				StoreOwnerInfo.class);
		// A parsed reply with no owner id counts as no owner, so callers only need a null check.
		if (dto != null && dto.getOwnerId() == null) {
			dto = null;
		}
	}

	@Override
	public void success() {
		super.success();
		callback.saveStoreInfo(dto);
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		callback.saveStoreInfo(null);
	}

	public interface IGetStoreInfoCallback {
		void saveStoreInfo(StoreOwnerInfo dto);
	}
}
