/*
 * Fetches the current lottery for the logged-in user and, once its image is available locally,
 * shows a lottery dialog after a short delay. doTask posts the app id and user id, parses the
 * reply and hands it to loadImage. loadImage either finds the image already saved or registers
 * downloadListener to wait for the download, and either path ends in doTaskNext. doTaskNext
 * unregisters the listener, waits five seconds and, on the page's UI thread, shows the dialog only
 * if this app is in front and the lottery is new for this user. loadImage also adds the lottery's
 * earn code to the shared spot list in NewEarnGoldMethodMessageManager.
 */
package com.pelmedor.gold.lottery;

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

public class GetLotteryActivityInfoTask extends BaseTask {
	private LotteryDTO dto;
	private IGetLotteryCallback callback;
	private Activity context;

	public GetLotteryActivityInfoTask(IGetLotteryCallback callback,
			Activity context) {
		this.callback = callback;
		this.context = context;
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
			reqs.put("appId", AppSystem.getInstance().getAppId());
			reqs.put("playerId", ILoginService.getIntance().getLoginUserId());
			String json = client.request(AddressConfig.getInstance()
					.getGameAddress()
					+ "Pelmedor.AMP.Game.BP.LotteryBP.svc/GetFirstTimeForLotteryById",
					GsonUtil.toJson(reqs));
			System.err.println("GetFirstTimeForLotteryById" + json);
			dto = GsonUtil.parseMessage(json, LotteryDTO.class);
			// Called even when parsing gives null; loadImage then returns without touching the
			// spot list or the callback.
			loadImage(dto);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
	}

	/**
	 * The wait and the checks run on a new thread so the caller is not blocked; path is null after
	 * a failed download, and the dialog is then given null.
	 */
	private void doTaskNext(String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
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
						// The saved id has the form user id, underscore, M_Item1: for user u1 and
						// item 42 a stored u1_42 suppresses the dialog, while an empty value or
						// another user's record lets it show.
						String lotteryId = SPUtil.getInstance(context)
								.getLotteryId();
						// show the dialog unless this lottery was already recorded for the current user
						if (isAppRunning()
								&& dto != null
								&& (TextUtils.isEmpty(lotteryId) || !lotteryId
										.equalsIgnoreCase(ILoginService
												.getIntance().getLoginUserId()
												+ "_"
												+ dto.getData().getM_Item1())))
							LotteryDialog.showLotteryDialog(context, dto, path);

					}
				});
			}
		}).start();
	}

	public void loadImage(LotteryDTO dto) {
		if (dto == null || dto.getData() == null) {
			return;
		}
		String imageUrl = dto.getData().getM_Item3();
		// The file name comes from the current time down to the millisecond, so each call asks to
		// save a separate file.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		String fileName = dateFormat.format(new Date()) + ".jpg";
		String filePath = new SaveToLocalSync(imageUrl, fileName, context,
				"image/*").getFile();
		// A non-empty path means the image is already on disk; otherwise the global download
		// callbacks drive the next step.
		if (!TextUtils.isEmpty(filePath)) {
			doTaskNext(filePath);
		} else {
			DownloadService.getInstance().addGlobalListener(downloadListener);
		}
		if(dto.getData()!=null){
			String code = dto.getData().getM_Item6();
			List<String> codes = NewEarnGoldMethodMessageManager.getManager(context).getNoUserEarns();
			// Each code is added once; a null code or a null list leaves the spots unchanged, and
			// the same list object is set back on the manager.
			if(code!=null&&codes!=null&&!codes.contains(code)){
				codes.add(code);
				NewEarnGoldMethodMessageManager.getManager(context).setNoUserEarns(codes);
			}
		}
		if (callback != null) {
			// The callback hears about the lottery right away, before the image is ready and
			// before the delayed dialog.
			callback.notifyLotteryTimer(dto);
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
			if (srcUrl != null && srcUrl.equalsIgnoreCase(dto.getData().getM_Item3())) {// 只认本抽奖图片的下载
				// The finished file is recorded in the picture cache before the dialog step.
				FileCacheDB.getInstance(context).insertPic(context, srcUrl,
						saveLocation);
				doTaskNext(saveLocation);
			}

		}

		@Override
		public void failed(String srcUrl, Exception e) {
			if (srcUrl != null && srcUrl.equalsIgnoreCase(dto.getData().getM_Item3())) {
				// A failed download still goes on to the dialog step, only without an image path.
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
		if (topPackageName != null && pkgName != null
				&& topPackageName.startsWith(pkgName)) {
			isRuning = true;
		}
		return isRuning;
	}

	private String getTopPackageName(Context context) {
		String topPackageName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// Asks for at most the front task; the package of its base activity must start with this
		// app's package name for the app to count as running.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName baseActivity = runningTaskInfos.get(0).baseActivity;
			topPackageName = baseActivity.getPackageName();
		}
		return topPackageName;
	}
}
