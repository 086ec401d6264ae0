/*
 * Sends a new comment on a notice and records it in the local comment table along with its send
 * state. doTask posts the request, stamps the local comment with the server date, and throws
 * unless the reply is code 1, or code 0 with a positive date. success saves the comment as sent in
 * the code-0 case and reports the code-1 case to the callback as a failure that carries the code.
 * fail saves the comment as unsent.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeCommentReqDTO;
import com.jh.ccp.bean.NoticePublishResDTO;
import com.jh.ccp.dao.NoticeCommentDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.Date;

public class NoticeCommentTask extends BaseTask{

	private ITaskCallBack commentCallBack;
	private NoticeCommentReqDTO commentDTO;
	private NoticePublishResDTO resultDTO;
	private NoticeCommentDTO cusCommentDto;
	public NoticeCommentTask(NoticeCommentReqDTO commentDTO,ITaskCallBack commentCallBack){
		this.commentDTO = commentDTO;
		this.commentCallBack = commentCallBack;
	}
	
	@Override
	public void doTask() throws JHException {		
		try {
			cusCommentDto = commentDTO.getCusCommentDto();
			
			JHHttpClient client = ContextDTO.getWebClient();
			String result = client.request(HttpUtils.ADD_COMMENT, GsonUtil.format(commentDTO));
			resultDTO  = GsonUtil.parseMessage(result, NoticePublishResDTO.class);
			// The server date is applied whenever the message is not "Delete", before the reply's
			// code has been checked.
			if (null != resultDTO && (!"Delete".equalsIgnoreCase(resultDTO.getMessage()))) {
				cusCommentDto.setCometTime(new Date(resultDTO.getDate()));
			}
			// 既不是保存成功（code 0 且有时间）也不是分享已删除（code 1）的返回按发送失败处理
			if (null == resultDTO || (resultDTO.getCode() != 1 && !(resultDTO.getCode() == 0 && resultDTO.getDate() > 0))) {
				throw new JHException("");
			}
		} catch (ContextDTO.UnInitiateException e) {
			throw new JHException(e);
		}		
	}
	
	@Override
	public void success() {
		super.success();
		if(commentCallBack!=null  && null != resultDTO){
			if (resultDTO.getCode() == 0 && resultDTO.getDate() > 0) {				
				cusCommentDto.setSendState(true);
				NoticeCommentDao.getInstance(getContext()).addNoticeComment(cusCommentDto);
				commentCallBack.success();
			} else if (resultDTO.getCode() == 1) {
				// The code is passed as an Integer, which lets the caller tell this case apart
				// from an ordinary send failure, where fail is called with no argument.
				commentCallBack.fail(Integer.valueOf(resultDTO.getCode()));
			}
		}		
	}
	
	@Override
	public void fail(String errorMessage) {
		cusCommentDto.setSendState(false);
		NoticeCommentDao.getInstance(getContext()).addNoticeComment(cusCommentDto);
		super.fail(errorMessage);
		if(commentCallBack !=null){
			commentCallBack.fail();
		}
	}

}
