/*
 * Asks the server for the current employee's record and lets that record decide whether the caller
 * may go on. doTask sends the request and keeps the parsed reply in a field, and success reads
 * that field afterwards, so success depends on doTask having run first. A missing reply, or one
 * whose enable flag is off, logs the user out and reports failure with a message.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.bean.HasFeatureDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * 检查员工是否可用权限
 * 
 * 
 */
public class CheckEmployeeManageTask extends BaseTask {

	private HasFeatureDTO hasFeatureReqDTO;
	private ITaskCallBack checkCallBack;
	private OrgUserInfoDTO orgUserInfoDTO;
	
	public CheckEmployeeManageTask(HasFeatureDTO hasFeatureReqDTO, ITaskCallBack iCallBack){
		this.hasFeatureReqDTO = hasFeatureReqDTO;
		checkCallBack = iCallBack;
	}

	@Override
	public void doTask() throws JHException {
		try{
			JHHttpClient client = ContextDTO.getWebClient();
			String result = client.request(HttpUtils.GET_EMPLOYEE_INFO, GsonUtil.format(hasFeatureReqDTO));
			orgUserInfoDTO  = GsonUtil.parseMessage(result, OrgUserInfoDTO.class);
		} catch (ContextDTO.UnInitiateException e) {
			// The uninitialised-context error is wrapped in the task's declared exception type.
			throw new JHException(e);
		}
	}

	@Override
	public void fail(String errorMessage) {
		if(checkCallBack!=null){
			checkCallBack.fail();
		}
	}
	
	@Override
	public void success() {
		if(checkCallBack!=null){
			// A null reply and a disabled account take the same branch, and in that branch the
			// logout happens before the callback is told.
			if (null != orgUserInfoDTO && orgUserInfoDTO.isIsEnable()) {
				checkCallBack.success(orgUserInfoDTO);
			} else {
				CCPApplication.getInstance().logOut(false, false);
				checkCallBack.fail("您的账号已经被禁用,请联系管理员");
			}

		}
	}

}
