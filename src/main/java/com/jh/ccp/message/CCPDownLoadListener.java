/*
 * Tracks the download of one chat attachment and writes the outcome back onto its ChatEntity.
 * setDownAllSize has to arrive before setDownloadedSize so the percentage has a denominator.
 * success stores the local path, marks the message as delivered and saves it, and the optional
 * VideoDownloadListener hears of each step.
 */
package com.jh.ccp.message;

import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.callback.VideoDownloadListener;
import com.jh.common.download.DownloadListener;

public class CCPDownLoadListener implements DownloadListener {

	private ChatEntity entity;
	private VideoDownloadListener listener;
	/**
	 * Total size from setDownAllSize; while it is still 0, float division gives Infinity or NaN,
	 * which the int cast turns into Integer.MAX_VALUE or 0.
	 */
	private float allSize;

	public CCPDownLoadListener(ChatEntity entity, VideoDownloadListener listener) {
		this.entity = entity;
		this.listener = listener;
	}

	@Override
	public void setDownAllSize(float allSize) {
		this.allSize = allSize;
	}

	@Override
	public void setDownloadedSize(float size) {
		switch (entity.getFiletype()) {
		case Constants.MES_VIDEO:// 视频
			// Only videos report progress; for example, 2.5 of 10 gives (int)(250 / 10) = 25.
			int progress = (int) (100.0F * size / allSize);
			entity.setProgress(progress);
			if (listener != null) {
				listener.update(progress);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void success(String url, final String path) {
		// Audio messages keep their read flag, and every other type counts as read once
		// downloaded.
		if (Constants.MES_AUDIO != entity.getFiletype()) {
			entity.setIsread(Constants.MES_READ);
		}
		entity.setLocalpath(path);

		entity.setIsfail(Constants.MES_SUCCESS);
		// The listener hears of success before the entity is written to the chat database.
		if (listener != null) {
			listener.success(entity);
		}
		CCPApplication.getInstance().updateChatDb(entity);
	}

	@Override
	public void failed(String url, Exception e) {
		// The entity is left unchanged here, so a failed download keeps its earlier state and
		// flags.
		if (listener != null) {
			listener.failed();
		}
	}

}
