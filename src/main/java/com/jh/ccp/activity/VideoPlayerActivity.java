package com.jh.ccp.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.SaveVideoTask;

/**
 * 视频播放：点击画面暂停或继续，可保存和转发
 */
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {

	private VideoView mVideoView;

	private ChatEntity entity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		mActionBar.setTitle(getString(R.string.str_take_video));

		entity = (ChatEntity) getIntent().getSerializableExtra("result");
		mVideoView = (VideoView) findViewById(R.id.video_player);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_forward).setOnClickListener(this);
		mVideoView.setOnClickListener(this);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showToast(R.string.str_toast_video_bad);
				return true;
			}
		});
		mVideoView.setVideoPath(entity.getLocalpath());
		mVideoView.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.video_player == id) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			} else {
				mVideoView.start();
			}
		} else if (R.id.btn_save == id) {
			SaveVideoTask task = new SaveVideoTask(entity.getLocalpath(), mContext);
			task.setCallBack(new ITaskCallBack() {
			});
			excuteTask(task);
		} else if (R.id.btn_forward == id) {
			Intent intent = new Intent(mContext, UserInfoListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("chatEntity", entity);
			intent.putExtra("type", 3);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVideoView.pause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
