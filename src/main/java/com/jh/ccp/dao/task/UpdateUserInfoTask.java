/*
 * Posts the user's edited info to the server and reports to an optional callback. doTask parses
 * the reply into res, but neither success nor fail reads it, so success means only that the
 * request ran without an exception.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.ReqUserInfoDTO;
import com.jh.ccp.bean.UpdataUserInfoRes;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class UpdateUserInfoTask extends BaseTask {

	private ReqUserInfoDTO userInfoDTO;
	private ITaskCallBack iCallBack;
	private UpdataUserInfoRes res;

	public UpdateUserInfoTask(ReqUserInfoDTO userInfoDTO,ITaskCallBack iCallBack) {
		this.userInfoDTO=userInfoDTO;
		this.iCallBack=iCallBack;
	}
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			String result = client.request(HttpUtils.UPDATE_EMPLOYEE_INFO,
					GsonUtil.format(userInfoDTO));
			res = GsonUtil.parseMessage(result,
					UpdataUserInfoRes.class);
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
	}
	@Override
	public void success() {
		if (iCallBack!=null) {
			// The callback runs before super.success(), the reverse of the notice-list task's
			// order.
			iCallBack.success();
		}
		super.success();
	}
	@Override
	public void fail(String errorMessage) {
		if (iCallBack!=null) {
			// The error message is not passed on; the callback gets only the no-argument fail.
			iCallBack.fail();
		}
	}

}
