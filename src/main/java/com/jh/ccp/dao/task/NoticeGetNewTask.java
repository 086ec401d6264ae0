/*
 * Fetches new notices through the general new-notice endpoint and syncs them into the local notice
 * table, reusing NoticeGetTask's fields and callbacks. Notices flagged invalid are deleted locally
 * and the rest are saved.
 */
package com.jh.ccp.dao.task;

import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeListReqDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.utils.HttpUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeGetNewTask extends NoticeGetTask{

	public NoticeGetNewTask(NoticeListReqDTO noticeListReq, ITaskCallBack iCallBack) {
		super(noticeListReq, iCallBack);
	}
	
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			String result = client.request(HttpUtils.GET_NOTICE_NEW, GsonUtil.format(noticeListReq));
			resultList  = GsonUtil.parseList(result, NoticeContentDTO.class);	
			List<NoticeContentDTO> list = new ArrayList<NoticeContentDTO>();
			for(NoticeContentDTO item : resultList){
				if(item.isInvalid()){
					NoticeMainDao.getInstance(getContext()).deleteNotice(item.getId());
				}else{
					list.add(item);
				}
			}
			// Only valid notices are added. For example, if three come back and one is invalid,
			// one row is deleted and two are saved.
			NoticeMainDao.getInstance(getContext()).addNoticeList(list);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();;
		}
		
	}
	
}
