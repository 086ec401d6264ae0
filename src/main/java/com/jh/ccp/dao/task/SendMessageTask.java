/*
 * Sends one chat message over the socket, to a single user or to a group, and marks it failed if
 * nothing confirms it within a minute. doTask sends the JSON and posts a timeout on the main
 * looper. fail marks the entity failed at once and cancels the timeout. success cancels the
 * timeout and marks the message sent only for text messages, so other types stay under the timer.
 */
package com.jh.ccp.dao.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.message.protocol.CCPSocketApi;
import com.jh.ccp.utils.MessageUtils;
import com.jh.exception.JHException;

public class SendMessageTask extends BaseTask{

	private Context context;
	private ChatEntity entity;
	
	/**
	 * One minute: 1 * 60 * 1000 = 60000 ms.
	 */
	private static final int timeOut = 1 * 60 * 1000;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			String ownerid = CCPMessageHandler.getInstance().getCurrentUserId();
			// The timeout re-reads the message from the database by current user and message id.
			// It marks the message failed only if its isfail is still 0, so a message already
			// changed there is left alone.
			ChatEntity newEntity = ChatContentDao.getInstance(context).getChatEntityToMsgId(ownerid, entity.getMessageid());
			if(newEntity!=null&&newEntity.getIsfail()==0){
				newEntity.setIsfail(Constants.MES_FAIL);
				CCPApplication.getInstance().notifyData(newEntity);
			}
		}
	};
	
	public SendMessageTask(ChatEntity entity,Context context) {
		this.context = context;
		this.entity = entity;
	}

	@Override
	public void doTask() throws JHException {
		try {
			String touid=entity.getChatid();
			String guid=entity.getMessageid();
			CCPSocketApi api=CCPSocketApi.getInstance(context);
			String json=MessageUtils.initMessageJson(entity);
			if(Constants.CHAT_SINGLE==entity.getChattype()){
				api.sendSingleMessage(json , touid, guid);
			}else{
				// A group message is sent only when findVisibleGroup returns the group for this
				// owner; otherwise the task fails before sending.
				GroupInfoDTO group=GroupDao.getInstance(context).findVisibleGroup(entity.getOwnerid(), touid);
				if(group==null){
					throw new JHException("");
				}
				api.sendGroupMessage(json , touid, guid);
			}
			// The timer is posted only after a send call returns without throwing.
			handler.postDelayed(timeoutRunnable , timeOut);
		} catch (Exception e) {
			throw new JHException(e);
		}
		
	}

	@Override
	public void fail(String errorMessage) {
		entity.setIsfail(Constants.MES_FAIL);
		CCPApplication.getInstance().notifyData(entity);
		handler.removeCallbacks(timeoutRunnable);
	}

	@Override
	public void success() {
		if (entity.getFiletype()==Constants.MES_TEXT) {
			handler.removeCallbacks(timeoutRunnable);
			entity.setIsfail(Constants.MES_SUCCESS);
			CCPApplication.getInstance().notifyData(entity);
		}
	}
	
	

}
