/*
 * Stand-in for the maker's framework class ConcurrenceExcutor: a task deque served by a small pool
 * of worker threads. appendTask queues at the back, addTaskFirst at the front. Each task gets
 * prepareTask on the UI thread, doTask on a worker, then success or fail posted to the main Looper;
 * cancelled tasks are skipped.
 */
package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import com.jh.exception.JHException;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

public class ConcurrenceExcutor {

	private static final int WORKERS = 3;
	private static ConcurrenceExcutor instance;

	private final LinkedBlockingDeque<BaseTask> deque = new LinkedBlockingDeque<BaseTask>();
	/** Tasks queued or running whose result has not been delivered yet. */
	private final Set<BaseTask> active = new HashSet<BaseTask>();

	public static synchronized ConcurrenceExcutor getInstance() {
		if (instance == null) {
			instance = new ConcurrenceExcutor();
		}
		return instance;
	}

	private ConcurrenceExcutor() {
		for (int i = 0; i < WORKERS; i++) {
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					work();
				}
			}, "ConcurrenceExcutor-" + i);
			worker.setDaemon(true);
			worker.start();
		}
	}

	/**
	 * 添加到队尾
	 */
	public void appendTask(BaseTask task) {
		enqueue(task, false);
	}

	/**
	 * 添加到队首
	 */
	public void addTaskFirst(BaseTask task) {
		enqueue(task, true);
	}

	/** Whether a task of this class is queued or running (BaseActivity.executeExclude). */
	boolean hasTaskOf(Class<?> type) {
		synchronized (active) {
			for (BaseTask task : active) {
				if (task.getClass() == type && !task.isCanceled()) {
					return true;
				}
			}
		}
		return false;
	}

	private void enqueue(final BaseTask task, final boolean first) {
		synchronized (active) {
			active.add(task);
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (task.isCanceled()) {
					finished(task);
					return;
				}
				task.prepareTask();
				if (first) {
					deque.addFirst(task);
				} else {
					deque.addLast(task);
				}
			}
		});
	}

	private void work() {
		while (true) {
			final BaseTask task;
			try {
				task = deque.takeFirst();
			} catch (InterruptedException e) {
				return;
			}
			if (task.isCanceled()) {
				finished(task);
				continue;
			}
			String error = null;
			JHException jhError = null;
			try {
				task.doTask();
			} catch (JHException e) {
				jhError = e;
			} catch (RuntimeException e) {
				e.printStackTrace();
				error = "RuntimeException: " + e;
			}
			final JHException jhException = jhError;
			final String errorMessage = error;
			runOnMain(new Runnable() {
				@Override
				public void run() {
					finished(task);
					if (task.isCanceled()) {
						return;
					}
					if (jhException != null) {
						task.fail(jhException);
					} else if (errorMessage != null) {
						task.fail(errorMessage);
					} else {
						task.success();
					}
				}
			});
		}
	}

	private void finished(BaseTask task) {
		synchronized (active) {
			active.remove(task);
		}
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
