package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.RegistReqDTO;
import com.jh.ccp.bean.RegistResDTO;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * Registers an account by invite code, and picks the endpoint by which account fields are null.
 */
public class RegistTask extends BaseTask{
	
	private ITaskCallBack registCallBack;
	
	RegistReqDTO registReqDTO=new RegistReqDTO();
	private String result;

	public RegistTask(RegistReqDTO registReqDTO,ITaskCallBack registCallBack) {
		this.registReqDTO=registReqDTO;
		this.registCallBack=registCallBack;
		
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			registReqDTO.setAppId(AppSystem.getInstance().getAppId());
			// getJoinOrgDto() must be set on the request before this call, or it throws.
			registReqDTO.getJoinOrgDto().setOrgId(AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId"));
			String url ;
			// No inviter means plain code registration; an inviter with no invitee means automatic
			// invitation.
			if(registReqDTO.getInviterAccount()==null){
				url = HttpUtils.REGISTER_BY_CODE;
			}else if (registReqDTO.getInviteeAccount()==null) {//邀请码为空，自动邀请
				url = HttpUtils.REGISTER_BY_CODE_AUTO;
			}else {
				// With both accounts set there is no endpoint, so the task fails with this message
				// and no request is sent.
				throw new JHException("地址不存在");
			}
			result = client.request(url, GsonUtil.format(registReqDTO));
			
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
	}
	@Override
	public void fail(String errorMessage) {
		if (registCallBack!=null) {
			registCallBack.fail(errorMessage);
		}
	}
	@Override
	public void success() {
		super.success();
		if (registCallBack!=null) {
			// result is parsed only in success(), which runs only after a request was sent.
			RegistResDTO resDTO = GsonUtil.fromJson(result, RegistResDTO.class);
			registCallBack.success(resDTO);
		}
	}
}
