/*
 * Writes one log file per recorded exception. getDeviceInfo fills a shared ordered map with app
 * version and device fields. saveCrashLogToFile then prints that map, the tag and the stack trace
 * into a new timestamped file. Both methods are synchronized on the singleton, so a save never
 * reads the map while it is being refilled. If getDeviceInfo was never called, the file holds only
 * the tag and the stack.
 */
package com.jh.ccp.message;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.jh.ccp.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 记录异常日志：先用getDeviceInfo收集设备和应用版本信息，再用saveCrashLogToFile把信息和异常堆栈写到日志目录。
 */
public class CCPCrashHandler {

	private static final String TAG = "CCPCrashHandler";
	private static CCPCrashHandler instance;

	/** 设备和应用版本信息 */
	private Map<String, String> infos = new LinkedHashMap<String, String>();

	private CCPCrashHandler() {
	}

	public static synchronized CCPCrashHandler getInstance() {
		if (instance == null) {
			instance = new CCPCrashHandler();
		}
		return instance;
	}

	/**
	 * 收集设备信息；context为null时没有应用版本信息。
	 */
	public synchronized void getDeviceInfo(Context context) {
		// Cleared first so that a call without a context does not keep the version from an earlier
		// call.
		infos.clear();
		if (context != null) {
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				infos.put("versionName", pi.versionName);
				infos.put("versionCode", String.valueOf(pi.versionCode));
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "getDeviceInfo", e);
			}
		}
		infos.put("MANUFACTURER", Build.MANUFACTURER);
		infos.put("MODEL", Build.MODEL);
		infos.put("RELEASE", Build.VERSION.RELEASE);
		infos.put("SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
	}

	/**
	 * 把设备信息和异常堆栈写到日志目录下的文件，tag为出错的位置。
	 */
	public synchronized void saveCrashLogToFile(Throwable ex, String tag) {
		Log.e(TAG, tag, ex);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		}
		sb.append("tag=").append(tag).append('\n');
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());

		// Millisecond precision keeps two logs written in the same second in separate files;
		// Locale.US keeps the digits ASCII.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
		File dir = new File(Constants.STORAGE_PATH_LOG);
		// The mkdirs result is not checked; if the directory is missing, the FileOutputStream
		// below throws and the error is only logged.
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
			out.write(sb.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "saveCrashLogToFile", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					Log.e(TAG, "saveCrashLogToFile", e);
				}
			}
		}
	}
}
