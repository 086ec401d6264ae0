/*
 * Shows a configured web page in a WebView and lets pages from the app's own host call native
 * features through JavaScript bridges: Alipay, gold and cash payment, the login user id, recharge,
 * and downloading another app or this one. The static starters store the URL, title and store app
 * id in WebSpUtil and launch the activity, which reads the URL back from WebSpUtil when it sets up
 * the WebView. The payment and download bridges each guard their flow with a boolean flag, so
 * repeated calls are ignored until a callback, the result handler or the download-complete
 * receiver clears it. Alipay and cash payments end by launching LoadStoreAppActivity with paycode,
 * outTradeId and payType extras, while gold payment hands off to the password and payment-info
 * screens.
 */
package com.jh.advertisement.web;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.jh.advertisement.bean.AdsSubmitRequestDTO;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.view.R;
import com.jh.advertisement.web.LoadAppTask.ILoadFail;
import com.jh.paymentcomponent.web.ali.AlipayDTO;
import com.jh.paymentcomponent.web.ali.AlipaySDTO;
import com.jh.paymentcomponent.web.ali.GetAlipayInfoTask;
import com.jh.paymentcomponent.web.ali.GetStoreInfoTask;
import com.jh.paymentcomponent.web.ali.NotifyOrderStatusTask;
import com.jh.paymentcomponent.web.ali.Rsa;
import com.jh.paymentcomponent.web.ali.StoreOwnerInfo;
import com.jh.paymentcomponent.web.ali.UrlResolution;
import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.AppDownLoader;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.net.NetworkUtils;
import com.jh.paymentcomponent.PaymentInfoActivity;
import com.jh.paymentcomponent.SetPayPwdActivity;
import com.jh.paymentcomponent.manager.IHasPwdCallBack;
import com.jh.paymentcomponent.model.PayeeData;
import com.jh.paymentcomponent.task.HasPwdTask;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.RechargeActivityNew;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("JavascriptInterface") 
public class CustomHtmlUrlActivity extends BaseCollectActivity {

	/**
	 * Message code for every Alipay result, successful or not; aliToLoadStoreApp decides success
	 * from the result string itself.
	 */
	private static final int PAY_ALI_SUCCESS = 1001;
	/**
	 * Keys of the map that pay's worker thread puts in msg.obj and the handler reads back: the
	 * order DTO and the raw result string.
	 */
	private static final String aliData = "alipayData";
	private static final String resultType = "alipayResult";
	/**
	 * Class name passed to the gold payment flow as the screen to show once that payment ends.
	 */
	private static final String reClassName = "com.jh.news.v4.table.LoadStoreAppActivity";
	// 推广页
	private static final String adTitle = "推广";
	// 商品详情
	private static final String storeTitle = "商品详情";
	// 商品列表
	private static final String storeTitles = "商品列表";
	
	private WebView mWebView;
	private Context context;
	private Animation loadAnimation;
	private LinearLayout loadingLL;
	private LinearLayout loadFail;
	private Button returnBtn;
	/**
	 * Partner id, seller account and private key are filled in by pay's GetAlipayInfoTask callback
	 * just before getNewOrderInfo and Rsa.sign read them.
	 */
	public String parner = "";
	public String seller = "";
	public String rsaPrivate = "";
	public String reaPublic = "";
	/**
	 * Set by gotoRecharge; notifyWebView only checks whether it is empty before reloading the
	 * page.
	 */
	private String notifyUrl;
	/**
	 * True while a LoadAppTask started from the page runs; cleared by that task's failure callback
	 * or by any DownloadManager completion broadcast.
	 */
	private boolean isLoading = false;
	private boolean isUpdate = false;
	/**
	 * Re-entry guards for the three payment bridges, set when the page starts a payment and
	 * cleared when that flow reports back or fails early.
	 */
	private boolean goldPay = false;
	private boolean aliPay = false;
	private boolean cashPay = false;

