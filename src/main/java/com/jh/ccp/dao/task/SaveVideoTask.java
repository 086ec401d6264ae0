/*
 * Copies a video into the app's media folder unless its path already starts with that folder, then
 * tells the user by toast. doTask copies the file and keeps the new path in targetpath. Only when
 * a copy was made does success pass that path to the callback and scan it. setCallBack must be
 * called before such a task succeeds, because success calls the callback directly.
 */
package com.jh.ccp.dao.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.utils.FileUtils;
import com.jh.exception.JHException;

public class SaveVideoTask extends BaseTask {

	private String filepath;
	private String targetpath;
	private Context context;
	private ITaskCallBack callBack;
	public SaveVideoTask(String filepath, Context context) {
		this.filepath = filepath;
		this.context = context;
		

	}
	
	
	public void setCallBack(ITaskCallBack callBack) {
		this.callBack = callBack;
	}


	@Override
	public void doTask() throws JHException {
		try {
			// A file already under the media folder is not copied, so targetpath stays null.
			if(!filepath.startsWith(Constants.STORAGE_PATH_MEDIA)){
				targetpath = FileUtils.saveToSDCard(filepath,Constants.STORAGE_PATH_MEDIA);		
			}
		} catch (Exception e) {
			throw new JHException(e);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		String text = context.getString(R.string.str_toast_save_img_fail);
		showToast(text);
	}

	@Override
	public void success() {
		String text = context.getString(R.string.str_toast_save_video);
		// The toast shows the source filepath, not the copied targetpath.
		showToast(String.format(text, filepath));
		if(!filepath.startsWith(Constants.STORAGE_PATH_MEDIA)){
			callBack.success(targetpath); 
			FileUtils.scanImage(targetpath, context);		
		}
	}

	public void showToast(String text) {
		BaseToastV.getInstance(context).showToastShort(text);
	}

}
