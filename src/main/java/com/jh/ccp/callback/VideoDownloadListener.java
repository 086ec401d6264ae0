/*
 * Callback for one video download: progress updates, then either success or failed.
 */
package com.jh.ccp.callback;

import com.jh.ccp.bean.ChatEntity;

/**
 * 视频下载的进度与结果。
 */
public interface VideoDownloadListener {

	/** 下载进度，0-100 */
	void update(int progress);

	/** 下载完成，entity的localpath为本地文件 */
	void success(ChatEntity entity);

	/**
	 * Takes no argument, so the listener learns nothing about the cause of the failure.
	 */
	void failed();
}
