/*
 * An invisible relay Activity. onCreate launches the system camera, video recorder or content
 * picker chosen by the mode extra, and uses the mode as the request code. onActivityResult turns
 * the returned Uri or bitmap into the extras its caller expects, then always finishes. Any result
 * other than RESULT_OK with data leaves the default cancelled result.
 */
package com.jh.ccp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jh.app.util.BaseToastV;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.bean.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 无界面的中转页：打开系统的相机、相册、录像或视频库，把结果换成ChatActivity要的格式返回。
 * 拍照（1）：照片写到CCPApplication.getTakePhotoUrl()，无数据；相册（6）：extra "path"；
 * 录像（2）："videopath"、"thumbnail"、"duration"（秒）；视频库（3）：Bundle "data"为VideoInfo。
 */
public class MediaPickActivity extends Activity {

	public static final String MODE = "mode";

	public static final int TAKE_PHOTO = 1;
	public static final int TAKE_VIDEO = 2;
	public static final int VIDEO_ALBUM = 3;
	public static final int PHOTO_ALBUM = 6;

	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the restore check, so onActivityResult still knows the mode after the
		// Activity is recreated.
		mode = getIntent().getIntExtra(MODE, TAKE_PHOTO);
		// On recreation the picker has already been launched; starting it again would open a
		// second one.
		if (savedInstanceState != null) {
			return;
		}
		Intent intent;
		if (mode == TAKE_PHOTO) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else if (mode == TAKE_VIDEO) {
			intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		} else {
			// Both album modes use GET_CONTENT; only the MIME type differs.
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(mode == PHOTO_ALBUM ? "image/*" : "video/*");
		}
		try {
			startActivityForResult(intent, mode);
		} catch (ActivityNotFoundException e) {
			BaseToastV.getInstance(this).showToastShort("没有可以完成此操作的应用");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			Intent result = new Intent();
			if (mode == TAKE_PHOTO) {
				// Without EXTRA_OUTPUT the camera returns only a small bitmap in the "data" extra,
				// which is saved to the path arranged beforehand.
				Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
				if (bitmap != null && savePhoto(bitmap)) {
					// No Intent is set; the caller reads the photo from
					// CCPApplication.getTakePhotoUrl().
					setResult(RESULT_OK);
				}
			} else if (mode == PHOTO_ALBUM) {
				String path = StringUtils.getImagePath(this, data.getData());
				if (!TextUtils.isEmpty(path)) {
					result.putExtra("path", path);
					setResult(RESULT_OK, result);
				}
			} else {
				String path = getVideoPath(data.getData());
				if (!TextUtils.isEmpty(path)) {
					Bitmap bitmap = FileUtils.getVideoThumbnail(path, 110, 130);
					// thumbnail is "" when no frame was extracted, and may be null when writing it
					// failed.
					String thumbnail = bitmap == null ? "" : FileUtils.saveToSDCard(bitmap);
					int duration = getDuration(path);
					if (mode == TAKE_VIDEO) {
						result.putExtra("videopath", path);
						result.putExtra("thumbnail", thumbnail);
						result.putExtra("duration", duration);
					} else {
						VideoInfo info = new VideoInfo();
						info.setUrl(path);
						info.setThumbnail(thumbnail);
						info.setDuration(duration);
						// The file length is narrowed to int.
						info.setTotalsize((int) new File(path).length());
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", info);
						result.putExtras(bundle);
					}
					setResult(RESULT_OK, result);
				}
			}
		}
		finish();
	}

	/**
	 * Writes at quality 100 to the path set before the camera was opened; any failure returns
	 * false.
	 */
	private boolean savePhoto(Bitmap bitmap) {
		try {
			OutputStream out = new FileOutputStream(CCPApplication.getInstance().getTakePhotoUrl());
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 视频Uri的文件路径；取不到时复制到Constants.STORAGE_PATH_MEDIA */
	private String getVideoPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		// Uses the media library's own file when there is one; otherwise the content is copied.
		String path = FileUtils.getMediaPath(this, uri, MediaStore.Video.Media.DATA);
		if (path != null) {
			return path;
		}
		String type = getContentResolver().getType(uri);
		// MIME types containing "3gp", such as video/3gpp, get ".3gp"; all others get ".mp4".
		String ext = type != null && type.contains("3gp") ? ".3gp" : ".mp4";
		return FileUtils.copyToFile(this, uri,
				new File(Constants.STORAGE_PATH_MEDIA, "VID_" + System.currentTimeMillis() + ext));
	}

	/** 视频时长（秒），读不出时为0 */
	private int getDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The metadata is in milliseconds, so "65432" becomes 65 seconds.
			return ms == null ? 0 : Integer.parseInt(ms) / 1000;
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				// release can throw; the error is ignored so it cannot replace the result.
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
