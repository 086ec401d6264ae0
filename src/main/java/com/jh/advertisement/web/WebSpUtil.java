/*
 * Singleton over the private SharedPreferences file web_custom, storing the current custom page's
 * url, name and store appId. Each setter writes one key with a synchronous commit, so the value is
 * stored before the call returns. Getters return an empty string when a key was never written or
 * after clearCustom removed every key.
 */
package com.jh.advertisement.web;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

/**
 * 当前打开的自定义网页（链接、名称、店铺应用id），跨界面保存
 */
public class WebSpUtil {
	private static final String SP_NAME = "web_custom";
	private static final String CUSTOM_URL = "custom_url";
	private static final String CUSTOM_NAME = "custom_name";
	private static final String CUSTOM_APPID = "custom_appId";
	private static WebSpUtil instance;
	private SharedPreferences sp;

	private WebSpUtil() {
		sp = AppSystem.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized WebSpUtil getInstance() {
		if (instance == null) {
			instance = new WebSpUtil();
		}
		return instance;
	}

	public void clearCustom() {
		sp.edit().clear().commit();
	}

	public String getCustom_url() {
		return sp.getString(CUSTOM_URL, "");
	}

	public void setCustom_url(String url) {
		sp.edit().putString(CUSTOM_URL, url).commit();
	}

	public String getCustom_name() {
		return sp.getString(CUSTOM_NAME, "");
	}

	public void setCustom_name(String name) {
		sp.edit().putString(CUSTOM_NAME, name).commit();
	}

	public String getCustom_appId() {
		return sp.getString(CUSTOM_APPID, "");
	}

	public void setCustom_appId(String appId) {
		sp.edit().putString(CUSTOM_APPID, appId).commit();
	}
}
