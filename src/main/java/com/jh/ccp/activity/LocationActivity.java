/*
 * Lets the user pick their current position on an AMap 2D map and return it to the caller. When
 * the map reports it has loaded, network location updates are requested, and the first fix is
 * taken as the answer. That fix stops the updates, fills a LocationDTO with its coordinates and
 * address description, draws a marker with an address info window and enables the send menu
 * button. Tapping send puts that LocationDTO in the result intent under "result" and closes. The
 * location manager is destroyed on pause and made again on resume, and each lifecycle call is
 * passed on to the MapView.
 */
package com.jh.ccp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.R;
import com.jh.ccp.bean.LocationDTO;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocationActivity extends BaseActivity implements View.OnClickListener,AMap.InfoWindowAdapter, AMap.OnMapLoadedListener , AMap.OnMapScreenShotListener{

	private AMap aMap;
	private TextView mSend;
	private MapView mMapView;
	/**
	 * Filled by the first location fix and handed back on send; it stays a blank DTO until then.
	 */
	private LocationDTO info;
	/**
	 * Last info window view inflated by getInfoView; getMapScreenShot hides it before capturing.
	 */
	private View mOverlay;
	private LocationManagerProxy aMapLocManager;
	/**
	 * Set once onMapLoaded has run; onResume needs it to know whether the location request may be
	 * repeated.
	 */
	private boolean mMapLoaded;
	private CCPLocationListener locationListener = new CCPLocationListener();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, since window features cannot be
		// requested once content is set; it lets initView show the action bar spinner until a fix
		// arrives.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);  
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_location_view);
		ActivityManager.addActivity(this);
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		
		mActionBar.setTitle(getString(R.string.str_location));
		setSupportProgressBarIndeterminateVisibility(true);
		
		mMapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before getMap is used below.
		mMapView.onCreate(savedInstanceState);
		info = new LocationDTO();
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// aMap is null on a fresh instance, so the info window adapter and load listener are
		// registered once here.
		if (aMap == null) {
			aMap = mMapView.getMap();
			aMap.setInfoWindowAdapter(this);
			aMap.setOnMapLoadedListener(this);
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_publish_notice, menu);
		LinearLayout ll = (LinearLayout) menu.findItem(  
				R.id.menu_publish_notice).getActionView();  
		mSend = (TextView) ll.findViewById(R.id.menu_btn_send);
		mSend.setText(getString(R.string.str_send));
		mSend.setOnClickListener(this);
		// Stays disabled until the listener gets a fix, so send cannot return a position before
		// one exists; onResume also reads a disabled button as no fix yet.
		mSend.setEnabled(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Both info window callbacks return the same custom view, built from the marker's snippet.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return getInfoView(marker);
	}

	@Override
	public View getInfoWindow(Marker marker) {

		return getInfoView(marker);
	}

	/**
	 * 自定义infowinfow窗口
	 */
	public View getInfoView(Marker marker) {
		//构建infowindow要显示内容的view
		mOverlay = getLayoutInflater().inflate(R.layout.overlay_location, null);
		// The snippet is the address the listener copied from the fix, so the window shows that
		// text.
		String address = marker.getSnippet();
		TextView addressView = (TextView)mOverlay.findViewById(R.id.tv_address);
		addressView.setText(address);

		return mOverlay;
	}

	@Override
	public void onMapLoaded() {
		// The flag is recorded first so onResume can repeat the request later. The request asks
		// the network provider with a 1000 ms interval and a 10 m distance, but the listener keeps
		// only the first fix.
		mMapLoaded = true;
		// 进行定位后自动加载到地图位置上
		aMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork,1000, 10, locationListener);
	}

	@Override
	public void onClick(View v) {
		// Only the send button has this activity as its click listener, so this runs only after a
		// fix has enabled it.
		Intent data = new Intent();
		data.putExtra("result", info);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 方法必须重写 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onPause destroys the manager: it is made again, and asked again for a fix when the map
		// has loaded and none has come yet (before that, onMapLoaded asks).
		if (aMapLocManager == null) {
			aMapLocManager = LocationManagerProxy.getInstance(this);
			if (mMapLoaded && !mSend.isEnabled()) {
				onMapLoaded();
			}
		}
		mMapView.onResume();
	}

	/**
	 * 方法必须重写 
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping in onPause destroys the manager and sets it to null; onResume creates it again.
		stopLocation();
		mMapView.onPause();
	}

	/**
	 * 方法必须重写 
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		mMapView.onDestroy();
	}

	private void stopLocation(){
		// The null check lets onPause and onDestroy both call this without destroying the manager
		// twice.
		if (aMapLocManager != null) {
			aMapLocManager.destroy();		
		}
		aMapLocManager = null;
	}

	/** 对地图进行截屏 */
	public void getMapScreenShot(View v) {
		// Hiding the info window keeps it out of the image; the capture arrives later through
		// onMapScreenShot.
		if (mOverlay != null) 
			mOverlay.setVisibility(View.GONE);
		aMap.invalidate();// 刷新地图
		aMap.getMapScreenShot(this);// 进行截屏
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {

		try {
			// Writes to a fixed name in the external storage root, so each capture replaces the
			// previous one.
			FileOutputStream fos = new FileOutputStream(
					Environment.getExternalStorageDirectory() + "/MapScreenShot.png");
			// The quality value 100 has no effect on PNG, which is lossless. The result in saved reports
			// only whether compression succeeded.
			boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			try {
				// Flush and close are tried separately, so a failed flush still lets close run;
				// failures are only printed.
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (saved) showToast("成功");
			else  showToast("失败");
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, no toast is shown and the failure is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Only the AMapLocation overload acts; the plain Location and provider status callbacks are
	 * left empty.
	 */
	class CCPLocationListener implements AMapLocationListener {
        @Override  
        public void onLocationChanged(Location location) {}  
  
        @Override  
        public void onStatusChanged(String provider, int status, Bundle extras) { }  
  
        @Override  
        public void onProviderEnabled(String provider) { }  
  
        @Override  
        public void onProviderDisabled(String provider) { }

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Unsubscribing first makes this a one-shot handler, so later fixes add no further
			// markers.
			aMapLocManager.removeUpdates(locationListener);
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			info.setLatitude(latitude);
			info.setLongitude(longitude);
			
			Bundle bundle = location.getExtras();
			// Without extras, the address is left as it was, and the marker snippet uses that
			// value.
			if (bundle != null) {
				String desc = bundle.getString("desc");
				info.setAddress(desc);
			}
			LatLng latlng = new LatLng(latitude, longitude);
			MarkerOptions options = new MarkerOptions().position(latlng).snippet(info.getAddress());
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_overlay));
			options.draggable(true);
			Marker marker = aMap.addMarker(options);
			// Showing the window goes through the InfoWindowAdapter, so getInfoView inflates the
			// overlay here.
			marker.showInfoWindow();
			// Centres the camera on the fix at zoom 20 without animating.
			CameraPosition cameraPosition = new CameraPosition.Builder().target(latlng).zoom(20).build(); 
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));  
			// Stopping the spinner and enabling send mark the fix as received, which onResume
			// checks through mSend.isEnabled.
			setSupportProgressBarIndeterminateVisibility(false);
			mSend.setEnabled(true);
		}  
       
	}

	
	
}
