/*
 * Fetches a list of notices, adds all of them to the local notice table, and passes the parsed
 * list to the callback on success. Subclasses reuse the protected request, result and callback
 * fields and override only doTask.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeListReqDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

public class NoticeGetTask extends BaseTask{

	protected NoticeListReqDTO noticeListReq;
	/**
	 * doTask fills this list and success passes it unchanged to the callback. The subclasses
	 * assign it in the same way.
	 */
	protected List<NoticeContentDTO> resultList;
	protected ITaskCallBack getNoticeCallBack;
	public NoticeGetTask(NoticeListReqDTO noticeListReq,ITaskCallBack iCallBack){
		this.noticeListReq=noticeListReq;
		getNoticeCallBack=iCallBack;
		
	}
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			String result = client.request(HttpUtils.GET_NOTICE, GsonUtil.format(noticeListReq));
			resultList  = GsonUtil.parseList(result, NoticeContentDTO.class);
			// Unlike the new-notice subclasses, this saves every returned notice without checking
			// whether it is invalid.
			NoticeMainDao.getInstance(getContext()).addNoticeList(resultList);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();;
		}
		
	}
	
	@Override
	public void success() {
		super.success();
		if(getNoticeCallBack!=null){
			getNoticeCallBack.success(resultList);
		}
	}
	
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if(getNoticeCallBack!=null){
			getNoticeCallBack.fail();
		}	
	}
	
}
