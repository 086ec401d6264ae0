/*
 * Stand-in for the AMap SDK's LocationManagerProxy: there is no location service here, so a
 * request answers once with the fixed location of assets/amap.properties (latitude, longitude,
 * address), or with the defaults below if that file is missing. The fix arrives on the main
 * Looper.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationManagerProxy {

	private static final String DEFAULT_LATITUDE = "39.908692";
	private static final String DEFAULT_LONGITUDE = "116.397477";
	private static final String DEFAULT_ADDRESS = "北京市东城区东长安街";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<AMapLocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(fix(provider));
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		listeners.clear();
		handler.removeCallbacksAndMessages(null);
	}

	private AMapLocation fix(String provider) {
		Properties settings = new Properties();
		try {
			InputStream in = context.getAssets().open("amap.properties");
			try {
				settings.load(new java.io.InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// no settings file: the defaults apply
		}
		AMapLocation location = new AMapLocation(provider);
		location.setLatitude(Double.parseDouble(settings.getProperty("latitude", DEFAULT_LATITUDE)));
		location.setLongitude(Double.parseDouble(settings.getProperty("longitude", DEFAULT_LONGITUDE)));
		location.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("desc", settings.getProperty("address", DEFAULT_ADDRESS));
		location.setExtras(extras);
		return location;
	}
}
