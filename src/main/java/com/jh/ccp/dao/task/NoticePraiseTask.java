/*
 * Sends a notice praise (support) request to the server and mirrors the outcome in the local
 * praise cache. doTask posts the notice id and supporter id and keeps the parsed reply in resDTO.
 * success reads that reply to store or delete the praise. fail stores the praise marked as failed
 * and tells the callback.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.NoticePraiseReq;
import com.jh.ccp.bean.NoticePublishResDTO;
import com.jh.ccp.dao.NoticePraiseDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class NoticePraiseTask extends BaseTask {

	private NoticePraiseDTO praise;
	private ITaskCallBack praiseCallBack;
	private NoticePublishResDTO resDTO;

	public NoticePraiseTask(NoticePraiseDTO praise,
			ITaskCallBack praiseCallBack) {
		this.praise = praise;
		this.praiseCallBack=praiseCallBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			NoticePraiseReq req = new NoticePraiseReq();
			req.setNoticeId(praise.getNoticeId());
			req.setSupport_UId(praise.getSupport_UId());
			JHHttpClient client = ContextDTO.getWebClient();
			client.setRetryTimes(1);
			String result = client.request(HttpUtils.ADD_SUPPORT,
					GsonUtil.format(req));
			resDTO = GsonUtil.parseMessage(result,
					NoticePublishResDTO.class);

		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}

	}
	
	
	@Override
	public void success() {
		super.success();
		// When resDTO is null, nothing is stored and the callback is not called.
		if (resDTO != null) {
			// 定义标志位为未失败
			praise.setIsSuccess(0);
			// Code 0 updates the cache without calling the callback, and code 1 only passes the
			// code to the callback. Any other code does nothing beyond setting isSuccess to 0.
			if (resDTO.getCode() == 0) {
				// A positive date is stored as the support time and the praise is added. A date of
				// 0 or less deletes the cached praise instead.
				if (resDTO.getDate() > 0) {
					praise.setSupportTime(resDTO.getDate());
					// 设置cache为已赞
					praise.setIssupport(0);
					NoticePraiseDao.getInstance(getContext()).addNoticePraise(
							praise);
				} else {
					// 设置cache为未赞
					praise.setIssupport(1);
					NoticePraiseDao.getInstance(getContext())
							.deleteNoticePraise(praise);
				}

			} else if (resDTO.getCode() == 1) {
				if (praiseCallBack!=null) {
					
					praiseCallBack.fail(resDTO.getCode());
				}
			}
		}
	}

	
	
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		// isSuccess 1 marks the praise as not sent, and it is still written to the cache.
		praise.setIsSuccess(1);
		NoticePraiseDao.getInstance(getContext()).addNoticePraise(praise);
		if (praiseCallBack!=null) {
			praiseCallBack.fail();
		}
		
	}

}
