/*
 * Stand-in for the maker's framework class AppDownLoader: hands an APK download to the system
 * DownloadManager, which announces ACTION_DOWNLOAD_COMPLETE when done.
 */
package com.jh.common.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

public class AppDownLoader {

	private final Context context;

	public AppDownLoader(Context context) {
		this.context = context;
	}

	public void downLoadAppOnNotify(String url, String mimeType) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType(mimeType);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
	}
}
