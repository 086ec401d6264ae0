/*
 * Follows the upload of one chat attachment, turns the returned URL into the message content and
 * then hands the message to the send task. Audio and image content become JSON that carries the
 * URL plus a duration or a thumbnail. A video takes two uploads. The first sends the file, stores
 * its JSON on the entity and requests another upload. The second sends the thumbnail, which is
 * merged into that JSON before sending. Progress and failures reach the application through
 * notifyData.
 */
package com.jh.ccp.message;

import android.text.TextUtils;

import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.bean.AudioInfo;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.PictrueInfo;
import com.jh.ccp.bean.VideoInfo;
import com.jh.ccp.utils.FileUtils;
import com.jh.common.upload.UploadListener;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

public class CCPUploadListener implements UploadListener {

	private ChatEntity entity;
	/**
	 * True when this listener follows a thumbnail upload rather than the main file.
	 */
	private boolean isTb;
	private float allSize = 0;

	public CCPUploadListener(ChatEntity entity, boolean isTb) {
		this.entity = entity;
		this.isTb = isTb;
	}

	@Override
	public void setUpAllSize(float allSize) {
		this.allSize = allSize;
	}

	@Override
	public void setUploadedSize(float size) {
		switch (entity.getFiletype()) {
		case Constants.MES_AUDIO://音频
		break;
		default:// 缩略图上传不显示进度
			// Audio and thumbnail uploads show no progress; otherwise, 3 of 12 units sent sets 25.
			if (isTb) {
				break;
			}
			int progress = (int) (100.0F * size / allSize);
			entity.setProgress(progress);
            CCPApplication.getInstance().notifyData(entity);
			break;
		}
	}

	@Override
	public void success(String path,String url) {
		String content = url;
		switch (entity.getFiletype()) {
		case Constants.MES_AUDIO:
			AudioInfo audio = new AudioInfo();
			audio.setUrl(url);
			audio.setDuration(entity.getDuration());
			content = GsonUtil.format(audio);
			break;
		case Constants.MES_IMAGE:
			PictrueInfo pic = new PictrueInfo();
			pic.setUrl(url);
			// If no thumbnail URL can be derived, the full image URL doubles as its thumbnail.
			String thumUrl = FileUtils.getImageThumbnail(url);
			LogUtil.println(thumUrl);
			if (!TextUtils.isEmpty(thumUrl)) {
				pic.setThumbnail(thumUrl);
			} else {
				pic.setThumbnail(url);
			}
			content = GsonUtil.format(pic);
			break;
		case Constants.MES_VIDEO:// 视频
			// First stage, for the video itself: nothing is sent yet. The JSON is stored on the
			// entity, and another upload of the same entity is started with the flag set to true.
			if (!isTb) {
				VideoInfo vInfo = new VideoInfo();
				vInfo.setUrl(url);
				vInfo.setDuration(entity.getDuration());
				vInfo.setTotalsize(entity.getTotalsize());
				entity.setContent(GsonUtil.format(vInfo));
				CCPApplication.getInstance().executeUploadTask(entity, true);
				return;
			} else{
			    // Second stage: content must already hold the VideoInfo JSON from the first stage,
			    // and the thumbnail URL is added to it.
			    content = entity.getContent();
			    VideoInfo info = GsonUtil.fromJson(content, VideoInfo.class);
			    info.setThumbnail(url);
			    content = GsonUtil.format(info);
			}
			break;
		default:
			break;
		}
		// For types not handled above, the content is the bare URL.
		entity.setContent(content);
        CCPApplication.getInstance().notifyData(entity);

        // The UI is notified with the final content before the send task is started.
        CCPApplication.getInstance().executeSendMessageTask(entity);
	}

	@Override
	public void failed(String url, Exception e) {
		// Only the failure flag is set and the UI is refreshed; no retry is started here.
		entity.setIsfail(Constants.MES_FAIL);
        CCPApplication.getInstance().notifyData(entity);
	}

}
