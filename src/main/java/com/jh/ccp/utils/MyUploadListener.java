/*
 * Base class for upload listeners that carry the UploadFileInner being uploaded; subclasses supply
 * the remaining UploadListener callbacks.
 */
package com.jh.ccp.utils;

import com.jh.ccp.bean.UploadFile;
import com.jh.common.upload.UploadListener;
import com.jh.util.LogUtil;

/**
 * 同事圈图片上传的监听，带着要上传的图片inner。
 */
public abstract class MyUploadListener implements UploadListener {

	protected UploadFile.UploadFileInner inner;

	public MyUploadListener(UploadFile.UploadFileInner inner) {
		this.inner = inner;
	}

	/** 记下失败的文件 */
	@Override
	public void failed(String filePath, Exception e) {
		// Only logs the path and the exception.
		LogUtil.println("upload failed: " + filePath + " " + e);
	}
}
