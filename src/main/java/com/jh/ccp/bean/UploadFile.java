/*
 * Tracks one batch of files to upload, such as the images of a post, together with how many of
 * them have finished. Each entry gets its own GUID when it is built and receives its remote and
 * thumbnail addresses once its upload is done.
 */
package com.jh.ccp.bean;

import com.jh.util.GUID;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次上传的多个文件（发布分享的图片）及已上传的个数。
 */
public class UploadFile {

	/** 已上传的个数 */
	private int uploadCount;
	/**
	 * Created empty with the batch; callers add entries through getUploadList.
	 */
	private List<UploadFileInner> uploadList = new ArrayList<UploadFileInner>();

	public int getUploadCount() {
		return uploadCount;
	}

	public void setUploadCount(int uploadCount) {
		this.uploadCount = uploadCount;
	}

	public List<UploadFileInner> getUploadList() {
		return uploadList;
	}

	/**
	 * 一个待上传的文件：guid为上传任务的ID，上传后得到fileUrl和fileThumbUrl。
	 */
	public class UploadFileInner {

		/**
		 * Generated once per entry when it is built and never reset, so two entries never share
		 * this field's value unless GUID.getGUID repeats.
		 */
		private String guid = GUID.getGUID();
		private String filePath;
		private String fileUrl;
		private String fileThumbUrl;

		public String getGuid() {
			return guid;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getFileUrl() {
			return fileUrl;
		}

		public void setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
		}

		public String getFileThumbUrl() {
			return fileThumbUrl;
		}

		public void setFileThumbUrl(String fileThumbUrl) {
			this.fileThumbUrl = fileThumbUrl;
		}
	}
}
