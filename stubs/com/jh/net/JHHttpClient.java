/*
 * Stand-in for the maker's framework class JHHttpClient: a real HTTP POST of a UTF-8 JSON body
 * (HttpURLConnection) that returns the response body. A network error is retried setRetryTimes
 * times; a network error or a non-2xx status then ends in JHException.
 */
package com.jh.net;

import com.jh.exception.JHException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class JHHttpClient {

	private int connectTimeout = 10 * 1000;
	private int retryTimes = 0;
	private final Map<String, String> headers = new HashMap<String, String>();

	public JHHttpClient() {
	}

	public void setConnectTimeout(int millis) {
		this.connectTimeout = millis;
	}

	public void setRetryTimes(int n) {
		this.retryTimes = n;
	}

	/**
	 * Adds the headers to those sent with every request (ApplicationContext is there already).
	 */
	public void setHeaders(Map<String, String> headers) {
		if (headers != null) {
			this.headers.putAll(headers);
		}
	}

	public String request(String url, String body) throws JHException {
		IOException last = null;
		for (int i = 0; i <= retryTimes; i++) {
			try {
				return post(url, body == null ? "" : body);
			} catch (IOException e) {
				last = e;
			}
		}
		throw new JHException("网络请求失败: " + last.getMessage());
	}

	private String post(String url, String body) throws IOException, JHException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			for (Map.Entry<String, String> h : headers.entrySet()) {
				if (h.getValue() != null) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			byte[] data = body.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new JHException("服务器错误(" + code + ")");
			}
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
