/*
 * Shows a web page whose URL comes in the launching Intent, and serves as the callback for that
 * page's script bridge: sharing, gold-count toasts, app downloads, and cash, gold, Alipay and
 * recharge payments. Every load the activity starts itself sends an "ApplicationContext" header.
 * The progress and finish callbacks keep currentUrl up to date. That field then drives the title
 * text, title-bar visibility, the back rules for lottery detail and personal-info pages, and
 * reloads after an error or a recharge. Each payment entry point is guarded by its own boolean
 * flag, cleared when its network check fails or its task reports back.
 */
package com.pelmedor.gold;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.about.service.AboutService;
import com.jh.common.about.view.GetShareInfoDTO;
import com.jh.common.about.view.ShareReq;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.share.ShareView;
import com.jh.contact.ContactDetailActivity;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;
import com.jh.net.NetworkUtils;
import com.jh.paymentcomponent.PaymentInfoActivity;
import com.jh.paymentcomponent.SetPayPwdActivity;
import com.jh.paymentcomponent.manager.IHasPwdCallBack;
import com.jh.paymentcomponent.model.PayeeData;
import com.jh.paymentcomponent.task.HasPwdTask;
import com.jh.advertisement.web.LoadAppTask;
import com.jh.advertisement.web.WebSpUtil;
import com.jh.paymentcomponent.web.ali.AlipayDTO;
import com.jh.paymentcomponent.web.ali.AlipayDTOWithAppId;
import com.jh.paymentcomponent.web.ali.AlipaySDTO;
import com.jh.paymentcomponent.web.ali.GetAlipayInfoTask;
import com.jh.paymentcomponent.web.ali.GetStoreInfoTask;
import com.jh.paymentcomponent.web.ali.NotifyOrderStatusTask;
import com.jh.paymentcomponent.web.ali.Rsa;
import com.jh.paymentcomponent.web.ali.StoreOwnerInfo;
import com.jh.paymentcomponent.web.ali.UrlResolution;
import com.jh.paymentcomponent.webcomonent.manager.IWebViewCallback;
import com.jh.paymentcomponent.webcomonent.manager.WebViewManager;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.controller.NewEarnGoldMethodMessageManager;
import com.pelmedor.gold.lottery.adlottery.LoadAppActivity;
import com.pelmedor.gold.lottery.adlottery.LotteryPayData;
import com.pelmedor.gold.util.GameShareContentManager;
import com.pelmedor.gold.util.GoldToast;
import com.pelmedor.gold.util.NetUtils;
import com.pelmedor.gold.util.SPUtil;
import com.pelmedor.gold.util.ViewUtil;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 乐园网页通用show
 */
public class BaseWebContentActivity extends BaseCollectActivity implements ShareView.cancleButton, IWebViewCallback  {

	private WebView mWebView;
	private String url,name;//url--加载的链接；name---标题栏名称
	private LinearLayout loadingLL;
	private LinearLayout loadFail;
	private Animation loadAnimation;
	private TextView title;
	private ImageView returnBtn;
	private WebViewManager manager;
	private ShareView shareView;
	/**
	 * Page code from the Intent. It is compared case-insensitively with GGL and LOTTERY to pick
	 * share text and back behaviour, and is passed to removeSpotByEarnCode once loading passes 50
	 * percent.
	 */
	private String code; 
	private static final String GGL = "GuaGuale";
	private static final String LOTTERY = "LotteryInfo";
	/**
	 * When true, onCreate requires a logged-in user, and finishEarn reopens GoldMainActivity with
	 * the same flag before closing.
	 */
	private boolean notify = false;
	private String from;
	/**
	 * Time of the last "no network" share toast, used to show that toast at most once per 2000 ms.
	 */
	private long lastTime = 1;
	/**
	 * Holds only the ApplicationContext header, added in onCreate. It is passed to every loadUrl
	 * this class issues for real pages, including in-app links taken over in
	 * shouldOverrideUrlLoading.
	 */
	Map<String, String> extraHeaders = new HashMap<String, String>();
	private List<String> urls = new ArrayList<String>();
	/**
	 * shareUrl is the share link last fetched from the server. lotteryUrl is the share image
	 * address given by the page's share call. currentLotteryId is the lotteryId query value of the
	 * last detail page that fully loaded, and is used as a fallback by startGoldPay.
	 */
	private String shareUrl, lotteryName, lotteryUrl, currentUrl, currentLotteryId;
	private View titleView;
	/**
	 * Set by gotoRecharge. A non-empty value makes a successful recharge reload the current page.
	 */
	private String notifyUrl;
	/**
	 * Class name handed to PayeeData as the screen that gold payment goes to once it ends.
	 */
	private static final String PAY_ENDS_ACTIVITY = "com.pelmedor.gold.lottery.adlottery.LoadAppActivity";
	
	@SuppressLint("NewApi")
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
	    // Window features must be requested before setContentView adds content, so this order
	    // cannot be swapped.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_gold_earn_new);     
		 
		Intent intent = getIntent();
 
		if (intent != null) {
			url = intent.getStringExtra("url");
			name = intent.getStringExtra("name");
			code = intent.getStringExtra("code");
			notify = intent.getBooleanExtra("notify", false);
			from = intent.getStringExtra("from");
		}
		
		// Without a URL there is nothing to show. Returning here leaves every view, the WebView
		// and the receiver unset, which onDestroy has to tolerate.
		if(TextUtils.isEmpty(url)){
			finish();
			return;
		}
		
