/*
 * Stand-in for the maker's framework callback resultCallBack: the answer of a sign-up task,
 * delivered on the UI thread.
 */
package com.jh.common.regisiter.callback;

public interface resultCallBack<T> {

	void success(T result);

	void failed(String errMsg, String statusCode);

	void failed(String errMsg);
}
