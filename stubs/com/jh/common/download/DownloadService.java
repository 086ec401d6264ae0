/*
 * Stand-in for the maker's framework class DownloadService: HTTP GET of a url into a local file
 * on worker threads, reporting to the task's listener and to every global listener.
 * stopDownload(url) stops a running download silently; other keys are ignored.
 */
package com.jh.common.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DownloadService {

	private static final int RETRIES = 3;
	private static DownloadService instance;

	private final List<GlobalDownLoadListener> globalListeners = new CopyOnWriteArrayList<GlobalDownLoadListener>();
	/** Running downloads by url; the flag stops them. */
	private final Map<String, boolean[]> running = new ConcurrentHashMap<String, boolean[]>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "DownloadService");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService();
		}
		return instance;
	}

	public void executeDownloadTask(String url, String savePath, DownloadListener listener) {
		submit(url, savePath, listener, 1);
	}

	public void executeRetryDownloadTask(String url, String savePath, DownloadListener listener) {
		submit(url, savePath, listener, RETRIES);
	}

	public void addGlobalListener(GlobalDownLoadListener listener) {
		if (listener != null && !globalListeners.contains(listener)) {
			globalListeners.add(listener);
		}
	}

	public void removeGlobalListener(GlobalDownLoadListener listener) {
		globalListeners.remove(listener);
	}

	public void stopDownload(String key) {
		boolean[] stop = running.get(key);
		if (stop != null) {
			stop[0] = true;
		}
	}

	private void submit(final String url, final String savePath, final DownloadListener listener, final int attempts) {
		final boolean[] stop = new boolean[1];
		running.put(url, stop);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				for (int i = 0; i < attempts && !stop[0]; i++) {
					try {
						download(url, savePath, listener, stop);
						error = null;
						break;
					} catch (Exception e) {
						error = e;
					}
				}
				running.remove(url, stop);
				if (stop[0]) {
					new File(savePath).delete();
				} else if (error == null) {
					if (listener != null) {
						listener.success(url, savePath);
					}
					for (GlobalDownLoadListener l : globalListeners) {
						l.success(url, savePath);
					}
				} else {
					if (listener != null) {
						listener.failed(url, error);
					}
					for (GlobalDownLoadListener l : globalListeners) {
						l.failed(url, error);
					}
				}
			}
		});
	}

	private void download(String url, String savePath, DownloadListener listener, boolean[] stop) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code);
			}
			float total = conn.getContentLength();
			if (listener != null) {
				listener.setDownAllSize(total);
			}
			for (GlobalDownLoadListener l : globalListeners) {
				l.setDownloadAllSize(url, total);
			}
			File target = new File(savePath);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			File part = new File(savePath + ".part");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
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
						listener.setDownloadedSize(done);
					}
					for (GlobalDownLoadListener l : globalListeners) {
						l.setDownloadedSize(url, done);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (!part.renameTo(target)) {
				part.delete();
				throw new IOException("cannot write " + savePath);
			}
		} finally {
			conn.disconnect();
		}
	}
}
