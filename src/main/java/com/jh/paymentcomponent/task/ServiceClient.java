/*
 * Sends a request through the web client from ContextDTO and returns the reply text, or null when
 * that client is not set up.
 */
package com.jh.paymentcomponent.task;

import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * 调用服务：带当前会话头，JSON 请求，返回应答文本
 */
public class ServiceClient {

	/**
	 * 以 JSON 提交 req 到 url，返回应答；未初始化时返回 null
	 */
	public static String post(String url, Object req) throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			// Each call sets a 10 000 ms connect timeout and one retry.
			client.setConnectTimeout(10 * 1000);
			client.setRetryTimes(1);
			// A null request is sent as an empty body.
			return client.request(url, req == null ? "" : GsonUtil.toJson(req));
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			return null;
		}
	}
}
