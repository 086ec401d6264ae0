/*
 * Stand-in for the maker's framework class HardwareInfo: the device id (ANDROID_ID); the MAC
 * address is not readable on current Android and answers "".
 */
package com.jh.common.hardware;

import android.content.Context;
import android.provider.Settings;

public class HardwareInfo {

	private final Context context;

	public HardwareInfo(Context context) {
		this.context = context;
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getMacAddress() {
		return "";
	}
}
