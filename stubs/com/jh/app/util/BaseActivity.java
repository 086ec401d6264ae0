/*
 * Stand-in for the maker's framework class BaseActivity: the root activity of the app. It runs
 * tasks through ConcurrenceExcutor and bridges the platform action bar and options menu to the
 * ActionBarSherlock types the screens use.
 */
package com.jh.app.util;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.MenuItemWrapper;
import com.actionbarsherlock.internal.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class BaseActivity extends Activity {

	private ActionBar supportActionBar;
	private MenuInflater supportMenuInflater;

	/**
	 * 执行任务
	 */
	public void excuteTask(BaseTask task) {
		task.setTaskContext(this);
		ConcurrenceExcutor.getInstance().appendTask(task);
	}

	/**
	 * 执行任务，同类任务正在排队或执行时不再添加
	 */
	public void executeExclude(BaseTask task) {
		if (!ConcurrenceExcutor.getInstance().hasTaskOf(task.getClass())) {
			excuteTask(task);
		}
	}

	public ActionBar getSupportActionBar() {
		if (supportActionBar == null) {
			supportActionBar = new ActionBar(this);
		}
		return supportActionBar;
	}

	public MenuInflater getSupportMenuInflater() {
		if (supportMenuInflater == null) {
			supportMenuInflater = new MenuInflater(this);
		}
		return supportMenuInflater;
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return onCreateOptionsMenu(new MenuWrapper(menu));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return onOptionsItemSelected(new MenuItemWrapper(item));
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public void requestWindowFeature(long featureId) {
		requestWindowFeature((int) featureId);
	}

	@SuppressWarnings("deprecation")
	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		setProgressBarIndeterminateVisibility(visible);
	}
}
