/*
 * Ties a page task to the gold main screen when the context is that activity. The task registers
 * with it on start and calls stopAnimation on success or failure, but only success goes on to
 * onResult.
 */
package com.pelmedor.gold.view;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.pelmedor.gold.GoldMainActivity;

/**
 * 金币页面的加载任务：开始时登记到金币主界面，结束时通知它（全部结束后关闭加载框）
 */
abstract class GoldViewTask extends BaseTask {
	private GoldMainActivity host;

	GoldViewTask(Context context) {
		if (context instanceof GoldMainActivity) {
			host = (GoldMainActivity) context;
		}
	}

	@Override
	public void prepareTask(Void... params) {
		super.prepareTask(params);
		if (host != null) {
			host.registerTask();
		}
	}

	@Override
	public void success() {
		super.success();
		if (host != null) {
			host.stopAnimation();
		}
		onResult();
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (host != null) {
			host.stopAnimation();
		}
	}

	/** 在主线程处理加载结果 */
	protected abstract void onResult();
}
