/*
 * Checks that the user belongs to the organisation whose id is read from the app's assets, and if
 * so installs the server's reply as the current session context. doTask posts the org id, the user
 * id and the raw context JSON. On a successful reply, success sets the context and switches the
 * socket user; otherwise it logs the user out and clears the stored session, account and
 * notifications. Without a callback, success changes no state at all.
 */
package com.jh.ccp.dao.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.ccp.utils.HttpUtils;
import com.jh.ccp.utils.NotifcationUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;

public class OrgLoginTask extends BaseTask {

	private String userId;
	private String contextString;
	private ITaskCallBack loginCallBack;
	private ContextDTO.ReturnInfo returnInfo;
	private Context context;
	private String result;
	/**
	 * Read from appId.xml each time a task is built; this is the org id sent in the request.
	 */
	private String orgId = AppSystem.getInstance().readXMLFromAssets(
			"appId.xml", "orgId");

	public OrgLoginTask(Context context, String userId, String contextString,
			ITaskCallBack loginCallBack) {
		this.userId = userId;
		this.contextString = contextString;
		this.loginCallBack = loginCallBack;
		this.context = context;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			// The body is built by hand. contextString is embedded unquoted, so it must already be
			// a valid JSON value, while orgId and userId go inside quotes as they are.
			String req = "{" + "\"OrgId\":\"" + orgId + "\","
					+ "\"UserId\":\"" + userId + "\"," + "\"ContextDTO\":"
					+ contextString + "" + "}";
			result = client.request(HttpUtils.ORGLOGIN, req);
			returnInfo = GsonUtil.parseMessage(result,
					ContextDTO.ReturnInfo.class);
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
	}

	@Override
	public void success() {
		if (loginCallBack != null) {
			if (returnInfo != null && returnInfo.isIsSuccess()) {
				try {
					// The whole raw reply is passed to setContext. The socket user switch then
					// reads the user id from that new context, so this call must come first.
					ContextDTO.setContext(result);
					SocketApi.getInstance(context).changeUser(
							AppSystem.getInstance().getAppId(),
							ContextDTO.getUserId());
					loginCallBack.success("成功");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					loginCallBack.fail("请求组织信息失败");
				}
			} else {
				SocketApi.getInstance(context).logoutUser();
				SharedPreferencesUtil.getInstance().doClearSession();
				SharedPreferencesUtil.getInstance().doClearAccount();
				NotifcationUtils.getInstance(context).clear();
				loginCallBack.fail("您不是该组织的用户");
			}
		}
	}

	@Override
	public void fail(String errorMessage) {
		if (loginCallBack != null) {
			loginCallBack.fail("请求组织信息失败");
		}
	}
}
