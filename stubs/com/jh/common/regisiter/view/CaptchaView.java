/*
 * Stand-in for the maker's framework view CaptchaView: the picture captcha of sign-up. It GETs
 * LoginAddress + "RegisterService.svc/Captcha", shows the code text it answers and keeps the
 * Set-Cookie headers that came with it; a tap loads a new one.
 */
package com.jh.common.regisiter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jh.common.app.application.AddressConfig;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CaptchaView extends TextView {

	private volatile Header[] cookies = new Header[0];

	public CaptchaView(Context context) {
		this(context, null);
	}

	public CaptchaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCaptchaPic();
			}
		});
		getCaptchaPic();
	}

	/**
	 * The cookies that came with the shown captcha.
	 */
	public Header[] getResCookie() {
		return cookies;
	}

	/**
	 * Loads a new captcha.
	 */
	public void getCaptchaPic() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = "";
				List<Header> received = new ArrayList<Header>();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(AddressConfig.getInstance()
							.getAddress("LoginAddress") + "RegisterService.svc/Captcha").openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(10 * 1000);
					for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
						if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
							for (String value : h.getValue()) {
								received.add(new BasicHeader("Set-Cookie", value));
							}
						}
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[256];
					int n;
					while ((n = in.read(buf)) != -1) {
						body.write(buf, 0, n);
					}
					in.close();
					conn.disconnect();
					code = body.toString("UTF-8").trim();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String text = code;
				final Header[] headers = received.toArray(new Header[0]);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						cookies = headers;
						setText(text);
					}
				});
			}
		}, "CaptchaView").start();
	}
}
