/*
 * Plays one voice message at a time from a chat list, and also plays prompt sounds. The caller
 * supplies the list with setChatEntitys and a refresh hook with setOnAudioAction. startAudio picks
 * a message by position, chooses a local file or a URL, routes output and marks the message read;
 * stopAudio resets playIndex and calls the hook. Routing lives in the incall and headset flags,
 * which setSpeakerphone, the headset receiver and startAudio all push through applyRoute.
 */
package com.jh.ccp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.jh.ccp.Constants;
import com.jh.ccp.bean.AudioInfo;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.util.GsonUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 语音消息的播放（一次只放一条）和发送提示音。语音走通话音量；听筒模式时关闭外放，插着耳机时也不外放。
 */
public class AudioPlayer {

	/** 播放状态变化时通知列表刷新 */
	public interface AudioAction {
		void onNotify();
	}

	private static AudioPlayer instance;

	private Context context;

	private AudioManager audioManager;

	private MediaPlayer player;

	/** 正在播放的消息在列表中的位置，-1为没有 */
	private int playIndex = -1;

	private ArrayList<ChatEntity> chatEntitys = new ArrayList<ChatEntity>();

	private AudioAction audioAction;

	/** 听筒模式 */
	private boolean incall;

	/** 插着耳机 */
	private boolean headset;

	private BroadcastReceiver headsetReceiver;

	private AudioPlayer(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static synchronized AudioPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new AudioPlayer(context);
		}
		return instance;
	}

	/** 播放提示音（发送消息时），afd为null时不放 */
	public void startSound(AssetFileDescriptor afd) {
		if (afd == null) {
			return;
		}
		try {
			// Each prompt gets its own player, released on completion, separate from the voice
			// player.
			final MediaPlayer sound = new MediaPlayer();
			sound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			sound.prepare();
			sound.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 监听耳机的插拔 */
	public void registerHeaderset(Context context) {
		// Guards against registering twice; uregisterHeaderset clears the field so registration
		// can happen again.
		if (headsetReceiver != null) {
			return;
		}
		headsetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				headset = intent.getIntExtra("state", 0) == 1;
				applyRoute();
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			this.context.registerReceiver(headsetReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			this.context.registerReceiver(headsetReceiver, filter);
		}
	}

	public void uregisterHeaderset(Context context) {
		if (headsetReceiver != null) {
			this.context.unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}
	}

	public boolean isPlaying() {
		// playIndex is set to the position only after start succeeds, so a failed start does not
		// count as playing.
		return player != null && playIndex != -1;
	}

	public boolean isPlayingAudio() {
		return isPlaying();
	}

	public int getPlayIndex() {
		return playIndex;
	}

	public void setChatEntitys(ArrayList<ChatEntity> chatEntitys) {
		this.chatEntitys = chatEntitys;
	}

	public void setOnAudioAction(AudioAction audioAction) {
		this.audioAction = audioAction;
	}

	/** true为听筒模式（关闭外放），false为外放 */
	public void setSpeakerphone(boolean incall) {
		this.incall = incall;
		applyRoute();
	}

	private void applyRoute() {
		audioManager.setMode(incall ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
		// The speaker is on only in normal mode with no headset; earpiece mode or a plugged
		// headset each turns it off.
		audioManager.setSpeakerphoneOn(!incall && !headset);
	}

	/**
	 * 点击第position条语音：正在放这一条时停止，否则停掉当前的再放这一条；未读的标为已读。
	 */
	public void startAudio(int position, Context context) {
		// Worked out before stopAudio, because that resets playIndex to -1. Playing 3 and tapping
		// 3 stops and returns; tapping 5 stops 3 and plays 5.
		boolean same = isPlaying() && playIndex == position;
		stopAudio();
		if (same) {
			return;
		}
		ChatEntity entity = chatEntitys.get(position);
		String path = entity.getLocalpath();
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			// With no local file, the url from the content JSON is streamed; if that JSON gives no
			// AudioInfo, the original path is kept.
			AudioInfo info = GsonUtil.fromJson(entity.getContent(), AudioInfo.class);
			path = info != null ? info.getUrl() : path;
		}
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// Re-read from the stored per-user setting on every play, so it replaces any value given
		// to setSpeakerphone.
		incall = StoreUtils.getInstance().getAudioMode(context,
				OrgUserInfoDTO.getInstance().getUserId());
		applyRoute();
		player = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
			player.prepare();
			player.start();
			playIndex = position;
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
			player = null;
			return;
		}
		// Marked read only after playback has started, both in memory and in the chat table by
		// message id.
		if (entity.getIsread() != Constants.MES_READ) {
			entity.setIsread(Constants.MES_READ);
			ChatContentDao.getInstance(context).updateChatState(entity.getMessageid(), Constants.MES_READ);
		}
		notifyAction();
	}

	/** 停止播放 */
	public void stopAudio() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
			player = null;
		}
		// The mode reset and refresh happen only when something was playing, so stopping an idle
		// player calls no hook.
		if (playIndex != -1) {
			playIndex = -1;
			audioManager.setMode(AudioManager.MODE_NORMAL);
			notifyAction();
		}
	}

	private void notifyAction() {
		if (audioAction != null) {
			audioAction.onNotify();
		}
	}
}
