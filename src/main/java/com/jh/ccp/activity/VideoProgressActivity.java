package com.jh.ccp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.R;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.callback.VideoDownloadListener;

/**
 * 视频下载进度：下载完成后进入播放界面
 */
public class VideoProgressActivity extends BaseActivity implements VideoDownloadListener {

	private ProgressBar mProgress;

	private TextView mTvProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_progress);
		mActionBar.setTitle(getString(R.string.str_take_video));
		mProgress = (ProgressBar) findViewById(R.id.pb_horizontal);
		mTvProgress = (TextView) findViewById(R.id.tv_progress);

		// 消息的localpath此时还是网络地址
		ChatEntity entity = (ChatEntity) getIntent().getSerializableExtra("result");
		CCPApplication.getInstance().executeDownloadTask(entity, this);
	}

	@Override
	public void update(final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgress.setProgress(progress);
				mTvProgress.setText(progress + "%");
			}
		});
	}

	@Override
	public void success(final ChatEntity entity) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 用户已离开则不再打开播放界面
				if (!isFinishing()) {
					Intent intent = new Intent(mContext, VideoPlayerActivity.class);
					intent.putExtra("result", entity);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	@Override
	public void failed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(R.string.str_video_download_fail);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
