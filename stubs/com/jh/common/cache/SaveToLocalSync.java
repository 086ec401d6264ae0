/*
 * Stand-in for the maker's framework class SaveToLocalSync: getFile answers the local copy of a
 * url if one is recorded and present; otherwise it starts a DownloadService download into the
 * app folder (the global download listeners hear its end) and answers null.
 */
package com.jh.common.cache;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.common.download.DownloadService;

import java.io.File;

public class SaveToLocalSync {

	private final String url;
	private final String fileName;
	private final Context context;

	public SaveToLocalSync(String url, String fileName, Context context, String mimeType) {
		this.url = url;
		this.fileName = fileName;
		this.context = context;
	}

	public String getFile() {
		if (url == null || url.length() == 0) {
			return null;
		}
		String path = FileCacheDB.getInstance(context).getPic(context, url);
		if (path != null && new File(path).exists()) {
			return path;
		}
		String savePath = AppSystem.getInstance().getAppDirPath() + "Image/" + fileName;
		DownloadService.getInstance().executeDownloadTask(url, savePath, null);
		return null;
	}
}
