/*
 * Logs in with an account and password, then runs an organisation login before it reports success.
 * doTask calls the login service with the account and password and keeps the context string it
 * returns. success takes the nested context DTO out of that string and queues an OrgLoginTask on
 * the shared executor. The credentials are saved and the caller is told only when that second task
 * succeeds.
 */
package com.jh.ccp.dao.task;

import android.content.Context;
import android.os.Looper;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.bean.LoginReqDTO;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

public class LoginTask extends BaseTask {

	private ITaskCallBack loginCallBack;
	private String contextString;
	private ConcurrenceExcutor excutor = ConcurrenceExcutor.getInstance();
	private Context context;
	private String account;
	private String password;

	public LoginTask(Context context,String account, String password, ITaskCallBack iCallBack) {
		this.account = account;
		this.password = password;
		loginCallBack = iCallBack;
		this.context = context;
	}

	@Override
	public void doTask() throws JHException {
		LoginReqDTO loginReqDTO = new LoginReqDTO();
		LoginReqDTO.LoginInfoDTO loginInfoDTO = loginReqDTO.new LoginInfoDTO();
		loginInfoDTO.setIuAccount(account);
		loginReqDTO.setLoginInfoDTO(loginInfoDTO);
		loginInfoDTO.setIuPassword(password);
		String iweAccount = AppSystem.getInstance().readXMLFromAssets("appId.xml", "IweAccount");
		loginInfoDTO.setIweAccount(iweAccount);
		//登录需要当前线程有Looper
		if(Looper.myLooper() == null){
			Looper.prepare();
		}
		ILoginService.getIntance().setAutoChangeUser(false);
		contextString = ILoginService.getIntance().login(context, account, password);
	}

	@Override
	public void fail(String errorMessage) {
		if (loginCallBack != null) {
			loginCallBack.fail(errorMessage);
		}
	}

	@Override
	public void success() {
		SharedPreferencesUtil.getInstance().saveLoginTag(false);
		// A null context string means the login service returned nothing, and this is reported as
		// a generic login failure.
		if (contextString != null) {
			String userId = ContextDTO.getInstance().getLoginUserID();
			ContextDTO.ReturnInfo replyInfo = GsonUtil.parseMessage(contextString, ContextDTO.ReturnInfo.class);
			// The organisation login receives only the inner context DTO, serialised again, and
			// not the whole reply.
			contextString = GsonUtil.format(replyInfo.getContextDTO());
			OrgLoginTask orgLoginTask = new OrgLoginTask(context,userId,contextString, new ITaskCallBack() {

				@Override
				public void success(Object object) {
					// Account and password are stored only after the organisation login succeeds,
					// so a login that stops halfway leaves the saved values as they were.
					SharedPreferencesUtil.getInstance().saveAccount(account);
					SharedPreferencesUtil.getInstance().savePassword(password);
					if (loginCallBack != null) {
						loginCallBack.success();
					}

				}

				@Override
				public void fail(Object object) {
					loginCallBack.fail(object);
				}
			});
			excutor.appendTask(orgLoginTask);
		} else {
			loginCallBack.fail("登录失败");
		}
	}

}
