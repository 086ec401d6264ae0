/*
 * Fetches the current user's notice list from the server, stores it in the local notice table and
 * passes it to the callback. doTask does both the request and the database write, so the list is
 * saved before success runs. success hands the same resultList to the callback. setNoticeListReq
 * can replace the request before the task runs.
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

public class UserNoticeGetTask extends BaseTask {

	public void setNoticeListReq(NoticeListReqDTO noticeListReq) {
		this.noticeListReq = noticeListReq;
	}

	private ITaskCallBack getNoticeCallBack;
	private NoticeListReqDTO noticeListReq;
	private List<NoticeContentDTO> resultList;

	public UserNoticeGetTask(NoticeListReqDTO noticeListReq,
			ITaskCallBack iCallBack) {
		this.noticeListReq = noticeListReq;
		this.getNoticeCallBack = iCallBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			String result = client.request(HttpUtils.GET_NOTICE_BYUSER,
					GsonUtil.format(noticeListReq));
			resultList = GsonUtil.parseList(result,
					NoticeContentDTO.class);
			// resultList is written exactly as parsed, and success passes this same list object to
			// the callback.
			NoticeMainDao.getInstance(getContext()).addNoticeList(resultList);
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}
	}

	@Override
	public void success() {
		super.success();
		if (getNoticeCallBack != null) {
			getNoticeCallBack.success(resultList);
		}

	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (getNoticeCallBack != null) {
			// Neither the error message nor any list reaches the callback on failure.
			getNoticeCallBack.fail();
		}
	}

}
