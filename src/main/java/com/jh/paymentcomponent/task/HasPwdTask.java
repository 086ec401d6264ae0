/*
 * Asks the service at the given address whether the logged-in user has a gold payment password. It
 * posts the user id, parses the reply into a code, and passes that code to the callback on
 * success. On failure it passes -1. The callback is optional.
 */
package com.jh.paymentcomponent.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.paymentcomponent.manager.IHasPwdCallBack;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询当前用户是否设置过金币支付密码
 */
public class HasPwdTask extends BaseTask {
	private String url;
	private IHasPwdCallBack callBack;
	/**
	 * Stays -1 when the reply parses to nothing, which the callback contract treats as a failed
	 * query.
	 */
	private int code = -1;

	/**
	 * @param url 查询地址
	 * @param context 调用方界面（查询本身不需要）
	 */
	public HasPwdTask(String url, Context context) {
		this.url = url;
	}

	public void setCallBack(IHasPwdCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, String> req = new HashMap<String, String>();
		req.put("userId", ILoginService.getIntance().getLoginUserId());
		CodeDTO dto = GsonUtil.parseMessage(ServiceClient.post(url, req), CodeDTO.class);
		code = dto == null ? -1 : dto.code;
	}

	@Override
	public void success() {
		super.success();
		if (callBack != null) {
			callBack.doTaskBasisPwdCode(code);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callBack != null) {
			// Always reports -1 here, whatever the error was.
			callBack.doTaskBasisPwdCode(-1);
		}
	}

	/** 服务返回：0 有密码，1 没有密码，其他 失败 */
	private static class CodeDTO {
		int code = -1;
	}
}
