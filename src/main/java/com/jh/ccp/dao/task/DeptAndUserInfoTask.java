/*
 * doTask makes one web-client request with the Gson-serialized reqDTO and parses the reply into
 * resultDTO, which success then hands to the callback. fail forwards the message text unchanged.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.DeptAndUserInfoReqDTO;
import com.jh.ccp.bean.GetDeptUserInfoDTO;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * 获取组织的部门和人员（上次同步之后的变化），结果交给回调的success(Object)。
 */
public class DeptAndUserInfoTask extends BaseTask {

	private DeptAndUserInfoReqDTO reqDTO;
	private ITaskCallBack callBack;
	private GetDeptUserInfoDTO resultDTO;

	public DeptAndUserInfoTask(DeptAndUserInfoReqDTO reqDTO, ITaskCallBack callBack) {
		this.reqDTO = reqDTO;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			String result = client.request(HttpUtils.GET_DEPT_AND_USER_INFO, GsonUtil.format(reqDTO));
			// If the web client is not initiated, the exception is only printed, and resultDTO
			// stays null and is what success passes on.
			resultDTO = GsonUtil.parseMessage(result, GetDeptUserInfoDTO.class);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void success() {
		if (callBack != null) {
			callBack.success(resultDTO);
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (callBack != null) {
			callBack.fail(errorMessage);
		}
	}
}
