/*
 * Prepares a WebView to host H5 pages and bridges page scripts to native code. initWebView applies
 * the settings, enables JavaScript, registers the bridge objects under fixed script names and
 * installs a chrome client and a view client. Every bridge method and client hook reads the single
 * callback field at the moment it runs and forwards to it. The callback can therefore be set
 * before or after initWebView. With no callback, void calls do nothing, and queries return false
 * or an empty string.
 */
package com.jh.paymentcomponent.webpay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmedor.gold.R;

/**
 * WebView管理类
 */
public class WebViewManger {
	/**
	 * 注册与h5交互接口
	 */
	private IWebViewJsInterfaceCallback callback;

	
	public IWebViewJsInterfaceCallback getCallback() {
		return callback;
	}

	/**
	 * Takes effect at once for every bridge object and client already installed, since none of
	 * them keeps its own copy; passing null turns all forwarding off.
	 */
	public void setCallback(IWebViewJsInterfaceCallback callback) {
		this.callback = callback;
	}

	/**初始化WebView
	 * @param mWebView
	 */
	@SuppressLint("NewApi")
	public void initWebView(WebView mWebView) {
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// Passing true also deletes the disk cache files, so each initialised page loads its
		// resources fresh.
		mWebView.clearCache(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLoadWithOverviewMode(true);   //使页面缩小至ScreenSize
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Page scripts can only reach the objects registered in addJsInterface while JavaScript is
        // enabled.
        webSettings.setJavaScriptEnabled(true);//很关键，让webview支持js
		addJsInterface(mWebView);
	}
	
	/**
	 * 清除webView缓存
	 */
	public void deleteCacheFile(Context context) {
		// Deletes these two databases by fixed file name from the app's database directory; a
		// missing file just makes deleteDatabase return false.
		context.deleteDatabase("WebView.db");
		context.deleteDatabase("WebViewCache.db");
	}
	
	/**
	 * Creates the CookieSyncManager singleton for this context and starts syncing, which is all
	 * this method does.
	 */
	public void removeSessionCookie(Context context) {
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
	}
	
	/**
	 * 为webView添加与JavaScript交互接口
	 * @param mWebView
	 */
	private void addJsInterface(WebView mWebView) {
		//register javascript shareJS interface
		mWebView.addJavascriptInterface(new ShareJSInterface(), "shareJS");

		//register javascript GoldJS interface
		mWebView.addJavascriptInterface(new GoldJSInterface(), "GoldJS");
		
		//register javascript GoldMess interface toast弹出
		mWebView.addJavascriptInterface(new GoldAddToastJSInterface(), "GoldMess");
		
		//register javascript getUserId
		mWebView.addJavascriptInterface(new GetUserIdInterface(), "userLogin");

		//register javascript 新接口 给webView提供lotteryShare接口
		mWebView.addJavascriptInterface(new LotteryShareInterface(), "lotteryShare");
		//register javascript 新接口 给webView提供goldShow接口
				mWebView.addJavascriptInterface(new GoldShowInterface(), "goldShow");
		//register javascript 新接口 给webView提供gotoContact接口
				mWebView.addJavascriptInterface(new GotoContactInterface(), "gotoContact");
		//register javascript 新接口 给webView提供notifyJoin接口
				mWebView.addJavascriptInterface(new JoinLotteryInterface(), "joinNitice");
		//register javascript 新接口 给webView提供deviceNetStatus接口
		mWebView.addJavascriptInterface(new DeviceNetStatusInterface(), "deviceNetStatus");
		//register javascript goldPay接口 付钱接口
		mWebView.addJavascriptInterface(new GoldPayInterface(), "GoldPay");
		//register javascript 新接口 给webView提供Alipay接口 支付宝支付接口
		mWebView.addJavascriptInterface(new AliPayInterface(), "Alipay");
		//register javascript 新接口 给webView提供recharge接口 充值接口
		mWebView.addJavascriptInterface(new RechargeInterface(), "recharge");
		//register javascript 新接口 给webView提供CashPay接口
		mWebView.addJavascriptInterface(new CashPayInterface(), "CashPay");
		//register javascript 新接口 给webView提供LoadApp接口
		mWebView.addJavascriptInterface(new LoadAppInterface(), "LoadApp");
		//register javascript 新接口 给webView提供UpdateApp接口
		mWebView.addJavascriptInterface(new UpdateAppInterface(), "UpdateApp");
		
		// Clients are installed after the bridges; each call replaces whatever chrome or view
		// client the WebView already had.
		setWebChromeClient(mWebView);
		setWebViewClient(mWebView);
	}

	/**
	 * 设置WebChromeClient，回调页面加载进度
	 * @param mWebView
	 */
	private void setWebChromeClient(WebView mWebView) {
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view,
										  int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (callback != null) {
					// newProgress runs from 0 to 100 and is passed through unchanged.
					callback.onProgressChanged(view, newProgress);
				}
			}
		});
	}
	
	/**
	 * 设置WebViewClient，将页面加载事件回调给callback
	 * @param mWebView
	 */
	private void setWebViewClient(WebView mWebView) {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				// Only logs each resource URL to standard error; nothing is forwarded to the
				// callback.
				System.err.println("加载资源onLoadResource:"+url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				// With no callback this returns true, so the WebView itself loads nothing and
				// navigation stays blocked until a callback is set; otherwise the callback's
				// answer decides.
				return callback != null ? callback.shouldOverrideUrlLoading(view, url) : true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (callback != null) {
					callback.onPageFinished(view, url);
				}
			}

			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (callback != null) {
					// Uses the older error hook with an integer code and a URL string; the values
					// are forwarded unchanged.
					callback.onReceivedError(view, errorCode, description, failingUrl);
				}
			}
			// The dialog cannot be cancelled, so it closes only through a button, and each button
			// sends one of the two messages the WebView gives for this choice.
			@Override
			public void onFormResubmission(WebView view, final Message dontResend,final Message resend) {
				// 表单（可能是一次支付）只在用户确认后重新提交，否则如默认处理一样不重发
				new AlertDialog.Builder(view.getContext()).setMessage(R.string.gold_form_resend).setCancelable(false)
						.setPositiveButton(R.string.gold_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Sending resend makes the WebView post the form data again.
								resend.sendToTarget();
							}
						}).setNegativeButton(R.string.gold_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Sending dontResend leaves the form unsent, as the default
								// handling would.
								dontResend.sendToTarget();
							}
						}).show();
			}
		});
	}
	
	/**
	 * 注册js 分享接口
	 */
	public class ShareJSInterface {
		/**
		 * Methods need the JavascriptInterface annotation to be visible to page scripts; they are
		 * called on a WebView background thread, not the UI thread.
		 */
		@JavascriptInterface
		public void shareGame() {
			if (callback != null) {
				callback.shareGame();
			}
		}
	}
	
	/**
	 * 注册js 金币能量值接口
	 */
	public class GoldJSInterface {
		@JavascriptInterface
		public void GoldInfo(String data) {
			if (callback != null) {
				callback.GoldInfo(data);
			}
		}
	}
	
	/**
	 * 注册js 金币toast 接口
	 */
	public class GoldAddToastJSInterface {
		@JavascriptInterface
		public void getGold(String data) {
			if (callback != null) {
				callback.getGold(data);
			}
		}
	}
	
	/**
	 * 注册js 添加获得分享接口for Htm5
	 */
	public class LotteryShareInterface {
		@JavascriptInterface
		public void share(String lotteryName,String lotteryUrl) {
			if (callback != null) {
				callback.share(lotteryName,lotteryUrl);
			}
		}
	}
	
	/**
	 * 注册js 获得金币showGold数值接口
	 */
	public class GoldShowInterface {
		@JavascriptInterface
		public void showGoldWithCount(String goldCount) {
			if (callback != null) {
				callback.showGoldWithCount(goldCount);
			}
		}
	}
	
	/**
	 * 注册js 抽奖联系商家JS接口
	 */
	public class GotoContactInterface {
		@JavascriptInterface
		public void startContact(String id,String name) {
			if (callback != null) {
				callback.startContact(id, name);
			}
		}
	}
	/**
	 * 设备网络状态
	 */
	public class DeviceNetStatusInterface {
		@JavascriptInterface
		public boolean queryNetStatus() {
			// Without a callback the page is told there is no network.
			if (callback != null) {
			  return  callback.queryNetStatus();
			}
			return false;
		}
	}
	
	/**
	 * 加入抽奖后通知js接口
	 */
	public class JoinLotteryInterface {
		@JavascriptInterface
		public void notifyJoin(String lotteryId) {
			if (callback != null) {
				callback.notifyJoin(lotteryId);
			}
		}
	}
	
	/**
	 * 为H5页面提供GoldApp登录的UserId 
	 */
	public class GetUserIdInterface {
		@JavascriptInterface
		public String getUserId() {
			if (callback != null) {
				return callback.getUserId();
			}
			// Without a callback the page receives an empty id rather than null.
			return "";
		}
	}
	
	/**
	 * 为H5提供发起支付的金币支付接口 
	 */
	public class GoldPayInterface {
		
		@JavascriptInterface
		public void goldPay(String objectJson) {
			if (callback != null) {
				callback.goldPay(objectJson);
			}
			
		}
	}
	
	/**
	 * 为H5提供发起支付的支付宝支付接口
	 */
	public class AliPayInterface {
		
		@JavascriptInterface
		public void storeAlipay(String objectJson) {
			if (callback != null) {
				callback.storeAlipay(objectJson);
			}
			
		}
	}
	
	/**
	 * 充值
	 */
	public class RechargeInterface {
		
		@JavascriptInterface
		public void gotoRecharge(String notifyUrl) {
			if (callback != null) {
				callback.gotoRecharge(notifyUrl);
			}
			
		}
	}
	
	/**
	 * 为H5提供发起支付的现金支付接口
	 * */
	public class CashPayInterface {
		@JavascriptInterface
		public void cashPay(String orderId,String appId) {
			if (callback != null) {
				callback.cashPay(orderId,appId);
			}
		}
	}
	
	/**
	 * 为H5提供加载app 通过appId接口
	 * */
	public class LoadAppInterface {
		@JavascriptInterface
		public void loadApp(String appId) {
			if (callback != null) {
				callback.loadApp(appId);
			}
		}
	}
	
	/**
	 * 为H5提供更新app接口
	 * */
	public class UpdateAppInterface {
		@JavascriptInterface
		public void update() {
			if (callback != null) {
				callback.update();
			}
		}
	}

}
