/*
 * Helpers that shrink images into JPEG files under the cache directories, build video thumbnails,
 * copy streams, files and content Uris to disk, and resolve media Uris to paths. The bitmap
 * writers all go through writeBitmap, which always encodes JPEG at quality 80. Most of them return
 * the absolute path, or null when writing fails. Target directories are created on demand before
 * writing.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jh.ccp.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：图片压缩、缩略图、保存到存储目录。
 */
public class FileUtils {

	/** 未指定大小时压缩图片的最大宽高 */
	private static final int MAX_SIZE = 1280;

	/** JPEG压缩质量 */
	private static final int QUALITY = 80;

	/** 应用的存储目录是否可写 */
	public static boolean hasSD() {
		File dir = new File(Constants.STORAGE_PATH);
		// Creates the directory if it is missing, then tests whether it can be written.
		return (dir.exists() || dir.mkdirs()) && dir.canWrite();
	}

	/** 压缩图片，返回压缩后的文件路径 */
	public static String compressPic(String path) {
		return compressPic(path, MAX_SIZE, MAX_SIZE);
	}

	/** 按宽高缩小并压缩图片，返回新文件的路径；读不出图片时返回原路径 */
	public static String compressPic(String path, int width, int height) {
		// decodeFile downsamples by powers of two while staying at least width by height, so the
		// result can be larger than the target. A 4000x3000 photo with 1280x1280 gives scale 2,
		// which is 2000x1500.
		Bitmap bitmap = ImageLoader.decodeFile(new File(path), width, height);
		if (bitmap == null) {
			return path;
		}
		String result = compressBitmap(bitmap);
		// The decoded bitmap belongs to this method, so it is recycled once it has been written.
		bitmap.recycle();
		return result;
	}

	/** 把图片以JPEG保存到缓存目录，返回路径（一条分享的几张图片连着压缩，文件名按纳秒取） */
	public static String compressBitmap(Bitmap bitmap) {
		File dir = new File(Constants.STORAGE_PATH_CACHE_IMAGE);
		dir.mkdirs();
		// nanoTime keeps names distinct when several images are written within one millisecond.
		File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
		return writeBitmap(bitmap, file) ? file.getAbsolutePath() : null;
	}

	/** 网络图片的缩略图地址：文件服务器不另做缩略图，用图片本身 */
	public static String getImageThumbnail(String url) {
		return url == null ? "" : url;
	}

	/** 指定大小的缩略图地址，同getImageThumbnail(url) */
	public static String getImageThumbnail(String url, int width, int height) {
		return getImageThumbnail(url);
	}

	/** 视频的缩略图，取不到时为null */
	@SuppressWarnings("deprecation")
	public static Bitmap getVideoThumbnail(String path, int width, int height) {
		// Takes a MINI_KIND frame, then extractThumbnail scales and crops it to exactly width by
		// height and recycles the intermediate frame.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
				MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** 图片保存到缩略图目录，返回路径 */
	public static String saveToSDCard(Bitmap bitmap) {
		File dir = new File(Constants.STORAGE_PATH_CACHE_THUMBNAIL);
		dir.mkdirs();
		File file = new File(dir, "THUMB_" + System.currentTimeMillis() + ".jpg");
		return writeBitmap(bitmap, file) ? file.getAbsolutePath() : null;
	}

	/** 复制文件到目录dir，文件名不变，返回新路径 */
	public static String saveToSDCard(String src, String dir) throws IOException {
		File folder = new File(dir);
		folder.mkdirs();
		File target = new File(folder, new File(src).getName());
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(target);
		try {
			copy(in, out);
		} finally {
			// Both streams are closed in finally, even if the copy throws.
			in.close();
			out.close();
		}
		return target.getAbsolutePath();
	}

	/** 图片保存到目录dir，文件名取自来源src（网址或路径），返回路径；图片为null时返回null */
	public static String saveToSDCard(String dir, Bitmap bitmap, String src) {
		if (bitmap == null) {
			return null;
		}
		File folder = new File(dir);
		folder.mkdirs();
		// Takes the text after the last slash and replaces each character other than a letter,
		// digit, dot, underscore or hyphen with "_". So src "photos/a b.png" becomes "a_b.png",
		// and then "a_b.png.jpg".
		String name = TextUtils.isEmpty(src) ? "" : src.substring(src.lastIndexOf('/') + 1);
		name = name.replaceAll("[^A-Za-z0-9._-]", "_");
		if (TextUtils.isEmpty(name)) {
			name = "IMG_" + System.currentTimeMillis();
		}
		// The check ignores case, so "X.JPG" keeps its name.
		if (!name.toLowerCase().endsWith(".jpg")) {
			name = name + ".jpg";
		}
		File file = new File(folder, name);
		return writeBitmap(bitmap, file) ? file.getAbsolutePath() : null;
	}

	/** 通知媒体库扫描文件，使其出现在相册里 */
	public static void scanImage(String path, Context context) {
		if (!TextUtils.isEmpty(path)) {
			MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
		}
	}

	/** 把in余下的内容全部写到out，不关闭流 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		// read returns -1 only at end of stream; a short read writes just len bytes.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * 媒体Uri对应的已有文件：file:直接取路径；content:查媒体库的column列，文件存在时为该路径。取不到时为null。
	 */
	public static String getMediaPath(Context context, Uri uri, String column) {
		// A file: Uri needs no query.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
			// Any failure in the query is treated as not found.
			path = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A row that points at a deleted or empty path also yields null.
		return !TextUtils.isEmpty(path) && new File(path).exists() ? path : null;
	}

	/** 把Uri的内容复制成文件file（目录不存在时建立），返回其路径；失败时为null */
	public static String copyToFile(Context context, Uri uri, File file) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// The parent directory is created first, so file must have a parent.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			copy(in, out);
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static boolean writeBitmap(Bitmap bitmap, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			// Always JPEG at quality 80, whatever extension file has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
