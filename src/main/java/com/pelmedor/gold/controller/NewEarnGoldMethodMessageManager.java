/*
 * Keeps one app-wide list of earn codes that should carry a new-item spot, shared through the
 * static getManager. GetNoUserEarnTask fetches the list from the server and replaces it on
 * success. The lottery tasks append codes to the same list. The view code reads it through
 * showNewEarnSpot and showNewEarnSpotOnItem and clears entries with removeSpotByEarnCode.
 * execGetNoUserEarnTask runs the task through whichever page last called getManager.
 */
package com.pelmedor.gold.controller;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.cash.InterfaceUrlManager;
import com.pelmedor.gold.dto.GetNoUserEarn;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewEarnGoldMethodMessageManager {
	private List<String> noUserEarns = new ArrayList<String>();

	public List<String> getNoUserEarns() {
		return noUserEarns;
	}

	public void setNoUserEarns(List<String> noUserEarns) {
		this.noUserEarns = noUserEarns;
	}

	private static NewEarnGoldMethodMessageManager manager;

	// 最近一次取管理器的页面，弱引用：关闭的页面不被这里留住
	private static WeakReference<Context> context;

	private NewEarnGoldMethodMessageManager(Context context) {

		this.context = new WeakReference<Context>(context);
	}

	/**
	 * Only the first call builds the instance, but every call replaces the stored page, so a later
	 * execGetNoUserEarnTask runs on the most recent caller.
	 */
	public static NewEarnGoldMethodMessageManager getManager(Context context) {
		if (manager == null) {
			manager = new NewEarnGoldMethodMessageManager(context);

		}
		NewEarnGoldMethodMessageManager.context = new WeakReference<Context>(context);
		return manager;
	}

	public boolean hasNewMethod() {

		return false;

	}
	
	public boolean showNewEarnSpot(){ //控制新赚金豆提示点
		
		// A null or empty list means no spot; any single code is enough to show it.
		if(noUserEarns!=null&&noUserEarns.size()>0){
			return true;
		}
		return false;
	}
	
	public boolean showNewEarnSpotOnItem(String earnCode){ //控制单个赚赚项的提示点
		// Matching here is exact and case-sensitive, unlike the case-insensitive search in
		// removeSpotByEarnCode.
		return noUserEarns.contains(earnCode);
	}
	
	public void removeSpotByEarnCode(String earnCode){
		if(!TextUtils.isEmpty(earnCode)){
			// Walks by index and steps back after each removal, so the element shifted into the
			// freed slot is still checked; codes are compared ignoring case.
			for (int i = 0; i < noUserEarns.size(); i++) {
				String code = noUserEarns.get(i);
				if(code.equalsIgnoreCase(earnCode)){
					noUserEarns.remove(code);
					i--;
				}
			}
		}
	}
	
	public void execGetNoUserEarnTask(boolean isLogin,GetNoUserEarnTask task){
		
		// The page from the last getManager call must be a BaseActivity and still alive; when
		// logged out nothing is requested and the list stays as it is.
		if(isLogin){
			((BaseActivity) context.get()).executeExclude(task);
		}
		
	}
	
	public class GetNoUserEarnTask extends BaseTask{
		private GetNoUserEarn dto;
		private IGetNoUserEarnCallBack callback;
		
		public GetNoUserEarnTask(IGetNoUserEarnCallBack callback) {
			this.callback = callback;
		}
		@Override
		public void doTask() throws JHException {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("ApplicationContext",
					ContextDTO.getEncodedString());
			try {
				JHHttpClient client = ContextDTO.getWebClient();
				client.setConnectTimeout(30 * 1000);
				client.setRetryTimes(1);
				client.setHeaders(headers);
				String json = client.request(InterfaceUrlManager.GETNOUSEREARN_NEW,"");
				dto = GsonUtil.parseMessage(json, GetNoUserEarn.class);
			
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void fail(JHException e) {
			super.fail(e);
		}

		@Override
		public void success() {
			super.success();
			if(callback!=null&&dto!=null){
				// A response with null data clears the spots by storing an empty list, while the
				// callback still receives the null.
				setNoUserEarns(dto.getData() != null ? dto.getData() : new ArrayList<String>());
				callback.doTaskWithData(dto.getData());
			}
		}
		
	}
	
    public interface IGetNoUserEarnCallBack {
        public void doTaskWithData(List<String> data);
    }
	
}
