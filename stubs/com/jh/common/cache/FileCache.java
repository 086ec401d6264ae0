/*
 * Stand-in for the maker's framework class FileCache: the local cache path for a url,
 * cacheDir/<type>/<md5 of url>; the file may not exist yet.
 */
package com.jh.common.cache;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;

public class FileCache {

	public enum FileEnum {
		IMAGE
	}

	private static FileCache instance;
	private final Context context;

	private FileCache(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized FileCache getInstance(Context context) {
		if (instance == null) {
			instance = new FileCache(context);
		}
		return instance;
	}

	public String getLocalFileAbsoluteName(String url, FileEnum type) {
		File dir = new File(context.getCacheDir(), type.name().toLowerCase());
		dir.mkdirs();
		return new File(dir, md5(url)).getAbsolutePath();
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return Integer.toHexString(text.hashCode());
		}
	}
}
