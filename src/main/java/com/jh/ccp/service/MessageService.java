package com.jh.ccp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.StoreUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.protocal.SocketApi;

/**
 * Keeps the message center connected: with a saved login it logs the stored user in at start
 * (nothing else connects before the first send when the app restarts logged in).
 */
public class MessageService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (SharedPreferencesUtil.getInstance().isLogin()) {
			// The connection is opened off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					StoreUtils.getInstance().getOrgUserInfo(getApplicationContext());
					SocketApi.getInstance(getApplicationContext()).initSocket(
							AppSystem.getInstance().getAppId(),
							OrgUserInfoDTO.getInstance().getUserId());
				}
			}).start();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
