package com.jh.ccp.view;

/**
 * RefreshListView的刷新监听：下拉刷新和滑到底部加载更多
 */
public interface OnRefreshListener {

	/**
	 * 下拉刷新
	 */
	void onDownPullRefresh();

	/**
	 * 加载更多
	 */
	void onLoadMoring();
}
