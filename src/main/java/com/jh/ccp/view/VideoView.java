/*
 * A chat bubble for a video message: a thumbnail, the duration, the size, a play or download
 * button, and a progress bar with close and restart controls. setContent binds a ChatEntity, fills
 * in its video fields from the JSON content when it has no thumbnail, and saves them. The close
 * and restart controls pause or resume the transfer, update the entity's fail state in the
 * database, and choose upload or download by the entity's send flag. The host calls the visibility
 * methods and setProgress as the transfer proceeds.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.VideoInfo;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.utils.FileUtils;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.TimeUtils;
import com.jh.common.download.DownloadService;
import com.jh.common.upload.UpLoadService;
import com.jh.util.GsonUtil;

public class VideoView extends FrameLayout {

	private Context con;

	private ImageView mPlay;

	private ImageView mThumbnail;

	private ImageView mClose;

	private ImageView mRestart;

	private TextView mPlayWord;

	private TextView mRestartWord;

	private TextView mSize;

	private TextView mDuration;

	private ProgressBar mProgress;

	/**
	 * Set by setContent; both click handlers read and update it, so setContent must run before
	 * either control is used.
	 */
	private ChatEntity entity;

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public VideoView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(final Context context) {
		con = context;
		View view = View.inflate(context, R.layout.video_view_layout, null);
		mPlay = (ImageView) view.findViewById(R.id.iv_play);
		mThumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
		mClose = (ImageView) view.findViewById(R.id.iv_close);
		mRestart = (ImageView) view.findViewById(R.id.iv_restart);
		mPlayWord = (TextView) view.findViewById(R.id.tv_play);
		mRestartWord = (TextView) view.findViewById(R.id.tv_restart);
		mSize = (TextView) view.findViewById(R.id.tv_size);
		mDuration = (TextView) view.findViewById(R.id.tv_duration);
		mProgress = (ProgressBar) view.findViewById(R.id.pb_horizontal);
		addView(view);
		// Closing hides the close control's container and shows restart; restart does the reverse,
		// the same pairs that setPauseVisible and setLoadVisible set.
		mClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRestart.setVisibility(View.VISIBLE);
				mRestartWord.setVisibility(View.VISIBLE);
				((View) mClose.getParent()).setVisibility(View.GONE);
				String guid = entity.getMessageid();
				// Fail state 3 marks a transfer stopped by the user and is saved before the
				// transfer is stopped; issend 1 marks an upload (known by its guid), anything else a
				// download (known by the url it was started with).
				entity.setIsfail(Constants.MES_PAUSE);
				ChatContentDao.getInstance(con).updateChatSendState(entity);
				if (entity.getIssend() == Constants.MES_SEND) {
					UpLoadService.getInstance().stopUpload(guid);
				} else {
					DownloadService.getInstance().stopDownload(entity.getLocalpath());
				}

			}
		});
		mRestart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRestart.setVisibility(View.GONE);
				mRestartWord.setVisibility(View.GONE);
				((View) mClose.getParent()).setVisibility(View.VISIBLE);
				// Restart clears the fail state and queues the stopped upload or download again.
				entity.setIsfail(0);
				ChatContentDao.getInstance(con).updateChatSendState(entity);
				if (entity.getIssend() == Constants.MES_SEND) {
					CCPApplication.getInstance().executeUploadTask(entity,
							false);
				} else {
					// A download restart passes null as the second argument; an upload restart
					// passes false.
					CCPApplication.getInstance().executeDownloadTask(entity, null);
				}
			}
		});
	}

	public void setContent(ChatEntity entity) {
		this.entity = entity;
		String thumbnail = entity.getThumbnail();
		// An empty thumbnail means the video fields are not yet filled, so the message content is
		// parsed as VideoInfo JSON.
		if (TextUtils.isEmpty(thumbnail)) {
			String video = entity.getContent();
			VideoInfo info = GsonUtil.fromJson(video, VideoInfo.class);
			if (info != null) {
				// The video url is stored as the local path, which is what the close handler later
				// passes to stopDownload.
				entity.setLocalpath(info.getUrl());
				thumbnail = info.getThumbnail();
				entity.setThumbnail(thumbnail);
				entity.setDuration(info.getDuration());
				entity.setTotalsize(info.getTotalsize());
				// Saving the filled fields means later binds find a thumbnail and skip the
				// parsing.
				ChatContentDao.getInstance(getContext()).updateVideoInfo(entity);
			}
		}
		mDuration.setText(TimeUtils.formatTime(entity.getDuration()));
		// Without SD storage no thumbnail is loaded and the button shows a no-storage image and
		// text; the duration is still set.
		if (FileUtils.hasSD()) {
			ImageLoader.getInstance(con).DisplayImage(thumbnail, mThumbnail,
					R.drawable.video_thumb_default);
			int isread = entity.getIsread();
			// Unread messages show the download button and size; for example, a total size of
			// 25999 becomes "25KB" by integer division.
			if (isread != Constants.MES_READ) {
				mPlay.setImageResource(R.drawable.video_download_btn);
				mPlayWord.setText(R.string.str_download);
				mSize.setText(entity.getTotalsize() / 1000 + "KB");
			} else {
				showPlayBtn();
			}
		} else {
			mPlay.setImageResource(R.drawable.bg_no_sdcard);
			mPlayWord.setText(R.string.str_toast_no_storage_hide);
		}
	}

	/**
	 * Clears the size text because the size is only shown next to the download button.
	 */
	public void showPlayBtn() {
		mPlay.setImageResource(R.drawable.video_play_btn);
		mPlayWord.setText(R.string.str_play);
		mSize.setText("");
	}

	/**
	 * Shows restart and hides the close container, keeping the whole control row visible.
	 */
	public void setPauseVisible() {
		mRestart.setVisibility(View.VISIBLE);
		mRestartWord.setVisibility(View.VISIBLE);
		((View) mClose.getParent()).setVisibility(View.GONE);
		((View) mRestart.getParent()).setVisibility(View.VISIBLE);
	}

	public void setLoadVisible() {
		mRestart.setVisibility(View.GONE);
		mRestartWord.setVisibility(View.GONE);
		((View) mClose.getParent()).setVisibility(View.VISIBLE);
		((View) mRestart.getParent()).setVisibility(View.VISIBLE);
	}

	/**
	 * Takes a View visibility constant and applies it to the row holding the restart and close
	 * controls.
	 */
	public void setSendState(int visible) {
		((View) mRestart.getParent()).setVisibility(visible);
	}

	/**
	 * The value is passed to the bar unchanged and is read against the bar's own maximum.
	 */
	public void setProgress(int progress) {
		mProgress.setProgress(progress);
	}

}
