package com.jh.paymentcomponent.webcomonent.manager;

import android.webkit.WebView;

/**
 * WebViewManager 的宿主：网页 js 接口与页面加载事件的回调（js 接口方法在 WebView 的 js 线程上调用）。
 * 登录用户id由 getUserId_2 提供（Activity 已有 int getUserId()；WebViewManger 的
 * IWebViewJsInterfaceCallback 另加 getUserId），并可追加自己的 js 接口
 */
public interface IWebViewCallback {

	/** 宿主追加的 js 接口 */
	void addJavascriptInterfaceExt(WebView webView);

	/** 登录用户id；未登录时返回空串并打开登录页 */
	String getUserId_2();

	/** 金币能量值 */
	void GoldInfo(String data);

	/** 分享游戏 */
	void shareGame();

	/** 获得金币提示 */
	void getGold(String data);

	/** 分享抽奖 */
	void share(String lotteryName, String lotteryUrl);

	/** 显示获得的金币数 */
	void showGoldWithCount(String goldCount);

	/** 联系商家 */
	void startContact(String id, String name);

	/** 已参加抽奖 */
	void notifyJoin(String lotteryId);

	/** 网络是否可用 */
	boolean queryNetStatus();

	/** 金币支付 */
	void goldPay(String objectJson);

	/** 支付宝支付 */
	void storeAlipay(String objectJson);

	/** 充值 */
	void gotoRecharge(String notifyUrl);

	/** 货到付款 */
	void cashPay(String orderId, String appId);

	/** 下载应用 */
	void loadApp(String appId);

	/** 更新本应用 */
	void update();

	void onProgressChanged(WebView view, int newProgress);

	boolean shouldOverrideUrlLoading(WebView view, String url);

	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	void onPageFinished(WebView view, String url);
}
