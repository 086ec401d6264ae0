/*
 * Stand-in for the maker's framework class PublicApplication: the application base. onCreate
 * sets AppSystem's context and loads AddressConfig, so static initialisers that read them work.
 */
package com.jh.common.application;

import android.app.Application;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;

public class PublicApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppSystem.getInstance().setContext(this);
		AddressConfig.getInstance();
	}

	/**
	 * The app answers with the logged-in user; the base has nothing to add.
	 */
	public void getUserInfo(IUserInfo userInfo) {
	}

	/**
	 * Called when a framework screen is left; nothing to do here.
	 */
	public void notifyActivityCancel() {
	}
}