	/**
	 * Maps Alipay resultStatus codes, as strings, to the toast text shown for non-success results.
	 */
	private Map<String, String> sResultStatus;
	Timer timer = new Timer();
	/**
	 * Scheduled on timer once, five seconds after the first page finish, and cancelled with the
	 * timer in onDestroy.
	 */
	TimerTask oclock;
	private TextView title;
	/**
	 * Keeps oclock from being scheduled a second time, which a TimerTask does not allow.
	 */
	private boolean isLodingCustom = false;

	/**
	 * Created on the main thread, so results posted from pay's worker thread are handled where
	 * toasts and startActivity can run.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
            Map<String, Object> resultData = (Map<String, Object>) msg.obj;
            String result = "";
            if (result != null) {
            	result = (String) resultData.get(resultType);
				switch (msg.what) {
				case PAY_ALI_SUCCESS:
					try {
						// The flag is cleared before parsing, so even a result that throws below
						// lets the page start a new payment; such exceptions are dropped without a
						// toast.
						aliPay = false;
						aliToLoadStoreApp(resultData, result);
					} catch (Exception e) {
					}
					break;
				}
            }
		};
	};
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_content);
		context = this;
		// Both static starters put a CusTomTable under this key; its name becomes the title bar
		// text.
		CusTomTable data = (CusTomTable) getIntent().getSerializableExtra(
				"custom");

		loadingLL = (LinearLayout) findViewById(R.id.custom_content_loading);
		// The loading overlay stays up until progress reaches 50, the page finishes, or a load
		// error replaces it with the failure view.
		loadingLL.setVisibility(View.VISIBLE);
		loadFail = (LinearLayout) findViewById(R.id.custom_content_loading_faild);
		
		loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		ImageView loadImageView = (ImageView) findViewById(R.id.custom_content_loading_image);
		loadImageView.startAnimation(loadAnimation);
		TextView returnTv = (TextView) findViewById(R.id.custom_return_home);
		returnTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		returnBtn = (Button) findViewById(R.id.custom_return);
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back through WebView history first and only closes the screen when there
				// is none.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
				
			}
		});
		title = (TextView) findViewById(R.id.custom_title);
		title.setText(data.getName());
		mWebView = (WebView) findViewById(R.id.custom_webview);
		mWebView.setBackgroundColor(Color.TRANSPARENT); // 清除白屏
		// Tapping the failure view restores the loading and web views and retries the current
		// page.
		loadFail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingLL.setVisibility(View.VISIBLE);
				loadFail.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mWebView.reload();

			}
		});
		// Runs after all views are looked up, because the WebView callbacks it installs touch
		// loadingLL and loadFail.
		initWebView();
		
		initAlipayStatus();
		
		registerDownLoadReceiver();
		oclock = new TimerTask() {
			@Override
			public void run() {

				// Sends message 0 to the advertise manager's handler only if one is set at the
				// moment the task fires.
				if (AdvertiseOperateManager.getInstance().handler != null)
					AdvertiseOperateManager.getInstance().handler
							.sendEmptyMessage(0);
			}
		};
	}
	
	/**
	 * The receiver registered here is unregistered in onDestroy.
	 */
	private void registerDownLoadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(receiver, filter);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any completed download, not only ones started from this page, clears both download
			// flags.
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				isLoading = false;
				isUpdate = false;
			}
		}
	};
	
	/**
	 * Code 9000 is handled as success in aliToLoadStoreApp; codes missing here fall back to a
	 * generic failure message there.
	 */
	private void initAlipayStatus() {
		sResultStatus = new HashMap<String, String>();
		sResultStatus.put("9000", "操作成功");
		sResultStatus.put("4000", "系统异常");
		sResultStatus.put("4001", "数据格式不正确");
		sResultStatus.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		sResultStatus.put("4004", "该用户已解除绑定");
		sResultStatus.put("4005", "绑定失败或没有绑定");
		sResultStatus.put("4006", "订单支付失败");
		sResultStatus.put("4010", "重新绑定账户");
		sResultStatus.put("6000", "支付服务正在进行升级操作");
		sResultStatus.put("6001", "用户中途取消支付操作");
		sResultStatus.put("7001", "网页支付失败");
	}
	
	/**
	 * Configures the WebView, installs the bridges and navigation callbacks, and finally loads the
	 * stored URL with an extra header.
	 */
	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadWithOverviewMode(true);//视图加载的属性

		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		// Pages are always fetched from the network rather than the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//缓存方式
		
		webSettings.setJavaScriptEnabled(true); // 允许使用js
		webSettings.setRenderPriority(RenderPriority.HIGH);

		// js 接口只给本应用服务器上的页面
		if (UrlResolution.isAppHost(WebSpUtil.getInstance().getCustom_url())) {
			// The names given here are the global objects page scripts call, such as
			// GoldPay.goldPay(json); the host check looks only at the starting URL, and later
			// navigation is filtered by shouldOverrideUrlLoading.
			mWebView.addJavascriptInterface(new GoldPayInterface(), "GoldPay");
			// 支付宝支付
			mWebView.addJavascriptInterface(new AliPayInterface(), "Alipay");
			mWebView.addJavascriptInterface(new GetUserIdInterface(), "userLogin");
			mWebView.addJavascriptInterface(new RechargeInterface(), "recharge");
			// 商城支持现金支付
			mWebView.addJavascriptInterface(new CashPayInterface(), "CashPay");
			// webview中调用对方app加载对方店铺
			mWebView.addJavascriptInterface(new LoadAppInterface(), "LoadApp");
			// 更新本app
			mWebView.addJavascriptInterface(new UpdateAppInterface(), "UpdateApp");
		}
		
		mWebView.setWebChromeClient(new WebChromeClient(){

			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				
				System.err.println("加载的进度onProgressChanged:" + newProgress);
				
				// Half the progress is treated as enough to drop the overlay; onPageFinished hides
				// it again in case 50 is skipped.
				if (newProgress>=50) {
					
					loadingLL.setVisibility(View.GONE);
				}
			}
			
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.setVisibility(View.VISIBLE); 
				view.getSettings().setJavaScriptEnabled(true);
			    // A URL on the app host without "tel:" is loaded in place; "tel:" links and other
			    // sites go to whatever app handles ACTION_VIEW, and if none exists the exception
			    // is only logged.
			    if (url.indexOf("tel:") < 0 && UrlResolution.isAppHost(url)) {
			         view.loadUrl(url);
			    } else {// 电话号码和别的网站交给系统（拨号、浏览器），不在带 js 接口的页面里打开
			         try {
			              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			         } catch (ActivityNotFoundException e) {
			              e.printStackTrace();
			         }
			    }
				// Returning true in both branches stops the WebView from also loading the URL
				// itself.
				return true;

			};
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingLL.setVisibility(View.GONE);
				 System.err.println("加载完成onPageFinished");
				 try{
					 
					 // Only the first finished page schedules oclock; later page finishes skip
					 // this block.
					 if(!isLodingCustom){
						 timer.schedule(oclock, 5*1000);
						 isLodingCustom= !isLodingCustom;
					 }
				 }catch (Exception e) {
					 e.printStackTrace();
				 }
				
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				
				// Hides the page and the overlay and shows the failure view, whose click handler
				// reloads.
				mWebView.setVisibility(View.GONE);
				loadingLL.setVisibility(View.GONE);
				loadFail.setVisibility(View.VISIBLE);
				
			}


		});
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Every download link the page triggers is handed to AppDownLoader with its URL
				// and MIME type.
				new AppDownLoader(CustomHtmlUrlActivity.this).downLoadAppOnNotify(url, mimetype);
			}
		});
		Map<String, String> extraHeaders = new HashMap<String, String>();
		//设置appid
		extraHeaders.put("ApplicationContext", ContextDTO.getEncodedString());
		mWebView.loadUrl(WebSpUtil.getInstance().getCustom_url(), extraHeaders);

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is always consumed here, either by going back in history or by finishing; other
		// keys use the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	/**
	 * 支付宝签名类型
	 */
	private String getSignType() {
		// Appended after the signature so it is not itself covered by the signed text.
		return "sign_type=\"RSA\"";
	}
	/**
	 * Builds the Alipay order string as key="value" pairs joined by &, in a fixed order, using the
	 * partner and seller fields set from the fetched merchant info.
	 */
	private String getNewOrderInfo(AlipayDTO dto) {

		StringBuilder sb = new StringBuilder();
			sb.append("partner=\"");
			sb.append(parner);
			sb.append("\"&out_trade_no=\"");
			// 订单id
			sb.append(dto.getOrderId());
			sb.append("\"&subject=\"");
			// 订单标题
			sb.append(dto.getSubject());
			sb.append("\"&body=\"");
			// 商品描述
			sb.append(dto.getBody());
			sb.append("\"&total_fee=\"");
			// 价格
			sb.append(dto.getPrice());
			// 设置异步通知地址
			sb.append("\"&notify_url=\"");
			// The asynchronous notify URL is the BTPAddress base plus "PaymentNotify/Alipay",
			// URL-encoded so it fits inside the quoted value.
			sb.append(URLEncoder.encode(AddressConfig.getInstance().getAddress(
					"BTPAddress") + "PaymentNotify/Alipay"));
			// 接口名称， 固定值
			sb.append("\"&service=\"mobile.securitypay.pay");
			// 设置编码
			sb.append("\"&_input_charset=\"UTF-8");
			// 设置返回通知结果同步地址
			sb.append("\"&return_url=\"");
			sb.append(URLEncoder.encode("http://m.alipay.com"));
			// 设置支付类型。 固定值 1
			sb.append("\"&payment_type=\"1");
			sb.append("\"&seller_id=\"");
			// 卖家账号
			sb.append(seller);
			// 设置未付款交易的超时时间
			sb.append("\"&it_b_pay=\"1m");
			sb.append("\"");
		return new String(sb);
	}

	/**
	 * 支付宝支付
	 * @param objectJson
	 */
	public void pay(final String objectJson) {
		try {
			if(!NetworkUtils.isNetworkAvailable(context)){
				BaseToastV.getInstance(context).showToastShort("请检查网络");
				aliPay = false;
				return;
			}
			final AlipayDTO dto = GsonUtil.parseMessage(objectJson,
					AlipayDTO.class);
			if (dto == null) {
				BaseToastV.getInstance(context).showToastShort("商品信息获取失败");
				aliPay = false;
				return;
			}
			// 获取支付宝的信息
			((BaseCollectActivity) context)
					.excuteTask(new GetAlipayInfoTask(context,
							new GetAlipayInfoTask.IGetAlipayInfoCallback() {

								@Override
								public void initAlipayInfo(AlipaySDTO alipay) {
									// Partner id, seller and private key must all be non-empty;
									// otherwise a toast is shown and no payment starts.
									if (alipay != null
											&& !TextUtils.isEmpty(alipay
													.getAliPayPartnerId())
											&& !TextUtils.isEmpty(alipay
													.getAliPaySeller())
											&& !TextUtils.isEmpty(alipay
													.getAliPayPrivateKey())) {
										// 合作者身份ID
										parner = alipay.getAliPayPartnerId();
										// 商户支付宝帐号
										seller = alipay.getAliPaySeller();
										// 商户私钥
										rsaPrivate = alipay.getAliPayPrivateKey();
										
										String info = getNewOrderInfo(dto);
										// The signature covers the order string without the sign
										// and sign_type pairs, which are appended afterwards.
										String sign = Rsa.sign(info, rsaPrivate);
										sign = URLEncoder.encode(sign);
										info += "&sign=\"" + sign + "\"&"
												+ getSignType();
										Log.i("ExternalPartner", "start pay");
										Log.i("alipay", "info = " + info);
										// start the pay.
										final String orderInfo = info;
										// AliPay.pay returns its result string synchronously, so
										// it runs off the UI thread and its result goes back
										// through handler as a PAY_ALI_SUCCESS message.
										new Thread() {
											public void run() {
												AliPay alipay = new AliPay(
														CustomHtmlUrlActivity.this,
														handler);
												String result = alipay
														.pay(orderInfo);
												Map<String, Object> map = new HashMap<String, Object>();
												Log.i("alipay", "result = "
														+ result);
												Message msg = new Message();
												msg.what = PAY_ALI_SUCCESS;

												map.put(resultType, result);
												map.put(aliData, dto);

												msg.obj = map;
												handler.sendMessage(msg);
											}
										}.start();
									} else {
										BaseToastV
												.getInstance(context)
												.showToastShort(
														"商家支付宝信息获取失败");
										aliPay = false;
									}
								}
							}));

		} catch (Exception ex) {
			// Failures while checking, parsing or queuing the task end here with a short failure
			// toast.
			ex.printStackTrace();
			Toast.makeText(CustomHtmlUrlActivity.this, "支付失败",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 支付宝支付结果串里的resultStatus（RechargeActivityNew也用）
	 */
	public static int aliResultStatus(String result) {
		// For a result starting "resultStatus={9000};..." the first ";" piece is
		// "resultStatus={9000}", the part after "=" is "{9000}", and removing the braces leaves
		// 9000.
		return Integer.valueOf(result.split(";")[0].split("=")[1].replace("{", "").replace("}", ""));
	}

	/**
	 * 解析支付宝支付结果并跳转到支付结果页
	 * @param resultData
	 * @param result
	 */
	private void aliToLoadStoreApp(Map<String, Object> resultData, String result) {
		// Every result opens LoadStoreAppActivity: 9000 with an order DTO gives paycode 0, the
		// order id and payType 2; anything else gives paycode -1 plus a toast.
		int resultStatus = aliResultStatus(result);
		final Intent intent = new Intent(CustomHtmlUrlActivity.this, LoadStoreAppActivity.class);
		// 当resultStatus为“9000”时，代表支付成功
		if (resultStatus == 9000) {
			BaseToastV.getInstance(context).showToastShort("支付成功");
			AlipayDTO dto = (AlipayDTO) resultData.get(aliData);
			if (dto != null) {
				intent.putExtra("paycode", 0);
				intent.putExtra("outTradeId", dto.getOrderId());
				intent.putExtra("payType", 2);
			}else{
				intent.putExtra("paycode", -1);
			}
		} else {
			// 判断resultStatus 为非“9000”则代表可能支付失败
			String resultmsg = sResultStatus.get(String.valueOf(resultStatus));
			if(resultmsg == null || "".equals(resultmsg)){
				resultmsg = "操作失败";
			}
			intent.putExtra("paycode", -1);
			BaseToastV.getInstance(context).showToastShort(resultmsg);
		}
		startActivity(intent);
	}

	/**
	 * 金币支付
	 * @param objectJson
	 */
	private void startGoldPay(final String objectJson) {
		// Like the other payment flows, an offline device shows a toast and clears the guard so
		// the page can call again.
		if(!NetworkUtils.isNetworkAvailable(context)){
			BaseToastV.getInstance(context).showToastShort("请检查网络");
			goldPay = false;
			return;
		}
		((BaseCollectActivity) context).excuteTask(new GetStoreInfoTask(
				new GetStoreInfoTask.IGetStoreInfoCallback() {

					@Override
					public void saveStoreInfo(StoreOwnerInfo dto) {
						// The guard is cleared as soon as store info arrives, before the order
						// JSON is checked.
						goldPay = false;
						if (dto == null) {
							BaseToastV.getInstance(context).showToastShort(
									"请稍后重试");
						} else {
							PayeeData dataVO = GsonUtil.parseMessage(objectJson,
									PayeeData.class);
							if (dataVO == null) {
								BaseToastV.getInstance(context).showToastShort("商品信息获取失败");
								return;
							}
							// The payee is the store owner returned by GetStoreInfoTask, not a
							// value from the page JSON.
							dataVO.setPayeeName(dto.getName());
							dataVO.setPayeeId(dto.getOwnerId());
							
							// 支付结束后跳转的页面
							dataVO.setPayEndsActivity(reClassName);
							
							// Gold payments notify the same BTPAddress base as Alipay, under
							// "PaymentNotify/Goldpay".
							dataVO.setNotifyUrl(AddressConfig.getInstance()
									.getAddress("BTPAddress")
									+ "PaymentNotify/Goldpay");
							checkGoldPayPassword(dataVO);
						}
					}
				}));
	}
	
	/**
	 * 校验密码
	 */
	private void checkGoldPayPassword(final PayeeData data) {
		// Asks the gold account service whether the user has a payment password before showing the
		// payment screen.
		String url = AddressConfig.getInstance().getGoldAddress()
				+ "Pelmedor.AMP.FSP.SV.GoldAccountSV.svc/HasPassword";
		HasPwdTask task = new HasPwdTask(url, context);
		task.setCallBack(new IHasPwdCallBack() {
			@Override
			public void doTaskBasisPwdCode(int resultCode) {
				// Code 0 opens PaymentInfoActivity with the payee data, code 1 opens
				// SetPayPwdActivity, and any other code only shows a retry toast.
				if (resultCode == 0) {
					if (data != null) {
						Intent intent = new Intent(context,
								PaymentInfoActivity.class);
						intent.putExtra("payInfo", data);
						context.startActivity(intent);
					}
				} else if (resultCode == 1) {
					Intent intent = new Intent(context, SetPayPwdActivity.class);
					context.startActivity(intent);
				} else {
					BaseToastV.getInstance(context).showToastShort("请重试");
				}
			}
		});
		((BaseCollectActivity) context).excuteTask(task);
	}
	
	/**
	 * 现金支付
	 * @param orderId
	 */
	private void cashToLoadStoreApp(final String orderId) {
		if(!NetworkUtils.isNetworkAvailable(context)){
			BaseToastV.getInstance(context).showToastShort("请检查网络");
			cashPay = false;
			return;
		}
		if (orderId != null) {
			
			// The order id, the stored custom app id and the fixed "1" are sent to report the cash
			// order.
			executeExclude(new NotifyOrderStatusTask(orderId, WebSpUtil.getInstance().getCustom_appId(),"1",
					new NotifyOrderStatusTask.INotifyOrderStatusCallback() {
@Override
			public void notifyCashPay(int payCode) {
				cashPay = false;
				Intent intent = new Intent(CustomHtmlUrlActivity.this, LoadStoreAppActivity.class);
				// payCode 1 maps to paycode 0 and 2 to paycode -1, both with payType 1; any other
				// code still opens LoadStoreAppActivity, just without these extras.
				if (payCode == 1) {
					intent.putExtra("paycode", 0);
					intent.putExtra("outTradeId", orderId);
					intent.putExtra("payType", 1);
				} else if (payCode == 2) {
					intent.putExtra("paycode", -1);
					intent.putExtra("outTradeId", orderId);
					intent.putExtra("payType", 1);
				}
				startActivity(intent);
			}
		}));
		}
	}
	
	/**
	 * 打开自定义链接页面
	 */
	public static void startHtmlActivity(Context context, CusTomTable customTable) {
		// The URL goes through unchanged unless it starts with the BTPAddress base and has an
		// appId query key and a user is logged in.
		String url = customTable.getHrefUrl();
		String customStoreId = customTable.getRelationId();
		if (!TextUtils.isEmpty(url)
				&& url.startsWith(AddressConfig.getInstance().getAddress(
						"BTPAddress"))) {
			Map<String, String> mapRequest = UrlResolution.URLRequest(url);
			if (mapRequest.keySet() != null) {
				for (String strRequestKey : mapRequest.keySet()) {
					// Keys match case-insensitively; for a logged-in user "...?appId=5" becomes
					// "...?appId=5&userId=<id>".
					if (strRequestKey.equalsIgnoreCase("appId")) {
						if (ILoginService.getIntance().isUserLogin()) {
							// 获取登录的user信息
							url += "&userId=" + ILoginService.getIntance()
									.getLoginUserId();
						}
					}
				}
			}
		}
		// Old values are cleared first, so fields the caller does not set here do not carry over
		// from an earlier page.
		WebSpUtil.getInstance().clearCustom();
		WebSpUtil.getInstance().setCustom_url(url);
		WebSpUtil.getInstance().setCustom_name(customTable.getName());
		WebSpUtil.getInstance().setCustom_appId(customStoreId);
		Intent intent = new Intent(context, CustomHtmlUrlActivity.class);
		intent.putExtra("custom", customTable);
		context.startActivity(intent);
	}

	/**
	 * 广告点击自定义链接的跳转点击事件（该广告是一个webView）
	 */
	public static void startHtmlActivityOnClickAd(Context context, AdvertiseResponseDTO advertiseBean, int type, String authorId) {
		// A null advertisement does nothing; otherwise the screen opens on the ad's URL with a
		// title chosen from it.
		if (advertiseBean != null) {
			AdsSubmitRequestDTO adsSubmitBean = new AdsSubmitRequestDTO(
					getAdDeviceId(context), advertiseBean.getADId(), AppSystem
					.getInstance().getAppId(),
					type, ContextDTO
							.getUserId(),
							!ILoginService.getIntance().isUserLogin(), authorId, 1);
			List<AdsSubmitRequestDTO> adsSubmitInfos = new ArrayList<AdsSubmitRequestDTO>();
			adsSubmitInfos.add(adsSubmitBean);
			CusTomTable customTable = new CusTomTable();
			String url = advertiseBean.getURL();
			String name = "";String storeAppId = "";
			// On the BTPAddress host, "commodityIds=a" gives the detail title and
			// "commodityIds=a,b" the list title; without that key the name stays empty, and any
			// other host gets the promotion title.
			if (!TextUtils.isEmpty(url) && url.startsWith(AddressConfig.getInstance().getAddress("BTPAddress"))) {
				Map<String, String> mapRequest = UrlResolution.URLRequest(url);
				for (String strRequestKey : mapRequest.keySet()) {
					if (strRequestKey.equalsIgnoreCase("commodityIds")) {
						final String[] ids = mapRequest.get(strRequestKey).split(",");
						if (ids.length == 1) {
							name = storeTitle;
						} else if (ids.length > 1) {
							name = storeTitles;
						}
					}

					if (strRequestKey.equalsIgnoreCase("appId")) {
						// The appId query value becomes the stored custom app id, which the
						// LoadApp bridge and cash payment later use.
						storeAppId = mapRequest.get(strRequestKey);
					}
				}
			} else {
				name = adTitle;
			}
			customTable.setName(name);
			customTable.setHrefUrl(url);
			Intent intent = new Intent(context, CustomHtmlUrlActivity.class);
			intent.putExtra("custom", customTable);
			context.startActivity(intent);
			// WebSpUtil is filled right after startActivity; the new activity reads the URL from
			// it in initWebView.
			WebSpUtil.getInstance().clearCustom();
			WebSpUtil.getInstance().setCustom_url(customTable.getHrefUrl());
			WebSpUtil.getInstance().setCustom_name(customTable.getName());
			WebSpUtil.getInstance().setCustom_appId(storeAppId);
			}
		}

	private static String getAdDeviceId(Context context) {
		HardwareInfo hardwareinfo = new HardwareInfo(context);
		// The ad device id joins the hardware device id and MAC address with an underscore.
		return hardwareinfo.getDeviceId() + "_" + hardwareinfo.getMacAddress();
	}
	
	public class GoldPayInterface {
		@JavascriptInterface
		public void goldPay(String objectJson) {
			// Ignored while a gold payment is already in progress.
			if(!goldPay){
				goldPay = true;
				startGoldPay(objectJson);
			}
		}
	}

	public class GetUserIdInterface {
		@JavascriptInterface
		public String getUserId() {
			// Returns an empty string when nobody is logged in, and opens the login screen as a
			// side effect.
			String userId = "";
			if (ILoginService.getIntance().isUserLogin()) {
				//获取登录的user信息
				userId = ILoginService.getIntance().getLoginUserId();
				
			}else{
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				
			}
			return userId;
		}
	}

	public class RechargeInterface{
		@JavascriptInterface
		public void  gotoRecharge(String url) {
			// The URL is stored even when offline or logged out, which later lets a recharge
			// result trigger a reload.
			notifyUrl = url;
			if(!NetworkUtils.isNetworkAvailable(context)){
				BaseToastV.getInstance(context)
						.showToastShort("请检查网络");
			}else {
				if (ILoginService.getIntance().isUserLogin()) {
					Intent intent = new Intent();
					intent.setClassName(context, "com.pelmedor.gold.RechargeActivityNew");
					// Request code 1 is not checked in onActivityResult, which looks only at the
					// result code.
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}
			}
		}

	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity that reports RESULT_RECHARGED refreshes the page, if a recharge
		// URL was recorded.
		if (resultCode==RechargeActivityNew.RESULT_RECHARGED) {
			//刷新界面
			notifyWebView();
		}
	}

	/**
	 * 支付成功刷新页面
	 */
	private void notifyWebView() {
		if(!TextUtils.isEmpty(notifyUrl)){
			mWebView.reload();
		}
	}
	
	public class CashPayInterface {
		@JavascriptInterface
		public void cashPay(String orderId) {
			// Ignored while a cash payment is already in progress.
			if(!cashPay){
				cashPay = true;
				cashToLoadStoreApp(orderId);
			}
		}
	}

	public class LoadAppInterface {
		@JavascriptInterface
		public void loadApp(String appId) {
			// The task is given the stored custom app id from WebSpUtil, not the appId argument
			// from the page.
			if (!isLoading) {
				isLoading = true;
				((BaseCollectActivity) context)
						.excuteTask(new LoadAppTask(context, WebSpUtil.getInstance().getCustom_appId(), new ILoadFail() {
							@Override
							public void appLoadFail() {
								isLoading = false;
							}
						}));
			} else {
				// While a download is in progress, a repeated call only shows a centered custom
				// toast.
				Toast t = new Toast(context);
				t.setDuration(Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				TextView tv = new TextView(context);
				tv.setText("正在下载");
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundResource(R.drawable.dialog_background);
				tv.setTextSize(20);
				t.setView(tv);
				t.show();
			}
		}
	}

	public class UpdateAppInterface {
		@JavascriptInterface
		public void update() {
			if (!isUpdate) {
				// Downloads this app's own id; the flag is cleared on failure or by any
				// download-complete broadcast.
				isUpdate = true;
				((BaseCollectActivity) context)
						.excuteTask(new LoadAppTask(context, AppSystem
								.getInstance().getAppId(), new ILoadFail() {
							@Override
							public void appLoadFail() {
								isUpdate = false;
							}
						}));
			} else {
				BaseToastV.getInstance(context).showToastShort("正在更新");
			}
		}
	}

	public class AliPayInterface {
		@JavascriptInterface
		public void storeAlipay(String objectJson) {
			// Ignored while an Alipay payment is in progress; pay or the result handler clears the
			// flag.
			if (!aliPay) {
				aliPay = true;
				pay(objectJson);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer drops oclock if it has not fired yet; all WebView cookies are then
		// removed and the download receiver unregistered, with any unregister failure only logged.
		timer.cancel();

		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();

		if(receiver != null){
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}
