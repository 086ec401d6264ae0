/*
 * Tells the order service which payment type was chosen for an order and reports the service's
 * code back. doTask posts orderId, appId and payType to NotifyOrderStatus and keeps the returned
 * code. success passes that code to the callback when one was given. fail always passes 2.
 */
package com.jh.paymentcomponent.web.ali;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.paymentcomponent.task.ServiceClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知后台订单的支付方式与状态
 */
public class NotifyOrderStatusTask extends BaseTask {
	private String orderId, appId, payType;
	private INotifyOrderStatusCallback callback;
	/**
	 * Starts at 2 (failure), so the callback sees failure unless doTask stored a code from the
	 * service.
	 */
	private int code = 2;

	/**
	 * @param payType 1 货到付款，2 支付宝
	 * @param callback 可为 null
	 */
	public NotifyOrderStatusTask(String orderId, String appId, String payType,
			INotifyOrderStatusCallback callback) {
		this.orderId = orderId;
		this.appId = appId;
		this.payType = payType;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, String> req = new HashMap<String, String>();
		req.put("orderId", orderId);
		req.put("appId", appId);
		req.put("payType", payType);
		CodeDTO dto = GsonUtil.parseMessage(ServiceClient.post(StoreService.ORDER_SV + "NotifyOrderStatus", req),
				CodeDTO.class);
		// An empty or unparsable reply counts as failure rather than leaving an earlier value.
		code = dto == null ? 2 : dto.code;
	}

	@Override
	public void success() {
		super.success();
		if (callback != null) {
			callback.notifyCashPay(code);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		// The callback is optional, so both result paths check it before calling.
		if (callback != null) {
			callback.notifyCashPay(2);
		}
	}

	/** 服务返回：1 成功，2 失败 */
	private static class CodeDTO {
		int code = 2;
	}

	public interface INotifyOrderStatusCallback {
		/**
		 * @param code 1 成功，2 失败
		 */
		void notifyCashPay(int code);
	}
}