		// 需要通知但未登录时先跳转登录页
        if (notify && !ILoginService.getIntance().isUserLogin()) {
            Intent loginIntent = new Intent();
            loginIntent.setClassName(this, "com.jh.common.login.LoginActivity");
            startActivity(loginIntent);
            finish();
            return;
        }
        
		titleView = findViewById(R.id.baseweb_title);
		//网页数据未加载，或者加载失败后，显示loading页面
		loadingLL = (LinearLayout)findViewById(R.id.gold_content_loading);
		loadFail = (LinearLayout)findViewById(R.id.gold_content_loading_faild);
		// Retry handler for the failure panel. It acts only when the network is up, and reloads
		// whatever currentUrl the callbacks last recorded.
		loadFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mWebView != null && NetUtils.isNetworkConnected(BaseWebContentActivity.this)){
					try{
						//重新加载数据
						mWebView.loadUrl(currentUrl, extraHeaders);
						mWebView.setVisibility(View.VISIBLE);
						loadingLL.setVisibility(View.VISIBLE);
						loadFail.setVisibility(View.GONE);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			
		});
		loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		ImageView loadImageView = (ImageView)findViewById(R.id.gold_content_loading_image);
		loadImageView.startAnimation(loadAnimation);
		
		returnBtn = (ImageView)findViewById(R.id.iv_retu);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				// Back in the title bar mirrors onKeyDown: an open share panel is closed first and
				// nothing else happens.
				if (shareView.getVisibility() == View.VISIBLE) {
					hideShareView();
					return;
				}
				if(!TextUtils.isEmpty(currentUrl) 
						&& !TextUtils.isEmpty(code)
						&& code.equalsIgnoreCase(LOTTERY)
						&& currentUrl.toUpperCase().startsWith(storeDetailUrl.toUpperCase())){//如果当前页面是夺宝商品页面，则返回页面跳转到商品列表页面
					// On a lottery detail page, back goes to the lottery list instead of stepping
					// through history.
					String url = AddressConfig.getInstance().getAddress("GameAddress") 
							+ "lottInfo/list?appId=" + AppSystem.getInstance().getAppId() 
							+ "&sessionId=" + ContextDTO.getCurrentSessionId() 
							+ "&deviceId=" + ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					mWebView.loadUrl(url, extraHeaders);
					// The history clear runs 500 ms later, after the list load has been started,
					// so the detail entries are dropped and back from the list cannot return to
					// them.
					mWebView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mWebView.clearHistory();
						}
					}, 500);
					
				}else{
					// For example, a URL ending in "&ErrorCount=0" shows the reminder dialog and
					// stays put, while "&ErrorCount=2" falls through to normal history navigation.
					if(!TextUtils.isEmpty(currentUrl) 
							&& currentUrl.toUpperCase().startsWith(personInfoUrl.toUpperCase())){//如果当前页面为个人信息页面，返回时判断是否已填写过
			            Map<String, String> mapRequest = UrlResolution.URLRequest(currentUrl);
			            if(mapRequest.keySet() != null){
			            	for(String strRequestKey : mapRequest.keySet()) {
			            		if(strRequestKey.equalsIgnoreCase("ErrorCount")){
			            			int errorCount = Integer.parseInt(mapRequest.get(strRequestKey));
			            			if(errorCount == 0){//未填写个人信息
			            				createBackRemindDialog().show();
			            				return;
			            			}
			            		}
			            	}
			            }
					}
					// Ordinary back: step back in the WebView's history, or leave through
					// finishEarn once the history is empty.
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					} else {
						finishEarn();
					}
				}
			} 
		});
		
		title =  (TextView)findViewById(R.id.tv_title);

		mWebView =  (WebView) findViewById(R.id.gold_webview);
		
		// The manager sets up the view, and this activity is registered as its callback before
		// initWebView runs.
		manager = new WebViewManager(null);
		manager.setCallback(this);
		manager.initWebView(mWebView);
		
		
		mWebView.setVisibility(View.VISIBLE);
		
		// The header value is encoded once here. Later loads reuse it as it was when the activity
		// was created.
		extraHeaders.put("ApplicationContext", ContextDTO.getEncodedString());
		// Pages opened with from="fromLottery" are drawn with a software layer.
		if(!TextUtils.isEmpty(from) && from.equals("fromLottery"))
			mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		
		mWebView.loadUrl( "" + url, extraHeaders);
		// Title bar state and title text start out from the launch URL and are refreshed on every
		// completed load.
		setTitleGone(url);
		setTitle("" + url, mWebView);
		shareView = (ShareView) findViewById(R.id.game_content_share);
		shareView.setGridView(3, 10);
		shareView.setCancleButton(this);
		// Installs the handler the share panel calls when the user picks a share target.
		share();

		// Unregistered in onDestroy.
		registerDownLoadReceiver();
	}
	
	/**
	 * Guards so that only one loadApp download and only one update run at a time. They are reset
	 * by a task's failure callback or by any download-complete broadcast.
	 */
	private boolean isLoading = false, isUpdate = false;
	
	private void registerDownLoadReceiver(){
		IntentFilter  filter = new IntentFilter();
		filter.addAction(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(receiver, filter);
	}


    /**
     * Reacts to every DownloadManager completion broadcast, not to a particular download, and
     * clears both guards.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
    	@Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  

            if(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) { 
            	isLoading = false;
            	isUpdate = false;
            }
        }
    };
	/**
	 * 创建提示对话框
	 */
	private AlertDialog createBackRemindDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还没有提交个人信息，退出后将无法参与本次抽奖");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} 
			}
		});
			
		return builder.create();
	}
			
	
	
	/**
	 * 判断标题显示与否
	 */
	@SuppressLint("DefaultLocale")
	private void setTitleGone(String url){
		if(!TextUtils.isEmpty(url) && url.toUpperCase().startsWith(questionUrl.toUpperCase())){
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Takes the Title query parameter, with the key matched in any case, and URL-decodes it as
	 * UTF-8. For example, "...?Title=My%20Page" shows "My Page". Without that parameter the name
	 * from the Intent is used. Any exception leaves the old title in place.
	 */
	private void setTitle(String url, WebView view){
		try{
			String title = "";
			 Map<String, String> mapRequest = UrlResolution.URLRequest(url);
	            if(mapRequest.keySet() != null){
	            	for(String strRequestKey : mapRequest.keySet()) {
	            		if(strRequestKey.equalsIgnoreCase("Title")){
	            				title = URLDecoder.decode(mapRequest.get(strRequestKey), "utf-8");
	            		}
	            	}
	            }
	            if(TextUtils.isEmpty(title)){
	            	title = name;
	            }
				this.title.setText(title);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Leaving by back always ends here. With notify set, the gold main screen is opened first.
	 */
	private void finishEarn() {
        if (notify) {
            Intent intent = new Intent(BaseWebContentActivity.this,
                GoldMainActivity.class);
            intent.putExtra("notify", true);
            startActivity(intent);
        }
        finish();
    }
	
	 /**
     *          设置分享内容
     * */
    public void shareWithData(String title, String name, String message, String content, String url) {
    	if(TextUtils.isEmpty(url)){
    		if("".equalsIgnoreCase(shareUrl)){
    			url = "";
    		}else{
    			url = shareUrl;
    		}
    	}
		setShareInfo(title, name, message, content, url);
		// Posting through the WebView makes the panel change run on the UI thread, whatever thread
		// calls this method.
		mWebView.post(new Runnable() {
			
			@Override
			public void run() {
				showShareView();
			}
		});
		
    }
	
	private void setShareInfo(String title, String name, String message, String content, String url) {
		HashMap<Integer, String> shareContentMap = GameShareContentManager.getShareContentForNews2(url, title, content, message, name);
		shareView.setShareContentMap(url, title, shareContentMap, "", message, name);
	}
	
	/**
	 * Acts only when the panel is hidden. It is made visible, then slid from its own height offset
	 * up to its place over 500 ms.
	 */
	private void showShareView(){
		if (shareView.getVisibility() == View.INVISIBLE || shareView.getVisibility() == View.GONE) {
			shareView.setVisibility(View.VISIBLE);
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, shareView.getHeight(), Animation.ABSOLUTE, 0);
			translateAnimation.setDuration(500);
			shareView.startAnimation(translateAnimation);
		}
	}
	
	/**
	 * The share wording depends on code. GGL and LOTTERY each get their own text, and LOTTERY also
	 * uses lotteryUrl as the image. Any other or null code leaves every field empty. Title and
	 * message are empty in all cases.
	 */
	private void setShareInfo(String url){
		String shareName = "", shareTitle = "", shareAppName = "", shareMessage = "", shareContent = "", lotteryImg = "";
		if(code != null && code.equalsIgnoreCase(GGL)){
			shareName = "快来玩";
			shareAppName = "刮刮乐";
			shareContent = "，金币送不停，还有Iphone5s，Ipad air等你拿！";
		}else if(code != null && code.equalsIgnoreCase(LOTTERY)){
			shareName = "我正在参加\"" + AppSystem.getInstance().getAPPName() + "\"发起的";
			shareAppName = "好运来抽奖";
			shareContent = "，一起来赚金币，换大奖吧！";
			lotteryImg = lotteryUrl;
		}
		
		HashMap<Integer, String> shareContentMap = GameShareContentManager.getShareContentForNews(shareName, url, shareTitle, shareContent, shareMessage, shareAppName);
		shareView.setShareContentMap(url, shareTitle, shareContentMap, lotteryImg, shareMessage, shareAppName);
	}
	
	/**
	 * Sets the panel to GONE first, then plays a 500 ms slide down by the panel's height.
	 */
	private void hideShareView(){
		if (shareView.getVisibility() ==View.VISIBLE) {
			shareView.setVisibility(View.GONE);
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, shareView.getHeight());
			translateAnimation.setDuration(500);
			shareView.startAnimation(translateAnimation);
		}
	}
	
	/**
	 * The share handler checks three things in order: network, then an installed share target,
	 * then the server fetch. For example, taps at 0 ms and 1500 ms while offline show a single
	 * toast, because the second tap falls inside the 2000 ms window.
	 */
	private void share() {
		shareView.setShareContentEvent(new ShareView.ShareContentEvent() {

			@Override
			public void getShareContent() {
				if (!NetStatus.hasNet(BaseWebContentActivity.this)) {
					if (System.currentTimeMillis() - lastTime > 2000) {
						Toast.makeText(BaseWebContentActivity.this, "没有网络，无法分享内容",
								Toast.LENGTH_SHORT).show();
						lastTime = System.currentTimeMillis();
					}
					return;
				}
				if(!shareView.checkSupportShare()){
					Toast.makeText(BaseWebContentActivity.this, "您手机上没有安装支持分享的软件", Toast.LENGTH_SHORT).show();
					return;
				}else {
					getShareLoadAppUrlFromWeb();
				}
			}
		});
	}
	
	/**
	 * A BaseTask that shows a progress view in prepareTask, fetches share content for this app id
	 * in doTask, and hides the progress view on both success and failure.
	 */
	private void getShareLoadAppUrlFromWeb() {
		BaseTask getShareContentTask = new BaseTask() {
			String sharecontent = null;
			@Override
			public void doTask() throws JHException {
				AboutService aboutServer = new AboutService();
				ShareReq reqInfo = new ShareReq();
				reqInfo.setAppId(AppSystem.getInstance().getAppId());
				sharecontent = aboutServer.getShareContent(null, reqInfo);
			}
			
			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				ViewUtil.dimissProgressView(BaseWebContentActivity.this);
			}
			
			@Override
			public void success() {
				super.success();
				ViewUtil.dimissProgressView(BaseWebContentActivity.this);
				if(TextUtils.isEmpty(sharecontent)){
	    			BaseToastV.getInstance(BaseWebContentActivity.this).showToastShort("分享失败");
	    		}else{
	    			GetShareInfoDTO dto = GsonUtil.parseMessage(sharecontent, GetShareInfoDTO.class);
	    			// A null link and the literal text "null" in any case are both treated as a
	    			// failed share.
	    			if(dto.getShareGotoUrl() != null && !dto.getShareGotoUrl().equalsIgnoreCase("null")){
	    				setShareInfo(dto.getShareGotoUrl());
	    				shareUrl = dto.getShareGotoUrl();
	    				if(!TextUtils.isEmpty(lotteryUrl) && lotteryUrl.startsWith("http://")){
			    			String saveLocation = FileCache.getInstance(BaseWebContentActivity.this).getLocalFileAbsoluteName(lotteryUrl, FileCache.FileEnum.IMAGE);
			    			File imagefile = new File(saveLocation);
			    			if(imagefile != null && imagefile.exists() && imagefile.length() > 0){
			    				shareView.shareContentToOthers();
			    			}else{
			    				downLoadShareImage(lotteryUrl, saveLocation, downLoadListener);
			    			}
			    		}else{//没有商家自定义的分享图片时直接分享
			    			shareView.shareContentToOthers();
			    		}
	    			}else{
	    				BaseToastV.getInstance(BaseWebContentActivity.this).showToastShort("分享失败");
	    			}
	    		}
			}
			
			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
				ViewUtil.showProgressView(BaseWebContentActivity.this, R.string.loading);
			}
		};
		excuteTask(getShareContentTask);
	}

	/**
	 * Same rules as the title-bar back button. Back key presses are always consumed here, and
	 * other keys go to the superclass.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (shareView.getVisibility() == View.VISIBLE) {
				hideShareView();
				return true;
			}
			if(!TextUtils.isEmpty(currentUrl) 
					&& !TextUtils.isEmpty(code)
					&& code.equalsIgnoreCase(LOTTERY)
					&& currentUrl.toUpperCase().startsWith(storeDetailUrl.toUpperCase())){//如果当前页面是夺宝商品页面，则返回页面跳转到商品列表页面
				String url = AddressConfig.getInstance().getAddress("GameAddress") 
						+ "lottInfo/list?appId=" + AppSystem.getInstance().getAppId() 
						+ "&sessionId=" + ContextDTO.getCurrentSessionId() 
						+ "&deviceId=" + ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				mWebView.loadUrl(url, extraHeaders);
				mWebView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mWebView.clearHistory();
					}
				}, 500);
				// Consumed so that the system does not also close the activity.
				return true;
			}else{
				if(!TextUtils.isEmpty(currentUrl) 
						&& currentUrl.toUpperCase().startsWith(personInfoUrl.toUpperCase())){//如果当前页面为个人信息页面，返回时判断是否已填写过
		            Map<String, String> mapRequest = UrlResolution.URLRequest(currentUrl);
		            if(mapRequest.keySet() != null){
		            	for(String strRequestKey : mapRequest.keySet()) {
		            		if(strRequestKey.equalsIgnoreCase("ErrorCount")){
		            			int errorCount = Integer.parseInt(mapRequest.get(strRequestKey));
		            			if(errorCount == 0){//未填写个人信息
		            				createBackRemindDialog().show();
		            				return true;
		            			}
		            		}
		            	}
		            }
				}
				
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finishEarn();
				}
				return true;
			}
			
		}

		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * No extra script interfaces are added.
     */
    @Override
	public void addJavascriptInterfaceExt(WebView mWebView) {
	}

	

	/**
	 * Called by the share panel's cancel button.
	 */
	@Override
	public void click() {
		hideShareView();
	}

	@Deprecated
	private void startBrowser(String url){
		
		if(!TextUtils.isEmpty(url)){
			String pageUrl = url.substring(11, url.length());
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
			startActivity(intent);
		}
	}
	
	

	

	@Override
	protected void onDestroy() {
		if (mWebView != null) {// 没有链接或未登录时 onCreate 未初始化就已关闭
			mWebView.stopLoading();
			mWebView.clearView();
		}
		if(receiver != null){
			try{
				// When onCreate returned early, the receiver was never registered and
				// unregisterReceiver throws IllegalArgumentException. The catch covers that case.
				unregisterReceiver(receiver);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		super.onDestroy();
	}
	
	@Override
	public void GoldInfo(String data) {
	}
	
	/**
	 * Shows the panel without changing the stored lottery share fields.
	 */
	@Override
	public void shareGame() {//js调用此接口分享
		mWebView.post(new Runnable() {
			
			@Override
			public void run() {
				showShareView();
			}
		});
	}
	
	/**
	 * The listener gets size, success and failure callbacks from DownloadService.
	 */
	public void downLoadShareImage(String shareImageUrl, String saveLocation, DownloadListener picDownloadListener){
		
		DownloadService.getInstance().executeDownloadTask(shareImageUrl, saveLocation, picDownloadListener);
	
	}

	/**
	 * Size updates are ignored. Success and failure both carry on to share, so a missing image
	 * never stops a share.
	 */
	private DownloadListener downLoadListener = new DownloadListener() {
				
		@Override
		public void setDownAllSize(float downLoadAllSize) {
			
		}

		@Override
		public void setDownloadedSize(float downloadedSize) {
			
		}

		@Override
		public void success(String srcUrl, final String saveLocation) {
			shareView.shareContentToOthers();
		}

		@Override
		public void failed(String srcUrl, Exception e) {
			shareView.shareContentToOthers();
		}		
	};

	/**
	 * Text that is not a number is logged and no toast is shown.
	 */
	@Override
	public void getGold(String data) {
		try {
			GoldToast.getInstance(this).setGoldNum(Integer.parseInt(data));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the lottery share details that setShareInfo reads later, once the share link has been
	 * fetched.
	 */
	@Override
	public void share(String lotteryName, String lotteryUrl) {//js调用此接口分享
		this.lotteryName = lotteryName;
		this.lotteryUrl = lotteryUrl;
		mWebView.post(new Runnable() {
			
			@Override
			public void run() {
				showShareView();
			}
		});
	}
	@Override
	public void showGoldWithCount(String goldCount) {
		try {
			GoldToast.getInstance(this).setGoldNum(Integer.parseInt(goldCount));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void startContact(String id, String name) {
		ContactDetailActivity.startActivity(this, id, name);
	}
	
	/**
	 * Saves the joined lottery id in SPUtil.
	 */
	@Override
    public void notifyJoin(String lotteryId) {
		SPUtil.getInstance(this).setLotteryId(lotteryId);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean queryNetStatus() {//网页查询网络状态
		boolean netStatus = NetUtils.isNetworkConnected(this);
		if(!netStatus){
			BaseToastV.getInstance(this).showToastShort("请检查网络");
		}
		
		return netStatus;
	}

	/**
	 * Runs on each progress tick. It refreshes currentUrl and turns JavaScript on each time. Every
	 * tick at 50 or above hides the loading panel and calls removeSpotByEarnCode again.
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		currentUrl = view.getUrl();
    	view.getSettings().setJavaScriptEnabled(true);
    	if(newProgress >= 50){
    		loadingLL.setVisibility(View.GONE);
    		NewEarnGoldMethodMessageManager.getManager(this).removeSpotByEarnCode(code);
    	}
    	
    	if(newProgress == 100){
    		setTitleGone(currentUrl);
			setTitle(currentUrl, view);
			mWebView.setVisibility(View.VISIBLE);
			// Remembers the lotteryId of a detail page. For example,
			// ".../LottInfo/Details?...&lotteryId=42" sets currentLotteryId to "42".
			if(!TextUtils.isEmpty(currentUrl) 
					&& currentUrl.toUpperCase().startsWith(storeDetailUrl.toUpperCase())){
				Map<String, String> mapRequest = UrlResolution.URLRequest(currentUrl);
				if(mapRequest.keySet() != null){
	            	for(String strRequestKey : mapRequest.keySet()) {
	            		if(strRequestKey.equalsIgnoreCase("lotteryId")){
	            			currentLotteryId = mapRequest.get(strRequestKey);
	            		}
	            	}
	            }
			}
    	}
	}

	/**
	 * Always returns true, so the WebView never follows a link by itself. Links with the
	 * "newbrowser" prefix open outside. Other app-host links without "tel:" are reloaded here with
	 * extraHeaders, so the header goes with in-app navigation too.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.getSettings().setJavaScriptEnabled(true);
		if (url.startsWith("newbrowser")) {//在webview中点击“_blank”标签的连接无效问题
			startBrowser(url);
		}else if( url.indexOf("tel:") < 0 && UrlResolution.isAppHost(url)){
			view.loadUrl(url, extraHeaders);
		}else {//电话号码和别的网站交给系统（拨号、浏览器），不带本应用的头和 js 接口
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		//返回true表示由自身根据url处理跳转
		return true;
	}

	/**
	 * Swaps to the failure panel. A tap on that panel reloads currentUrl.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		mWebView.setVisibility(View.GONE);
    	loadingLL.setVisibility(View.GONE);
    	loadFail.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		urls.add(url);
		// The injected script gives every target="_blank" link a "newbrowser:" prefix. Clicks on
		// those links then reach shouldOverrideUrlLoading with the prefix and open outside the
		// app.
		mWebView.loadUrl("javascript:(function(){" + //遍历方法找到所有的a标签给其加上一个new标识    
                "var objs = document.getElementsByTagName(\"a\"); " +    
                "for(var i=0;i<objs.length;i++)  " +    
                "{" +    
                "    var link=objs[i]; " +    
                "var target=link.getAttribute(\"target\");" +
                " if(target && target==\"_blank\"){" +
                " link.href = \"newbrowser:\"+link.href;}" +  
                "}" +    
            "})" +    
            "()");
		currentUrl = url;
		System.err.println("currentUrl=" + currentUrl);
		// A finished list page makes itself the root of the history. This prefix test is
		// case-sensitive, while the back handling compares in upper case.
		String listUrl = AddressConfig.getInstance().getAddress("GameAddress") 
				+ "lottInfo/list";
		if(!TextUtils.isEmpty(url) 
				&& url.startsWith(listUrl)){
			mWebView.clearHistory();
		}
	}

	/**
	 * Downloads this app through LoadAppTask. Until the task fails or a download-complete
	 * broadcast arrives, repeat calls only show the "updating" toast.
	 */
	@Override
	public void update() {
		if(!isUpdate){
			isUpdate = true;
			BaseTask loadAppTask = new LoadAppTask(this, AppSystem.getInstance().getAppId(), new LoadAppTask.ILoadFail() {
				@Override
				public void appLoadFail() {
					isUpdate = false;
				}
			});
			excuteTask(loadAppTask);
		} else {
			BaseToastV.getInstance(this).showToastShort("正在更新");
		}
	}

	/**
	 * Same guard scheme as update, using isLoading and the given app id.
	 */
	@Override
	public void loadApp(String appId) {
		if(!isLoading){
			isLoading = true;
			BaseTask loadAppTask = new LoadAppTask(this, appId, new LoadAppTask.ILoadFail() {
				@Override
				public void appLoadFail() {
					isLoading = false;
				}
			});
			excuteTask(loadAppTask);
		}else{
			// A repeat request shows a custom centred toast built from a TextView.
			Toast t = new Toast(this);
			t.setDuration(Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			TextView tv = new TextView(this);
			tv.setText("正在下载");
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(R.drawable.dialog_background); 
			tv.setTextSize(20);
			t.setView(tv);
			t.show();
		}
		
	}
	
	/**加载店铺APP
	 * @param orderId 订单id
	 * @param appId 业务id
	 */
	@Override
	public void cashPay(String orderId, String appId) {
		// Ignores repeat calls while a cash order is being reported. The flag is cleared when the
		// network check fails or the task calls back.
		if(!cashPay){
			cashPay = true;
			cashToLoadStoreApp(orderId, appId);
		}
	}
	
	
	private void cashToLoadStoreApp(final String orderId, String appId){
		// 通知后台订单信息
		if(!NetworkUtils.isNetworkAvailable(this)){
			BaseToastV.getInstance(this).showToastShort("请检查网络");
			cashPay = false;
		}else if(orderId != null){
			// The app id is saved in WebSpUtil, then read back from there for the task.
			WebSpUtil.getInstance().setCustom_appId(appId);
			BaseTask notifyOrderStatusTask = new NotifyOrderStatusTask(orderId, WebSpUtil.getInstance().getCustom_appId(), "1", new NotifyOrderStatusTask.INotifyOrderStatusCallback() {
				
				@Override
				public void notifyCashPay(int code) {
					cashPay = false;
					Intent intent = new Intent(BaseWebContentActivity.this, LoadAppActivity.class);
					if(code == 1){
						intent.putExtra("paycode", 0);
						intent.putExtra("outTradeId", orderId);
						intent.putExtra("payType", 1);
					}else if(code == 2){
						intent.putExtra("paycode", -1);
						intent.putExtra("outTradeId", orderId);
						intent.putExtra("payType", 1);
					}
					startActivity(intent);
				}
			});
			
			executeExclude(notifyOrderStatusTask);
		}
	}
	
	@Override
	public void goldPay(String objectJson) {
		// Same single-flight guard as cashPay, using goldPay.
		if(!goldPay){
			goldPay = true;
			startGoldPay(objectJson);
		}
	}
	
	
	private void startGoldPay(final String objectJson){
		if(!NetworkUtils.isNetworkAvailable(this)){
			BaseToastV.getInstance(this).showToastShort("请检查网络");
			goldPay = false;
		}else {
			// A null parse result, such as from bad JSON, clears the guard and stops here.
			LotteryPayData data = GsonUtil.parseMessage(objectJson, LotteryPayData.class);
			if (data == null) {
				BaseToastV.getInstance(this).showToastShort("商品信息获取失败");
				goldPay = false;
				return;
			}
			WebSpUtil.getInstance().clearCustom();
			WebSpUtil.getInstance().setCustom_appId(data.getAppId());
			String lotteryId = data.getLotteryId();
			// When the page gives no lotteryId, the last detail page's id is used.
			if(TextUtils.isEmpty(lotteryId)){
				lotteryId = currentLotteryId;
			}
			// This detail page address, with IsError=false and ErrorCount=0, is saved as the
			// custom URL in WebSpUtil.
			String url = AddressConfig.getInstance().getAddress("GameAddress") 
					+ "LottInfo/Details?sessionId=" + ContextDTO.getCurrentSessionId() 
					+ "&deviceId=" + ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() 
					+ "&appId=" + AppSystem.getInstance().getAppId() 
					+ "&IsError=false&ErrorCount=0&lotteryId=" + lotteryId;
			WebSpUtil.getInstance().setCustom_url(url);
			BaseTask getStoreInfoTask = new GetStoreInfoTask(new GetStoreInfoTask.IGetStoreInfoCallback() {
				
				@Override
				public void saveStoreInfo(StoreOwnerInfo dto) {
					// The guard is cleared as soon as store info comes back, before the password
					// check runs.
					goldPay = false;
					if (dto == null) {
						BaseToastV.getInstance(BaseWebContentActivity.this)
								.showToastShort("请稍后重试");
					} else {
						// The same JSON is parsed a second time as PayeeData. The store owner then
						// fills in payee name and id, and the notify address and return screen are
						// set.
						PayeeData dataVO = GsonUtil.parseMessage(objectJson, PayeeData.class);
						String payeeName = dto.getName();
				        String payeeId = dto.getOwnerId();
				        dataVO.setPayeeName(payeeName);
				        dataVO.setPayeeId(payeeId);
				        dataVO.setPayEndsActivity(PAY_ENDS_ACTIVITY);
					    dataVO.setNotifyUrl(AddressConfig.getInstance().getAddress("BTPAddress")
					            + "PaymentNotify/Goldpay");

					    checkGoldPayPassword(dataVO);
					}
				}
			});
			
			excuteTask(getStoreInfoTask);
		}
	}
	
	/**
     * 检查是不是有支付密码
     */
    private void checkGoldPayPassword(final PayeeData data) {
        // Asks the gold account service whether a payment password exists, and acts on the code in
        // the callback.
        String hasPwdUrl = AddressConfig.getInstance().getGoldAddress()
                + "Pelmedor.AMP.FSP.SV.GoldAccountSV.svc/HasPassword";
        HasPwdTask task = new HasPwdTask(hasPwdUrl, this);
        task.setCallBack(new IHasPwdCallBack() {

            @Override
            public void doTaskBasisPwdCode(int code) {
                /*
                 * 返回0表示有密码 返回1表示没密码
                 */
                if (0 == code) {
                    if (data != null) {
                        Intent intent = new Intent(BaseWebContentActivity.this,
                            PaymentInfoActivity.class);
                        intent.putExtra("payInfo", data);
                        startActivity(intent);
                    }
                } else if (1 == code) {
                    Intent intent = new Intent(BaseWebContentActivity.this,
                        SetPayPwdActivity.class);
                    startActivity(intent);
                } else {
                    BaseToastV.getInstance(BaseWebContentActivity.this).showToastShort(
                        "请重试");
                }
            }
        });
        excuteTask(task);
    }

	@Override
	public void gotoRecharge(String notifyUrl) {
		// notifyUrl is stored even when the user is offline or not logged in.
		this.notifyUrl = notifyUrl;
		if(!NetworkUtils.isNetworkAvailable(this)){
			BaseToastV.getInstance(this).showToastShort("请检查网络");
		}else if (ILoginService.getIntance().isUserLogin()){
			Intent intent = new Intent();
			intent.setClassName(this, "com.pelmedor.gold.RechargeActivityNew");
			// Request code 1. onActivityResult checks only the result code.
			startActivityForResult(intent, 1);
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		
	}
	/**
	 * Map keys used to hand the pay result and its order DTO from the pay thread to the handler.
	 */
	private static final String ALIPAY_RESULT_KEY = "alipayResult";
	private static final String ALIPAY_DATA_KEY = "alipayData";
	/**
	 * Single-flight guard for Alipay. It is cleared on failure paths and when the handler gets the
	 * result.
	 */
	private boolean aliPay = false;
	@Override
	public void storeAlipay(String objectJson) {
		if(!aliPay){
			aliPay = true;
			pay(objectJson);
		}
	}
	
	/**
	 * Message code the pay thread sends after each pay call returns, whatever the outcome.
	 */
	private static final int PAY_ALI_SUCCESS = 1001;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// 重写handleMessage方法,根据msg中what的值判断是否是需要处理的消息,还是系统消息
		@Override
		public void handleMessage(final Message msg) {
			@SuppressWarnings("unchecked")
			final
			Map<String, Object> resultData = (Map<String, Object>) msg.obj;
			String result = "";
					if(result != null){
						String payResult = (String) resultData.get(ALIPAY_RESULT_KEY);
						switch (msg.what) {
						case PAY_ALI_SUCCESS:
							try {
								// The guard is cleared before parsing. An exception from
								// aliToLoadStoreApp is swallowed, so no screen opens but a new
								// payment can start.
								aliPay = false;
								aliToLoadStoreApp(resultData, payResult);
								
							} catch (Exception e) {
							}
							break;
						default:
							break;
						}
					}
		};
	};
	
	/**
	 * Reads the status code from the first ";" segment. For example, "resultStatus={9000};memo={}"
	 * gives "resultStatus={9000}", then "{9000}", then 9000. The 9000 branch shows success and
	 * passes the order id when the DTO is present. Any other code shows the message found in
	 * sResultStatus, or "操作失败" when none is found, and sends paycode -1.
	 */
	private void aliToLoadStoreApp(Map<String, Object> resultData, String result){
		String status = result.split(";")[0];
		String strRet = status.split("=")[1];
		String resultStatus = strRet.replace("{", "").replace("}", "");
		int resultCode = Integer.valueOf(resultStatus);
		Intent intent = new Intent(BaseWebContentActivity.this, LoadAppActivity.class);
		if(resultCode == 9000){
			BaseToastV.getInstance(BaseWebContentActivity.this).showToastShort("支付成功");
			AlipayDTO dto = (AlipayDTO) resultData.get(ALIPAY_DATA_KEY);
			if(dto != null){
				intent.putExtra("paycode", 0);
				intent.putExtra("outTradeId",  dto.getOrderId());
				intent.putExtra("payType", 2);
			}else{
				intent.putExtra("paycode", -1);
			}
		}else{
			String resultmsg = sResultStatus.get(resultCode);
			if(resultmsg == null || "".equals(resultmsg)){
				resultmsg = "操作失败";
			}
			intent.putExtra("paycode", -1);
			BaseToastV.getInstance(BaseWebContentActivity.this).showToastShort(resultmsg);
		}
		
		startActivity(intent);
	}
	
	private Map<String, String> sResultStatus = new HashMap<String, String>();
	
	/**
	 * parner, seller and rsaPrivate are filled from the fetched merchant info just before each
	 * order is built and signed.
	 */
	public String parner = "";// 合作身份者ID
	
	public String seller = "";// 商家支付宝账号
	
	public String rsaPrivate = "";// 商家私钥
	
	public String reaPublic = "";//支付宝公钥 
	
	/**
	 * Checks the network, parses the order, fetches merchant payment info, then builds and signs
	 * the order. Any missing partner, seller or private key clears the guard and stops.
	 */
	public void pay(String objectJson) {
		try {
			if (!NetworkUtils.isNetworkAvailable(BaseWebContentActivity.this)) {
				BaseToastV.getInstance(BaseWebContentActivity.this).showToastShort(
						"请检查网络");
				aliPay = false;
			} else {
				final AlipayDTOWithAppId dto = GsonUtil.parseMessage(objectJson,
						AlipayDTOWithAppId.class);
				if (dto == null) {
					BaseToastV.getInstance(BaseWebContentActivity.this)
							.showToastShort("商品信息获取失败");
					aliPay = false;
				} else {
					WebSpUtil.getInstance().setCustom_appId(dto.getAppId());
					BaseTask getAlipayInfoTask = new GetAlipayInfoTask(
							BaseWebContentActivity.this, new GetAlipayInfoTask.IGetAlipayInfoCallback() {

								@Override
								public void initAlipayInfo(AlipaySDTO alipay) {
									if (alipay == null
											|| TextUtils.isEmpty(alipay.getAliPayPartnerId())
											|| TextUtils.isEmpty(alipay.getAliPaySeller())
											|| TextUtils.isEmpty(alipay
													.getAliPayPrivateKey())) {
										BaseToastV.getInstance(BaseWebContentActivity.this)
												.showToastShort("商家支付宝信息获取失败");
										aliPay = false;
									} else {
										parner = alipay.getAliPayPartnerId();
										seller = alipay.getAliPaySeller();
										rsaPrivate = alipay.getAliPayPrivateKey();
										// 订单
										String info = getNewOrderInfo(dto);

										// 对订单做RSA 签名
										String sign = Rsa.sign(info, rsaPrivate);
										// The signature is URL-encoded, then appended with
										// sign_type. The signed text is exactly the order string,
										// so it must not change after signing.
										sign = URLEncoder.encode(sign);
										info += "&sign=\"" + sign + "\"&" + getSignType();

										Log.i("ExternalPartner", "start pay");
										Log.i("alipay", "info = " + info);

										// start the pay.
										final String orderInfo = info;

										// AliPay.pay returns only with its result string, so it
										// runs on its own thread, and the result travels to the UI
										// thread through handler.
										Thread payThread = new Thread() {
											public void run() {
												AliPay alipay = new AliPay(
														BaseWebContentActivity.this,
														handler);

												String result = alipay.pay(orderInfo);
												Map<String, Object> map = new HashMap<String, Object>();
												Log.i("alipay", "result = " + result);
												Message msg = new Message();
												msg.what = PAY_ALI_SUCCESS;
												map.put(ALIPAY_RESULT_KEY, result);
												map.put(ALIPAY_DATA_KEY, dto);
												msg.obj = map;
												handler.sendMessage(msg);
											}
										};
										payThread.start();
									}
								}
							});
					excuteTask(getAlipayInfoTask);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(BaseWebContentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			
		}
	}
	
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * Builds key="value" pairs joined by "&": partner, order id, subject, body, price, notify
	 * address, service, charset, return address, payment type, seller and timeout. Only the two
	 * addresses are URL-encoded, and the DTO values go in as they are.
	 */
	private String getNewOrderInfo(final AlipayDTOWithAppId dto) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(parner);
		sb.append("\"&out_trade_no=\"");
		sb.append(dto.getOrderId());
		sb.append("\"&subject=\"");
		sb.append(dto.getSubject());
		sb.append("\"&body=\"");
		sb.append(dto.getBody());
		sb.append("\"&total_fee=\"");
		sb.append(dto.getPrice());
		sb.append("\"&notify_url=\"");
		sb.append(URLEncoder.encode(AddressConfig.getInstance().getAddress("BTPAddress")
	            + "PaymentNotify/Alipay"));

		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(seller);

		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");		
		return sb.toString();
	}
	
	/**
	 * Returns the logged-in user's id. Otherwise it opens the login screen and returns an empty
	 * string.
	 */
	@Override
	public String getUserId_2() {
		String userId = "";
		if (ILoginService.getIntance().isUserLogin()) {
			userId = ILoginService.getIntance().getLoginUserId();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

		return userId;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that comes back with RESULT_RECHARGED refreshes the page.
		if(resultCode == RechargeActivityNew.RESULT_RECHARGED){
			notifyWebView();
		}
	}
	
	/**
	 * Reloads currentUrl with the headers, not notifyUrl itself. notifyUrl only decides whether to
	 * reload.
	 */
	private void notifyWebView(){
		if(!TextUtils.isEmpty(notifyUrl)){
			mWebView.loadUrl(currentUrl, extraHeaders);
		}
	}
	
	/**
	 * These prefixes are computed once, when the class is initialized, from AddressConfig, so
	 * later address changes do not affect them.
	 */
	private static final String questionUrl = AddressConfig.getInstance().getAddress("Advertisement")
    			+ "catechism";
	   private static final String storeDetailUrl = AddressConfig.getInstance().getAddress("GameAddress") + "LottInfo/Details";
	   private static final String personInfoUrl = AddressConfig.getInstance().getAddress("GameAddress") + "LottInfo/PersonInfo";
	   /**
	    * Single-flight guards for goldPay and cashPay, cleared by their network checks and task
	    * callbacks.
	    */
	   private boolean goldPay = false;
	   private boolean cashPay = false;
	   
	   private static final String LOADURL_CONFIG = "";
}
