/*
 * Measures and empties the cache directory Constants.STORAGE_PATH_CACHE. getCacheSize walks the
 * tree on the caller's thread. cleanCache deletes every file on a new thread but keeps the
 * directories, reports the running total after each deletion, and then calls success or fail.
 */
package com.jh.ccp.utils;

import com.jh.ccp.Constants;

import java.io.File;

/**
 * 清除缓存目录（Constants.STORAGE_PATH_CACHE）。
 */
public class DataCleanManager {

	/** 清除的进度与结果，在后台线程回调 */
	public interface GetCallBack {
		/** 已删除的字节数 */
		void setDeleteSize(long size);

		void success();

		void fail();
	}

	/** 缓存目录的大小（字节） */
	public static long getCacheSize() {
		return getSize(new File(Constants.STORAGE_PATH_CACHE));
	}

	/** 在后台线程删除缓存目录中的全部文件 */
	public static void cleanCache(final GetCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Shared by all the recursive calls as one running total.
				long[] deleted = new long[1];
				if (delete(new File(Constants.STORAGE_PATH_CACHE), deleted, callBack)) {
					callBack.success();
				} else {
					callBack.fail();
				}
			}
		}).start();
	}

	/**
	 * A missing path is neither a file nor listable, so it counts as 0.
	 */
	private static long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	/** 删除目录下的文件（目录本身保留），每删一个报告累计的大小；全部删掉时为true */
	private static boolean delete(File dir, long[] deleted, GetCallBack callBack) {
		boolean ok = true;
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				ok &= delete(f, deleted, callBack);
			} else {
				// Read before deleting, while the file still has its length; files of 100 and 50
				// bytes report 100, then 150.
				long length = f.length();
				if (f.delete()) {
					deleted[0] += length;
					callBack.setDeleteSize(deleted[0]);
				} else {
					ok = false;
				}
			}
		}
		return ok;
	}
}
