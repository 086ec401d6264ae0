/*
 * Static registry of live activities shared by all callers and guarded by the class lock, since
 * every method but getHomePagerActivity is synchronized and that one only calls getActivity. exit
 * and exitPre finish activities and drop them from the list; getActivity searches from the newest
 * entry.
 */
package com.jh.ccp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jh.ccp.activity.HomePagerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面管理：记录当前存活的activity（BaseActivity创建时加入，销毁时移除）
 */
public class ActivityManager {

	private static final List<Activity> mActivities = new ArrayList<Activity>();

	/**
	 * 加入界面，重复加入无影响
	 */
	public static synchronized void addActivity(Activity activity) {
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	/**
	 * 移除界面
	 */
	public static synchronized void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * 关闭所有界面（可在后台线程调用，关闭在UI线程进行）
	 */
	public static synchronized void exit() {
		// Snapshot, then clear under the lock, so the finishing loop, which may run later on the
		// main thread, never iterates the shared list while other callers change it.
		final List<Activity> activities = new ArrayList<Activity>(mActivities);
		mActivities.clear();
		Runnable finishAll = new Runnable() {
			@Override
			public void run() {
				for (Activity activity : activities) {
					activity.finish();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			finishAll.run();
		} else {
			new Handler(Looper.getMainLooper()).post(finishAll);
		}
	}

	/**
	 * 关闭同类的之前的界面（只保留当前这个）
	 */
	public static synchronized void exitPre(Activity current) {
		// Iterates a copy because the loop removes from mActivities.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (activity != current && activity.getClass() == current.getClass()) {
				activity.finish();
				mActivities.remove(activity);
			}
		}
	}

	/**
	 * 按类名查找界面，没有返回null
	 */
	public static synchronized Activity getActivity(String className) {
		// Searching backwards returns the most recently added match; activities already finishing
		// are skipped.
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			Activity activity = mActivities.get(i);
			if (activity.getClass().getName().equals(className) && !activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 主界面，没有返回null
	 */
	public static HomePagerActivity getHomePagerActivity() {
		return (HomePagerActivity) getActivity(HomePagerActivity.class.getName());
	}
}
