/*
 * Stand-in for the maker's framework class BaseTask: one unit of work for ConcurrenceExcutor.
 * prepareTask runs on the UI thread, doTask on a worker thread, then success or fail on the UI
 * thread; a cancelled task gets neither.
 */
package com.jh.app.util;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;

public abstract class BaseTask {

	private volatile boolean canceled;
	private Context taskContext;

	public BaseTask() {
	}

	/**
	 * 后台线程执行
	 */
	public abstract void doTask() throws JHException;

	/**
	 * UI线程执行，在doTask之前
	 */
	public void prepareTask(Void... params) {
	}

	/**
	 * UI线程执行，doTask正常结束后
	 */
	public void success() {
	}

	/**
	 * UI线程执行，doTask失败后
	 */
	public void fail(String errorMessage) {
	}

	public void fail(JHException e) {
		fail(e.getMessage());
	}

	/**
	 * 取消任务：未执行的不再执行，已执行的不再回调
	 */
	public void cancelTask() {
		canceled = true;
	}

	/**
	 * The context of the activity that queued the task, else the application context.
	 */
	public Context getContext() {
		return taskContext != null ? taskContext : AppSystem.getInstance().getContext();
	}

	boolean isCanceled() {
		return canceled;
	}

	void setTaskContext(Context context) {
		this.taskContext = context;
	}
}
