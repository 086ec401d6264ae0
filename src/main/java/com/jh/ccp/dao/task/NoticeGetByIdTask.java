/*
 * Fetches one notice by its id and stores it in the local notice table. The success callback
 * receives no data, so callers read the notice from the database. The request body is a one-field
 * JSON object built by hand.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class NoticeGetByIdTask extends BaseTask{

	
	private String noticeId;
	private ITaskCallBack callback;
	public NoticeGetByIdTask(String noticeId,ITaskCallBack callback){
		this.noticeId = noticeId;
		this.callback = callback;
	}
	
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			// The id is escaped so that quotes or backslashes in it cannot break the JSON. For
			// example, a"b becomes a\"b in the body.
			String req = "{\"noticeId\":\""+escapeJson(noticeId) + "\"}";
			String result = client.request(HttpUtils.GET_NOTICE_NEW_BY_ID, req);
			NoticeContentDTO notice  = GsonUtil.parseMessage(result, NoticeContentDTO.class);
			if (notice != null) {
				NoticeMainDao.getInstance(getContext()).addNotice(notice);
			}
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();;
		}
		
	}

	// 转义JSON字符串中的反斜杠和引号
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first, because escaping quotes first would double the backslash
		// placed before each quote.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	@Override
	public void success() {
		super.success();
		if(callback!=null){
			callback.success();
		}
	}
	
}
