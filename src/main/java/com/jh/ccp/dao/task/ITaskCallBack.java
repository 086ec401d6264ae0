/*
 * Every method is an empty hook, so a subclass overrides only the outcomes it handles.
 */
package com.jh.ccp.dao.task;

/**
 * 任务的回调，子类只覆盖需要的方法。不提供fail(String)，字符串的失败信息走fail(Object)。
 */
public abstract class ITaskCallBack {

	public void success() {
	}

	public void success(Object obj) {
	}

	public void fail() {
	}

	public void fail(Object obj) {
	}
}
