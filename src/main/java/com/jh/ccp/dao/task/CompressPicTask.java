/*
 * Turns either a source file path or an in-memory bitmap into a compressed image file and hands
 * that file's path to the callback on success.
 */
package com.jh.ccp.dao.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.ccp.Constants;
import com.jh.ccp.utils.FileUtils;
import com.jh.exception.JHException;

import java.io.File;

public class CompressPicTask extends BaseTask {

	private Bitmap bitmap;
	private String compressedPath;
	private ITaskCallBack callBack;
	private String sourcePath;

	public CompressPicTask(Bitmap bitmap, String filepath, ITaskCallBack callBack) {
		this.bitmap = bitmap;
		sourcePath = filepath;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		if (!TextUtils.isEmpty(sourcePath)) {
			compressedPath = FileUtils.compressPic(sourcePath);
			// A source file under the cache storage path is deleted once it is compressed, so only
			// the compressed copy remains.
			if (sourcePath.contains(Constants.STORAGE_PATH_CACHE)) {
				File file = new File(sourcePath);
				file.delete();
			}
		}
		// If both a path and a bitmap are given, the bitmap's result overwrites the path's result.
		if (bitmap != null) {
			compressedPath = FileUtils.compressBitmap(bitmap);
		}
	}

	@Override
	public void fail(String errorMessage) {
		
	}

	@Override
	public void success() {
		callBack.success(compressedPath);
	}

}
