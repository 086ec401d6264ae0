/*
 * Stand-in for the maker's framework view CheckUpdateView (the update check of the about
 * screen): a tap asks AboutService for the app's latest version and compares it with the app's
 * own (its package's versionName): it tells that this is the latest version, or names the newer
 * version and its download address.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

public class CheckUpdateView extends LinearLayout {

	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
				private LatestVersion latest;

				@Override
				public void doTask() throws JHException {
					latest = GsonUtil.parseMessage(new AboutService().getLatestVersion(AppSystem.getInstance().getAppId()),
							LatestVersion.class);
				}

				@Override
				public void success() {
					if (latest == null || latest.version == null) {
						fail("");
					} else if (newer(latest.version, installedVersion())) {
						toast("发现新版本 V" + latest.version + "，下载地址：" + latest.url);
					} else {
						toast("已是最新版本");
					}
				}

				@Override
				public void fail(String errorMessage) {
					toast("检查更新失败");
				}
			});
		}
	};

	public CheckUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(onClickListener);
	}

	private void toast(String text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
	}

	private String installedVersion() {
		try {
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether dotted version a is above b (numbers compared part by part; no b counts as 0). */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The app service's answer. */
	private static class LatestVersion {
		String version;
		String url;
	}
}
