/*
 * Sends a delete request for a notice and reports the outcome to the callback. The response text
 * is thrown away, so nothing in the reply affects which callback runs.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.NoticeDeleteReqDTO;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class NoticeDeleteTask extends BaseTask{

	private NoticeDeleteReqDTO notice;
	private ITaskCallBack callback;
	public NoticeDeleteTask(NoticeDeleteReqDTO notice,ITaskCallBack callback){
		this.notice=notice;
		this.callback = callback;
	}
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			client.request(HttpUtils.DEL_NOTICE, GsonUtil.format(notice));
			
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			// An uninitialised client becomes a JHException with an empty message.
			throw new JHException("");
		}
		
	}
	@Override
	public void success() {
		if(callback!=null){
			// The callback is told before the base class's success runs.
			callback.success();
		}
		super.success();
	}
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if(callback!=null){
			callback.fail(errorMessage);
		}
	}
	
}
