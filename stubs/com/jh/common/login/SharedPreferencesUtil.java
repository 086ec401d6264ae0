/*
 * Stand-in for the maker's framework class SharedPreferencesUtil: the login state, saved account
 * and password, kept in SharedPreferences of AppSystem's context.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;

public class SharedPreferencesUtil {

	private static final String PREFS = "jh_login";
	private static final String IS_LOGIN = "isLogin";
	private static final String ACCOUNT = "account";
	private static final String PASSWORD = "password";
	private static final String SAVE_PASSWORD = "isSavePassword";

	private static SharedPreferencesUtil instance;

	public static synchronized SharedPreferencesUtil getInstance() {
		if (instance == null) {
			instance = new SharedPreferencesUtil();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return AppSystem.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean isLogin() {
		return prefs().getBoolean(IS_LOGIN, false);
	}

	public void saveLoginTag(boolean isLogin) {
		prefs().edit().putBoolean(IS_LOGIN, isLogin).commit();
	}

	public String getAccount() {
		return prefs().getString(ACCOUNT, "");
	}

	public void saveAccount(String account) {
		prefs().edit().putString(ACCOUNT, account).commit();
	}

	public String getPassword() {
		return prefs().getString(PASSWORD, "");
	}

	public void savePassword(String password) {
		prefs().edit().putString(PASSWORD, password).commit();
	}

	public boolean isSavePassword() {
		return prefs().getBoolean(SAVE_PASSWORD, false);
	}

	public void savePasswordStatus(boolean save) {
		prefs().edit().putBoolean(SAVE_PASSWORD, save).commit();
	}

	/**
	 * Ends the session: not logged in, no session context.
	 */
	public void doClearSession() {
		saveLoginTag(false);
		ContextDTO.clearContext();
	}

	/**
	 * Forgets the saved account and password.
	 */
	public void doClearAccount() {
		prefs().edit().remove(ACCOUNT).remove(PASSWORD).commit();
	}
}
