/*
 * Saves an image, fetched from a network URL or decoded from a local file, into the app's image
 * folder and tells the user by toast. doTask loads the bitmap and records the saved path in
 * targetFile. success shows that path and asks FileUtils to scan it, while fail shows a failure
 * toast.
 */
package com.jh.ccp.dao.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.URLUtil;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.utils.FileUtils;
import com.jh.ccp.utils.ImageLoader;
import com.jh.exception.JHException;

import java.io.File;

public class SaveImageTask extends BaseTask {

	private String filepath;
	private String targetFile;
	private Context context;

	public SaveImageTask(String filepath, Context context) {
		this.filepath = filepath;
		this.context = context;
	}

	@Override
	public void doTask() throws JHException {
		Bitmap bitmap = null;
		if (URLUtil.isNetworkUrl(filepath)) {
			// Both size bounds are Integer.MAX_VALUE, so the loader is given no smaller width or
			// height limit.
			bitmap = ImageLoader.getInstance(getContext()).getBitmap(filepath,
					Integer.MAX_VALUE, Integer.MAX_VALUE);
		} else {
			File f = new File(filepath);
			bitmap = ImageLoader.decodeFile(f, Integer.MAX_VALUE,
					Integer.MAX_VALUE);
		}
		// The source filepath is passed along with the bitmap. The returned path is kept for
		// success to report and scan.
		targetFile = FileUtils.saveToSDCard(Constants.STORAGE_PATH_IMG, bitmap,
				filepath);
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		String text = context.getString(R.string.str_toast_save_img_fail);
		showToast(text);
	}

	@Override
	public void success() {
		String text = context.getString(R.string.str_toast_save_img);
		// The string resource is a format, and targetFile fills its slot.
		showToast(String.format(text, targetFile));
		FileUtils.scanImage(targetFile, context);
	}

	public void showToast(String text) {
		BaseToastV.getInstance(context).showToastShort(text);
	}

}
