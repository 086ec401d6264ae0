/*
 * Looks up an app's package download info by posting its appId to the address configured as
 * BTPAddress, then hands the returned URL to the system DownloadManager. doTask sends the request
 * and stores the parsed AppInfo in a field. success then checks that field and either enqueues a
 * download that notifies on completion, or falls into fail. fail shows a toast and tells the
 * optional ILoadFail listener.
 */
package com.jh.advertisement.web;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AddressConfig;
import com.jh.exception.JHException;
import com.jh.paymentcomponent.task.ServiceClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 按应用id查到安装包地址，交给系统下载管理器下载（下载完成时系统发出 ACTION_DOWNLOAD_COMPLETE）
 */
public class LoadAppTask extends BaseTask {
	/**
	 * Built once when the class loads, so a later change to the configured BTPAddress isn't picked
	 * up by this constant.
	 */
	private static final String GET_APP_URL = AddressConfig.getInstance().getAddress("BTPAddress")
			+ "Pelmedor.BTP.SV.AppSV.svc/GetAppDownloadInfo";
	private Context context;
	private String appId;
	private ILoadFail loadFail;
	private AppInfo info;

	public LoadAppTask(Context context, String appId, ILoadFail loadFail) {
		this.context = context;
		this.appId = appId;
		this.loadFail = loadFail;
	}

	@Override
	public void doTask() throws JHException {
		Map<String, String> req = new HashMap<String, String>();
		req.put("appId", appId);
		info = GsonUtil.parseMessage(ServiceClient.post(GET_APP_URL, req), AppInfo.class);
	}

	@Override
	public void success() {
		super.success();
		// A null reply or an empty url counts as failure by calling fail directly, so the listener
		// is notified just as for a request error.
		if (info == null || TextUtils.isEmpty(info.url)) {
			fail("没有找到该应用");
			return;
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.url));
		request.setTitle(info.name);
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		BaseToastV.getInstance(context).showToastShort("开始下载" + info.name);
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		BaseToastV.getInstance(context).showToastShort("下载失败：" + errorMessage);
		if (loadFail != null) {
			loadFail.appLoadFail();
		}
	}

	/** 应用的名称与安装包地址 */
	private static class AppInfo {
		String name;
		String url;
	}

	public interface ILoadFail {
		void appLoadFail();
	}
}
