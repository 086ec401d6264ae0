/*
 * Stand-in for the maker's framework class UpLoadService: a multipart/form-data POST (part
 * "file") of a local file to the upload URL, tried up to three times; the reply body is the stored
 * file name, and success gets the download prefix + that name. Async uploads run one at a time.
 */
package com.jh.common.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class UpLoadService {

	private static final int RETRIES = 3;
	private static UpLoadService instance;

	private volatile String uploadUrl;
	private volatile String downloadPrefix = "";
	/** Running uploads by guid; the flag stops them. */
	private final Map<String, boolean[]> running = new ConcurrentHashMap<String, boolean[]>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "UpLoadService");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized UpLoadService getInstance() {
		if (instance == null) {
			instance = new UpLoadService();
		}
		return instance;
	}

	public void setUPLOAD_SERVICE_URL(String url) {
		this.uploadUrl = url;
	}

	public void setDownloadPREFIX(String prefix) {
		this.downloadPrefix = prefix;
	}

	public void executeRetryUploadTask(final String localPath, final String fileName, final String guid,
			final UploadListener listener) {
		final String url = uploadUrl;
		final String prefix = downloadPrefix;
		final boolean[] stop = register(guid);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				upload(url, prefix, localPath, fileName, guid, listener, stop);
			}
		});
	}

	public void syncRetryUploadTask(String localPath, String fileName, String guid, UploadListener listener) {
		upload(uploadUrl, downloadPrefix, localPath, fileName, guid, listener, register(guid));
	}

	/**
	 * Stops the upload of that guid; it reports nothing more.
	 */
	public void stopUpload(String guid) {
		boolean[] stop = guid == null ? null : running.get(guid);
		if (stop != null) {
			stop[0] = true;
		}
	}

	private boolean[] register(String guid) {
		boolean[] stop = new boolean[1];
		if (guid != null) {
			running.put(guid, stop);
		}
		return stop;
	}

	private void upload(String url, String prefix, String localPath, String fileName, String guid,
			UploadListener listener, boolean[] stop) {
		Exception error = null;
		String stored = null;
		for (int i = 0; i < RETRIES && !stop[0]; i++) {
			try {
				stored = post(url, localPath, fileName, listener, stop);
				error = null;
				break;
			} catch (Exception e) {
				error = e;
			}
		}
		if (guid != null) {
			running.remove(guid, stop);
		}
		if (stop[0] || listener == null) {
			return;
		}
		if (error == null) {
			listener.success(localPath, prefix + stored);
		} else {
			listener.failed(localPath, error);
		}
	}

	private String post(String url, String localPath, String fileName, UploadListener listener, boolean[] stop)
			throws IOException {
		File file = new File(localPath);
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		byte[] head = ("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
		long total = file.length();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(head.length + total + tail.length);
			if (listener != null) {
				listener.setUpAllSize(total);
			}
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				out.write(head);
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					if (stop[0]) {
						throw new IOException("stopped");
					}
					out.write(buf, 0, n);
					done += n;
					if (listener != null) {
						listener.setUploadedSize(done);
					}
				}
				out.write(tail);
			} finally {
				in.close();
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code);
			}
			InputStream reply = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = reply.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			reply.close();
			String stored = body.toString("UTF-8").trim();
			if (stored.length() == 0) {
				throw new IOException("empty reply");
			}
			return stored;
		} finally {
			conn.disconnect();
		}
	}
}
