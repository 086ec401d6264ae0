/*
 * Stand-in for the maker's framework task AuthCodeTask: asks the sign-up service
 * (LoginAddress + "RegisterService.svc/GetAuthCode") to text a code to the phone, sending the
 * captcha cookie. success gets the service's status ("200" sent, "400" already registered,
 * "201" not an organisation user, else failure); a wrong picture code gives failed(String).
 */
package com.jh.common.regisiter.task;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.regisiter.bean.ChangeAccountAuthCodeNewDTO;
import com.jh.common.regisiter.callback.resultCallBack;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthCodeTask extends BaseTask {

	private final ChangeAccountAuthCodeNewDTO accountDTO;
	private final String iweCode;
	private final Header[] cookies;
	private final resultCallBack<Object> callBack;
	private String status;

	public AuthCodeTask(Context context, ChangeAccountAuthCodeNewDTO accountDTO, String iweCode,
			Header[] cookies, resultCallBack<Object> callBack) {
		this.accountDTO = accountDTO;
		this.iweCode = iweCode;
		this.cookies = cookies;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("genAuthCodeType", accountDTO.getGenAuthCodeType());
		body.put("newAccount", accountDTO.getNewAccount());
		body.put("picAuthCode", accountDTO.getPicAuthCode());
		body.put("iweCode", iweCode);
		JHHttpClient client = new JHHttpClient();
		StringBuilder cookie = new StringBuilder();
		if (cookies != null) {
			for (Header h : cookies) {
				if (cookie.length() > 0) {
					cookie.append("; ");
				}
				cookie.append(h.getValue().split(";")[0].trim());
			}
		}
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", cookie.toString());
		client.setHeaders(headers);
		String reply = client.request(AddressConfig.getInstance().getAddress("LoginAddress")
				+ "RegisterService.svc/GetAuthCode", GsonUtil.toJson(body));
		JsonObject answer = GsonUtil.parseMessage(reply, JsonObject.class);
		if (answer == null || !answer.has("status")) {
			throw new JHException("获取验证码失败");
		}
		status = answer.get("status").getAsString();
	}

	@Override
	public void success() {
		if ("captcha".equals(status)) {
			callBack.failed("图形验证码不正确");
		} else {
			callBack.success(status);
		}
	}

	/**
	 * A network or service error is none of the known statuses, so the screen reports a failure.
	 */
	@Override
	public void fail(String errorMessage) {
		callBack.success(String.valueOf(errorMessage));
	}
}
