/*
 * Compresses each given image path to the screen's width and height. It hands the resulting
 * PictrueInfo list to the callback in the same order as the input.
 */
package com.jh.ccp.dao.task;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.bean.PictrueInfo;
import com.jh.ccp.utils.FileUtils;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;

public class NoticeCompressPic extends BaseTask{

	private String [] urls;
	private ITaskCallBack callback;
	
	private  List<PictrueInfo> upPicPath = new ArrayList<PictrueInfo>();
	public NoticeCompressPic(ITaskCallBack callback,String ...urls){
		this.urls = urls;
		this.callback = callback;
	}
	
	@Override
	public void doTask() throws JHException {
		// There is one entry per url, so an empty array gives an empty list. Each info holds only
		// the compressed path, stored as its url.
		for(int i=0;i<urls.length;i++){
			PictrueInfo info = new PictrueInfo();
			String picPath = urls[i];
			info.setUrl(FileUtils.compressPic(picPath,CCPApplication.screenWidth,CCPApplication.screenHeight));
			upPicPath.add(info);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
	}

	@Override
	public void success() {
		super.success();
		if(callback!=null){
			callback.success(upPicPath);
		}
	}

}
