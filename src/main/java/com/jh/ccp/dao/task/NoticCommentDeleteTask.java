/*
 * Deletes a notice comment on the server and keeps the local comment table in step with the
 * outcome. doTask reads the local comment first, so that fail can write it back with its send
 * state cleared, and success removes it from the table. A reply counts as success when its code is
 * 0 or its message equals "Delete" in any letter case.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeCommentDeleteReqDTO;
import com.jh.ccp.bean.NoticeCommentDeleteResDTO;
import com.jh.ccp.dao.NoticeCommentDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class NoticCommentDeleteTask extends BaseTask{

	private NoticeCommentDeleteReqDTO deleteReqDTO;
	private ITaskCallBack deleteCallBack;
	private NoticeCommentDeleteResDTO deleteResDTO;
	private NoticeCommentDTO noticeCommentDTO;
	
	
	public NoticCommentDeleteTask(NoticeCommentDeleteReqDTO deleteReqDTO, ITaskCallBack deleteCallBack) {
		this.deleteReqDTO = deleteReqDTO;
		this.deleteCallBack = deleteCallBack;
	}


	@Override
	public void doTask() throws JHException {
		
		try { 
			//获取到评论
			noticeCommentDTO  = NoticeCommentDao.getInstance(getContext()).getNoticeComment(deleteReqDTO.getCometid());
			
			JHHttpClient client = ContextDTO.getWebClient();
			String result = client.request(HttpUtils.DEL_COMMENT, GsonUtil.format(deleteReqDTO));
			deleteResDTO  = GsonUtil.parseMessage(result, NoticeCommentDeleteResDTO.class);
			// 服务器拒绝删除时按失败处理；分享已删除（Delete）时评论也已不在，按成功处理
			if (null == deleteResDTO || (deleteResDTO.getCode() != 0 && !"Delete".equalsIgnoreCase(deleteResDTO.getMessage()))) {
				throw new JHException("");
			}
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			// An uninitialised client becomes a JHException with an empty message.
			throw new JHException("");
		}
		
	}


	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		//重置是否发送成功状态
		noticeCommentDTO.setSendState(false);	
		NoticeCommentDao.getInstance(getContext()).addNoticeComment(noticeCommentDTO);
		if (deleteCallBack!=null) {
			deleteCallBack.fail();
		}
	}


	@Override
	public void success() {
		//删除成功后删除本地数据库中评论
		NoticeCommentDao.getInstance(getContext()).deleteNoticeComment(deleteReqDTO.getCometid());
		super.success();
		if (deleteCallBack!=null) {
			deleteCallBack.success();
		}
	}

	
	
}
