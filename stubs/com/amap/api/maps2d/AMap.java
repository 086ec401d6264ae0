/*
 * Stand-in for the AMap SDK's AMap (the map of a MapView): there is no map renderer here, so
 * markers and camera moves are not kept; it shows a marker's info window in the MapView and takes
 * screenshots of the view.
 */
package com.amap.api.maps2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public class AMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	private final MapView mapView;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapLoadedListener loadedListener;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		this.loadedListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(this, options);
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void invalidate() {
		mapView.invalidate();
	}

	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()),
						Bitmap.Config.ARGB_8888);
				mapView.draw(new Canvas(bitmap));
				listener.onMapScreenShot(bitmap);
			}
		});
	}

	/** Shows the adapter's info window of the marker in the map view (Marker.showInfoWindow). */
	public void showInfoWindow(Marker marker) {
		if (infoWindowAdapter == null) {
			return;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			window = infoWindowAdapter.getInfoContents(marker);
		}
		mapView.showInfoWindow(window);
	}

	void loaded() {
		if (loadedListener != null) {
			loadedListener.onMapLoaded();
		}
	}
}
