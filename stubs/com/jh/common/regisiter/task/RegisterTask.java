/*
 * Stand-in for the maker's framework task RegisterTask: posts the sign-up to
 * LoginAddress + "RegisterService.svc/Register"; success gets the RegReturnInfoDTO answer,
 * failed(String) a text to show.
 */
package com.jh.common.regisiter.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.regisiter.bean.PreUserRegDTO;
import com.jh.common.regisiter.bean.RegReturnInfoDTO;
import com.jh.common.regisiter.callback.resultCallBack;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class RegisterTask extends BaseTask {

	private final PreUserRegDTO regDTO;
	private final resultCallBack<Object> callBack;
	private RegReturnInfoDTO result;

	public RegisterTask(Context context, PreUserRegDTO regDTO, resultCallBack<Object> callBack) {
		this.regDTO = regDTO;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		String reply = new JHHttpClient().request(AddressConfig.getInstance().getAddress("LoginAddress")
				+ "RegisterService.svc/Register", GsonUtil.format(regDTO));
		result = GsonUtil.parseMessage(reply, RegReturnInfoDTO.class);
		if (result == null) {
			throw new JHException("注册失败");
		}
	}

	@Override
	public void success() {
		callBack.success(result);
	}

	@Override
	public void fail(String errorMessage) {
		callBack.failed(errorMessage);
	}
}
