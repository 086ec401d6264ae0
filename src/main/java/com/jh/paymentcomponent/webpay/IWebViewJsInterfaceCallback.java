package com.jh.paymentcomponent.webpay;

import com.jh.paymentcomponent.webcomonent.manager.IWebViewCallback;

/**
 * WebViewManger 的宿主：IWebViewCallback 的网页 js 接口与页面加载事件的回调，登录用户id由 getUserId 提供。
 * js 接口方法在 WebView 的 js 线程上调用
 */
public interface IWebViewJsInterfaceCallback extends IWebViewCallback {
	/** 登录用户id，未登录时为空 */
	String getUserId();
}
