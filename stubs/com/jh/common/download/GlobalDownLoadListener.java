/*
 * Stand-in for the maker's framework interface GlobalDownLoadListener: hears every download of
 * DownloadService; the sizes come with the url of the download.
 */
package com.jh.common.download;

public interface GlobalDownLoadListener extends DownloadListener {

	void setDownloadAllSize(String urlOrGuid, float total);

	void setDownloadedSize(String urlOrGuid, float done);
}
