/*
 * Base screen for the app. onCreate enables the action bar up button and registers the activity in
 * ActivityManager, and onDestroy removes it. A static count of started screens tells when the
 * whole app goes to the background, which marks an existing gesture lock as locked; onResume then
 * opens LockScreenActivity while locked. While resumed it also listens to the accelerometer to
 * save a screenshot on a shake, and it offers a shared loading dialog and a name helper.
 */
package com.jh.ccp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.FileUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内界面的基类：ActionBar、上下文、加载框，注册到ActivityManager，
 * 应用回到前台时检查手势锁
 */
public class BaseActivity extends BaseCollectActivity {

	protected ActionBar mActionBar;
	protected Context mContext = this;
	// 加载框
	private ProgressDialog mLoadingDialog;
	// 处于前台（已start未stop）的界面个数，为0时应用在后台
	private static int mStartedCount = 0;
	// 上次摇一摇截屏的时间
	private long mLastShot;
	// 摇一摇截屏（设置中开启时）：当前界面存到截屏目录，聊天中可发送
	private SensorEventListener mShakeListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] v = event.values;
			String ownerid = OrgUserInfoDTO.getInstance().getUserId();
			View screen = getWindow().getDecorView();
			// Shake test: the acceleration magnitude, gravity included, must exceed twice earth
			// gravity (about 19.6 m/s², while a still phone reads about 9.8). It also needs a
			// logged-in user with crop mode on, at least 2000 ms since the last shot, and a
			// laid-out decor view, since createBitmap rejects a zero width.
			if (Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) > 2 * SensorManager.GRAVITY_EARTH
					&& !TextUtils.isEmpty(ownerid) && StoreUtils.getInstance().getCropMode(mContext, ownerid)
					&& System.currentTimeMillis() - mLastShot > 2000 && screen.getWidth() > 0) {
				mLastShot = System.currentTimeMillis();
				Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
				screen.draw(new Canvas(bitmap));
				CCPApplication.getInstance().setCCPShotUrl(
						FileUtils.saveToSDCard(Constants.STORAGE_SCREENSHOT_IMG, bitmap, "Screenshot_" + mLastShot));
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		ActivityManager.addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Incremented in onStart and decremented in onStop; a new screen starts before the old one
		// stops, so the shared count only reaches 0 when no app screen is visible.
		mStartedCount++;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置了手势锁且处于锁定状态，进入锁屏界面
		String ownerid = OrgUserInfoDTO.getInstance().getUserId();
		if (!TextUtils.isEmpty(ownerid)
				&& !TextUtils.isEmpty(StoreUtils.getInstance().getDeviceLock(this, ownerid))
				&& StoreUtils.getInstance().getLockState(this, ownerid)) {
			startActivity(new Intent(this, LockScreenActivity.class));
		}
		SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Registered in onResume and unregistered in onPause, so the sensor only runs while this
		// screen is in front.
		sensors.registerListener(mShakeListener, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mShakeListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mStartedCount--;
		// 应用进入后台，有手势锁时置为锁定状态
		String ownerid = OrgUserInfoDTO.getInstance().getUserId();
		// The count is static and shared by all subclasses, so this fires only when the last
		// visible app screen stops.
		if (mStartedCount <= 0 && !TextUtils.isEmpty(ownerid)
				&& !TextUtils.isEmpty(StoreUtils.getInstance().getDeviceLock(this, ownerid))) {
			StoreUtils.getInstance().setLockState(this, ownerid, true);
		}
	}

	@Override
	protected void onDestroy() {
		// onDestroy runs on the UI thread, so runOnUiThread executes the dismiss at once, before
		// the window is torn down.
		hideLoading();
		ActivityManager.removeActivity(this);
		super.onDestroy();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * 显示加载框
	 */
	public void showLoading(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLoadingDialog == null) {
					mLoadingDialog = new ProgressDialog(mContext);
					mLoadingDialog.setCanceledOnTouchOutside(false);
				}
				mLoadingDialog.setMessage(message);
				if (!isFinishing()) {
					mLoadingDialog.show();
				}
			}
		});
	}

	/**
	 * 隐藏加载框，可在任意线程调用
	 */
	public void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 由用户id（或id的json数组）得到名字，逗号分隔，当前用户为“你”
	 */
	public String createUserName(String idOrJsonIds) {
		List<String> ids;
		// A value starting with '[' after trimming is parsed as a JSON array of ids; anything
		// else, null included, becomes a one-element list.
		if (idOrJsonIds != null && idOrJsonIds.trim().startsWith("[")) {
			ids = StringUtils.json2List(idOrJsonIds);
		} else {
			ids = new ArrayList<String>();
			ids.add(idOrJsonIds);
		}
		String myId = OrgUserInfoDTO.getInstance().getUserId();
		String userName = "";
		List<UserInfoDTO> infos = UserInfoDao.getInstance(mContext).getUserInfosByIds(ids);
		// Names follow the order of the DAO result, and ids it returns nothing for produce no
		// name; e.g. ids [me, u2] with u2 named Li give 你,Li, and an empty result gives "".
		for (int i = 0; i < infos.size(); i++) {
			UserInfoDTO info = infos.get(i);
			String name = info.getUserId().equals(myId) ? "你" : info.getName();
			userName += (i == 0 ? "" : ",") + name;
		}
		return userName;
	}
}
