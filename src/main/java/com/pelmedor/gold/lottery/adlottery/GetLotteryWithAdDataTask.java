/*
 * Loads the lottery tied to an ad and shows its dialog once the lottery image is on disk. doTask
 * asks the server for the picture and name by the ad's biz id, stores the ad's answer URL in the
 * result and passes it to loadImage. loadImage records the image URL, then either continues at
 * once with a saved file or registers downloadListener. doTaskNext unregisters the listener, waits
 * five seconds and shows LotteryDialogNew on the UI thread. It does so only while this app is in
 * front, its top page is not BaseWebContentActivity and the lottery has not been recorded for this
 * user.
 */
package com.pelmedor.gold.lottery.adlottery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCacheDB;
import com.jh.common.cache.SaveToLocalSync;
import com.jh.common.download.DownloadService;
import com.jh.common.download.GlobalDownLoadListener;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.controller.NewEarnGoldMethodMessageManager;
import com.pelmedor.gold.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetLotteryWithAdDataTask extends BaseTask {
	private ADLotteryDTO adLottery;
	private GoldLotteryDTO data;
	private Activity context;
	private IGetADLotteryCallback callback;

	public GetLotteryWithAdDataTask(ADLotteryDTO adLottery, Activity context,
			IGetADLotteryCallback callback) {
		this.adLottery = adLottery;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		HashMap<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("ApplicationContext",
				ContextDTO.getEncodedString());
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			client.setConnectTimeout(10 * 1000);
			client.setRetryTimes(1);
			client.setHeaders(extraHeaders);
			Map<String, String> reqs = new HashMap<String, String>();
			reqs.put("lotteryId", adLottery.getBizId());
			String json = client.request(AddressConfig.getInstance()
					.getGameAddress()
					+ "Pelmedor.AMP.Game.BP.LotteryInfoBP.svc/GetLotteryPicAndNameByLid",
					GsonUtil.toJson(reqs));
			// The parsed reply is unwrapped at once; a null data field skips the image, the spot
			// list and the callback.
			data = GsonUtil.parseMessage(json, GoldLotteryRspDTO.class)
					.getData();
			if (data != null) {
				// M_Item5 is overwritten with the ad's answer URL, so the dialog receives that URL
				// in place of any value from the server.
				data.setM_Item5(adLottery.getAnswerUrl());
				loadImage(data);
			}
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
	}

	/**
	 * URL of the image being waited for; the listener compares each finished download with it,
	 * ignoring case, so downloads of other images are skipped.
	 */
	private String imgUrl;

	public void loadImage(GoldLotteryDTO lottery) {
		// A lottery with no image URL is dropped entirely: no dialog, no spot and no callback.
		if (lottery == null || TextUtils.isEmpty(lottery.getM_Item3())) {
			return;
		}
		String imageUrl = lottery.getM_Item3();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		String fileName = dateFormat.format(new Date()) + ".jpg";
		String filePath = new SaveToLocalSync(imageUrl, fileName, context,
				"image/*").getFile();
		// Set before the listener is registered below, so a download that finishes later is
		// matched against this image.
		imgUrl = imageUrl;
		if (!TextUtils.isEmpty(filePath)) {
			doTaskNext(filePath);
		} else {
			DownloadService.getInstance().addGlobalListener(downloadListener);
		}
		if(lottery.getM_Item4()!=null){
			String code = lottery.getM_Item4();
			List<String> codes = NewEarnGoldMethodMessageManager.getManager(context).getNoUserEarns();
			// The code is added only when absent, so repeated loads of the same lottery add it
			// once.
			if(codes!=null&&!codes.contains(code)){
				codes.add(code);
				NewEarnGoldMethodMessageManager.getManager(context).setNoUserEarns(codes);
			}
		}
		if (callback != null) {
			// Notified immediately, not after the image or the dialog.
			callback.notifyNewGameMessage(lottery);
		}
	}

	private GlobalDownLoadListener downloadListener = new GlobalDownLoadListener() {

		@Override
		public void setDownAllSize(float downLoadAllSize) {

		}

		@Override
		public void setDownloadedSize(float downloadedSize) {

		}

		@Override
		public void success(String srcUrl, String saveLocation) {
			if (!TextUtils.isEmpty(imgUrl)) {
				if (imgUrl.equalsIgnoreCase(srcUrl)) {
					FileCacheDB.getInstance(context).insertPic(context, srcUrl,
							saveLocation);
					doTaskNext(saveLocation);
				}
			}
		}

		@Override
		public void failed(String srcUrl, Exception e) {
			if (imgUrl.equalsIgnoreCase(srcUrl)) {// 只认本抽奖图片的下载
				doTaskNext(null);
			}
		}

		@Override
		public void setDownloadAllSize(String url_or_Guid, float allSize) {
		}

		@Override
		public void setDownloadedSize(String url_or_Guid, float downloadedSize) {

		}

	};

	private void doTaskNext(String path) {
		System.err.println("doTaskNext---------------------");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Unregistering before the wait means later matching downloads no longer reach
				// doTaskNext.
				if (downloadListener != null) {
					DownloadService.getInstance().removeGlobalListener(
							downloadListener);
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The stored id is checked as user id, underscore, M_Item1; for user u1
						// and item 42 a stored u1_42 suppresses the dialog.
						String lotteryId = SPUtil.getInstance(context)
								.getLotteryId();
						// show the dialog unless this lottery was already recorded for the current user
						if (isAppRunning()
								&& data != null
								&& (TextUtils.isEmpty(lotteryId) || !lotteryId
										.equalsIgnoreCase(ILoginService
												.getIntance().getLoginUserId()
												+ "_"
												+ data.getM_Item1())))
							LotteryDialogNew.showLotteryDialog(context,
									data,path, adLottery);
					}
				});
			}
		}).start();
	}

	@Override
	public void success() {
		super.success();
	}

	/**
	 * 应用是否在运行中
	 * 
	 * @return
	 */
	private boolean isAppRunning() {
		boolean isRuning = false;
		String pkgName = AppSystem.getInstance().getPackageName();// 获取包名
		String topPackageName = getTopPackageName(context);
		String topActivityName = getTopActivityName(context);
		if (topPackageName != null && pkgName != null
				&& topPackageName.startsWith(pkgName)) {
			// Even with the app in front, the dialog is held back while the top page is
			// BaseWebContentActivity, which LoadAppActivity opens after a payment; the full class
			// name is compared ignoring case.
			if (!topActivityName.equalsIgnoreCase("com.pelmedor.gold.BaseWebContentActivity")) {
				isRuning = true;
			}
		}
		return isRuning;
	}

	private String getTopPackageName(Context context) {
		String topPackageName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName baseActivity = runningTaskInfos.get(0).baseActivity;
			topPackageName = baseActivity.getPackageName();
		}
		return topPackageName;
	}

	/**
	 * Reads the top activity of the front task, whereas getTopPackageName reads its base activity;
	 * the result is null when no task is reported.
	 */
	private String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			topActivityClassName = topActivity.getClassName();
		}
		return topActivityClassName;
	}
}
