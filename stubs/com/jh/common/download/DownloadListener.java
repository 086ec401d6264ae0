/*
 * Stand-in for the maker's framework interface DownloadListener: progress (bytes, total first)
 * and end of one download; called on a worker thread.
 */
package com.jh.common.download;

public interface DownloadListener {

	void setDownAllSize(float total);

	void setDownloadedSize(float done);

	void success(String url, String savedPath);

	void failed(String url, Exception e);
}
