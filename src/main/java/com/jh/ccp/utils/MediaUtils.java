/*
 * Shows the chooser dialogs for sending images and videos from a chat screen, and starts
 * MediaPickActivity with the chosen mode. The dialog index maps to modes 1 and 6, or to modes 2
 * and 3. The mode doubles as the request code, so the hosting Activity's onActivityResult sees
 * these numbers. The screenshot entry is handed to an optional listener.
 */
package com.jh.ccp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;

import java.io.File;

/**
 * 聊天中选图片、视频的对话框。结果由MediaPickActivity按ChatActivity.onActivityResult要的格式返回：
 * 1拍照、6相册图片、2录像、3视频库。
 */
public class MediaUtils {

	/** 选了"发送截图" */
	public interface ShotOnClickListener {
		void onShot();
	}

	private Context context;

	private ShotOnClickListener shotOnClickListener;

	public MediaUtils(Context context) {
		this.context = context;
	}

	public void setShotOnClickListener(ShotOnClickListener listener) {
		shotOnClickListener = listener;
	}

	/** 拍照、相册，hasShot时还有发送截图 */
	public void showImageAlert(boolean hasShot) {
		String[] items = hasShot ? new String[] { "拍照", "从相册选择", "发送截图" }
				: new String[] { "拍照", "从相册选择" };
		new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// The target path is stored in CCPApplication before the camera starts, so
					// MediaPickActivity writes there and the chat screen can read it back.
					File dir = new File(Constants.STORAGE_PATH_CACHE_IMAGE);
					dir.mkdirs();
					String path = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
							.getAbsolutePath();
					CCPApplication.getInstance().setTakePhotoUrl(path);
					start(MediaPickActivity.TAKE_PHOTO);
				} else if (which == 1) {
					start(MediaPickActivity.PHOTO_ALBUM);
				} else if (shotOnClickListener != null) {
					shotOnClickListener.onShot();
				}
			}
		}).show();
	}

	/** 录像、视频库 */
	public void showVideoAlert() {
		new AlertDialog.Builder(context).setItems(new String[] { "录像", "从视频库选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						start(which == 0 ? MediaPickActivity.TAKE_VIDEO : MediaPickActivity.VIDEO_ALBUM);
					}
				}).show();
	}

	/** 请求码与mode相同 */
	private void start(int mode) {
		// context must be an Activity, since the result is delivered to it.
		Intent intent = new Intent(context, MediaPickActivity.class);
		intent.putExtra(MediaPickActivity.MODE, mode);
		((Activity) context).startActivityForResult(intent, mode);
	}
}
