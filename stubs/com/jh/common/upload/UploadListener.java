/*
 * Stand-in for the maker's framework interface UploadListener: progress (bytes, total first) and
 * end of one upload; called on a worker thread (or the caller's, for a sync upload).
 */
package com.jh.common.upload;

public interface UploadListener {

	void setUpAllSize(float total);

	void setUploadedSize(float done);

	void success(String localPath, String url);

	void failed(String localPath, Exception e);
}
