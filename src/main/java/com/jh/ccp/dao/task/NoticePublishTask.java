/*
 * Publishes a notice to the server and stores it locally with its send state, whatever the
 * outcome. doTask posts the request and, on code 0, stamps the cached notice with the server date.
 * A null reply or code 1 throws, so the task ends in fail. success stores the notice with send
 * state 0 and fail with send state 1, each before reporting to the callback.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeContentReqDTO;
import com.jh.ccp.bean.NoticePublishResDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.Date;

public class NoticePublishTask extends BaseTask {
	
	private NoticeContentReqDTO noticeReq;
	private NoticeContentDTO cusNoticeDto;
	private ITaskCallBack noticeCallBack;
	
	private static final int SERVICE_TIME_DIFFERENCE = 2;
	private NoticePublishResDTO resultDTO;
	
	public NoticePublishTask(NoticeContentReqDTO noticeReq,
			ITaskCallBack noticeCallBack) {
		this.noticeReq=noticeReq;
		// The notice stored locally is the one carried inside the request, so both success and
		// fail write this same object.
		this.cusNoticeDto = noticeReq.getCusNoticeDto();
		this.noticeCallBack=noticeCallBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			client.setRetryTimes(1);
			String result = client.request(HttpUtils.PUBLISH_NOTICE,
					GsonUtil.format(noticeReq));
			resultDTO = GsonUtil.fromJson(result,
					NoticePublishResDTO.class);
			// A reply with any code other than 0 or 1 neither sets the notice time nor throws, so
			// success still stores the notice with send state 0.
			if (resultDTO != null && resultDTO.getCode()==0) {
				// The server date in milliseconds plus the 2 ms offset becomes the notice time;
				// for example, a date of 1000 gives a notice time of 1002.
				cusNoticeDto.setNoticeTime(new Date(resultDTO.getDate() + SERVICE_TIME_DIFFERENCE));
			} else if (resultDTO == null || resultDTO.getCode() ==1) {
				// An unreadable answer or code 1 fails the task, so only fail() runs and stores the
				// notice as unsent.
				throw new JHException(resultDTO == null ? "" : resultDTO.getMessage());
			}
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			throw new JHException("");
		}
	}
	
	@Override
	public void success() {
		cusNoticeDto.setSendState(0);
		NoticeMainDao.getInstance(getContext()).addNotice(cusNoticeDto);
		super.success();
		if (noticeCallBack != null) {
			noticeCallBack.success();
		}
	}
	
	@Override
	public void fail(String errorMessage) {
		cusNoticeDto.setSendState(1);
		NoticeMainDao.getInstance(getContext()).addNotice(cusNoticeDto);
		super.fail(errorMessage);
		if (noticeCallBack != null) {
			noticeCallBack.fail(errorMessage);
		}
	}

}
