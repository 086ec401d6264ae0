/*
 * Adapts WebViewManger to an IWebViewCallback host. setCallback stores the host and installs an
 * IWebViewJsInterfaceCallback that forwards each method to the host method of the same name.
 * getUserId is the exception and is answered by getUserId_2. initWebView runs the parent's setup
 * first and then lets the host add its own JavaScript interfaces. setCallback needs to come before
 * initWebView, because when no host is stored the extra interfaces are skipped.
 */
package com.jh.paymentcomponent.webcomonent.manager;

import android.content.Context;
import android.webkit.WebView;

import com.jh.paymentcomponent.webpay.IWebViewJsInterfaceCallback;
import com.jh.paymentcomponent.webpay.WebViewManger;

/**
 * WebViewManger 换成 IWebViewCallback 宿主：设置、js 接口与页面事件都由 WebViewManger 完成，
 * 这里只把回调转给宿主（getUserId 由宿主的 getUserId_2 答），并在初始化后让宿主追加自己的 js 接口
 */
public class WebViewManager extends WebViewManger {
	/**
	 * Kept so initWebView can reach the host directly; the forwarding callback captures the same
	 * object through the final parameter.
	 */
	private IWebViewCallback host;

	/**
	 * @param context 未使用，可为 null
	 */
	public WebViewManager(Context context) {
	}

	public void setCallback(final IWebViewCallback host) {
		this.host = host;
		setCallback(new IWebViewJsInterfaceCallback() {
			@Override
			public void addJavascriptInterfaceExt(WebView webView) {
				host.addJavascriptInterfaceExt(webView);
			}

			@Override
			public String getUserId_2() {
				return host.getUserId_2();
			}

			@Override
			public void GoldInfo(String data) {
				host.GoldInfo(data);
			}

			@Override
			public void shareGame() {
				host.shareGame();
			}

			@Override
			public void getGold(String data) {
				host.getGold(data);
			}

			@Override
			public void share(String lotteryName, String lotteryUrl) {
				host.share(lotteryName, lotteryUrl);
			}

			@Override
			public void showGoldWithCount(String goldCount) {
				host.showGoldWithCount(goldCount);
			}

			@Override
			public void startContact(String id, String name) {
				host.startContact(id, name);
			}

			@Override
			public void notifyJoin(String lotteryId) {
				host.notifyJoin(lotteryId);
			}

			@Override
			public boolean queryNetStatus() {
				return host.queryNetStatus();
			}

			// The host has no getUserId of its own, so both user id methods are answered by
			// getUserId_2 and always agree.
			@Override
			public String getUserId() {
				return host.getUserId_2();
			}

			@Override
			public void goldPay(String objectJson) {
				host.goldPay(objectJson);
			}

			@Override
			public void storeAlipay(String objectJson) {
				host.storeAlipay(objectJson);
			}

			@Override
			public void gotoRecharge(String notifyUrl) {
				host.gotoRecharge(notifyUrl);
			}

			@Override
			public void cashPay(String orderId, String appId) {
				host.cashPay(orderId, appId);
			}

			@Override
			public void loadApp(String appId) {
				host.loadApp(appId);
			}

			@Override
			public void update() {
				host.update();
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				host.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return host.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				host.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				host.onPageFinished(view, url);
			}
		});
	}

	@Override
	public void initWebView(WebView webView) {
		// The host's interfaces are added only after the parent's setup on the same WebView; with
		// no host set yet, nothing extra is added.
		super.initWebView(webView);
		if (host != null) {
			host.addJavascriptInterfaceExt(webView);
		}
	}
}
