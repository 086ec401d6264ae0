/*
 * Shows a link in a WebView and lets the user forward it, republish it, copy its address or open
 * it in another app, while gathering a title and a first picture URL into the shared noticeLink
 * object those actions pass on. initData reads the incoming link, fixes up its scheme and loads
 * it; the chrome client tracks progress and the page title, and the view client reroutes
 * navigation and runs an injected script after each page. The picture URL comes from image
 * resources seen by onLoadResource and from the script's prompt reply caught in onJsPrompt, both
 * cut down by parseImageUrl. The isLoading flag, driven by progress, blocks forwarding and
 * republishing until a page reaches 100.
 */
package com.jh.ccp.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.bean.NoticeLinkTypeDTO;

import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class ShareLinkActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mRlWeb;
	private WebView mWebView;
	private ImageButton mIbBack;
	private ImageButton mIbRefresh;

	// WebView 是否已暂停
	private boolean isOnPause = false;

	private NoticeLinkTypeDTO noticeLink;
	private boolean isLoading; // 是否正在加载网页 
	private int type; //1：查看时不显示菜单
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; the title-bar spinner toggled
		// in onProgressChanged depends on this one.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		// initView must run first: initData uses mWebView, and the clients it installs touch
		// mIbBack and mIbRefresh.
		initView();
		initData();
	}
	
	private void initView(){
		setSupportProgressBarIndeterminateVisibility(false);
		mRlWeb= (RelativeLayout) findViewById(R.id.rl_web);
		mWebView= (WebView) findViewById(R.id.webView);
		mIbBack= (ImageButton) findViewById(R.id.bt_web_back);
		mIbRefresh= (ImageButton) findViewById(R.id.bt_web_refresh);
		
		mIbBack.setOnClickListener(this);
		mIbRefresh.setOnClickListener(this);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
	}
	
	private void initData(){
		final WebSettings webSettings = mWebView.getSettings();
		// 启用 JavaScript
		webSettings.setJavaScriptEnabled(true);
		// Builds the image script now, so obtainImage exists before onPageFinished runs it.
		initJavascript();
		// A missing extra gives 0, which keeps the menu shown; only 1 hides it.
		type=getIntent().getIntExtra("type", 0);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			noticeLink = (NoticeLinkTypeDTO) bundle.getSerializable("noticeLink");
		}
		
		if (noticeLink != null) {
			mActionBar.setTitle(noticeLink.getTitle());
			String url = noticeLink.getUrl();
			if (TextUtils.isEmpty(url)) {
				url = "http://www.baidu.com";
			} else if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			mWebView.loadUrl(url);
		} else {
			// An empty DTO is made so the callbacks and menu handlers that write into noticeLink
			// have an object even when no link was passed.
			noticeLink  = new NoticeLinkTypeDTO();
			mWebView.loadUrl("http://www.baidu.com");
			mActionBar.setTitle(getString(R.string.str_view_link));
		}

		webSettings.setDomStorageEnabled(true);
		// Pages are fetched from the network rather than the cache, so refresh and revisits show
		// current content.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		mWebView.setWebChromeClient(new MyChromClient());
		mWebView.setWebViewClient(new MyWebViewClent());
	}
	
	@Override
	public void onClick(View v) {
		// 回退
		if(v==mIbBack){
			// Back does nothing without history; onPageFinished also disables the button in that
			// case.
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}
		}else if(v==mIbRefresh){
			// 刷新
			mWebView.reload();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 查看的时候不展示菜单栏
		if (type != 1) {
			getSupportMenuInflater().inflate(R.menu.menu_share_link, menu);
		}
		// Returning true shows the menu even when type 1 left it empty.
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		final Intent intent = new Intent();
		// Before any action the DTO takes the page now shown, which after in-page navigation may
		// differ from the one first loaded, plus its current title as web content.
		noticeLink.setUrl(mWebView.getUrl());
		noticeLink.setWebContent(mWebView.getTitle());
		if(itemId == android.R.id.home){
			finish();
		}else if(itemId == R.id.menu_link_forward){
			// 转发
			if(!isLoading){
				intent.setClass(mContext, UserInfoListActivity.class);
				Bundle bundle = new Bundle();
				// getUrl can be empty before a page has loaded, so a default address is put in
				// before forwarding.
				if (TextUtils.isEmpty(noticeLink.getUrl())) {
					noticeLink.setUrl("http://www.baidu.com");
				}
				bundle.putSerializable("noticeLink", noticeLink);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				showToast(R.string.str_loading);
			}
			
		}else if(itemId == R.id.menu_link_micro_share){
			// 微分享
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if(!isLoading){
					intent.setClass(mContext, PublishLinkNoticeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("noticeLink", noticeLink);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}else{
					showToast(R.string.str_loading);
				}
			}else{
				showToast(getString(R.string.str_toast_no_storage_hide));
			}
		}else if(itemId == R.id.menu_link_copy_link){
			// 复制地址
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			// Copies the address of the page now shown, not the one first passed in.
			clipboard.setText(mWebView.getUrl());
			showToast(R.string.str_copied_to_the_clipboard);
		}else if(itemId == R.id.menu_link_open_browser){
			// 打开浏览器
			String url = mWebView.getUrl();
			if (TextUtils.isEmpty(url)) {
				url = "http://www.baidu.com";
			}
			Uri uri = Uri.parse(url);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			// Checking for a matching activity first turns a missing handler into a toast instead
			// of an exception from startActivity.
			List<ResolveInfo> list = getPackageManager()
			.queryIntentActivities(browserIntent, 0);
			if (list == null || list.size() == 0) {
				showToast(getString(R.string.str_application_of_no_support));
			}else{
				startActivity(browserIntent);
			}
		}
		
		// Every item, home included, still falls through to the base handler after being handled
		// here.
		return super.onOptionsItemSelected(item);
	}
	
	
	
	private class MyChromClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Any progress under 100 counts as loading: the spinner shows, isLoading blocks
			// forward and republish, and refresh stays disabled until 100 arrives.
			if (newProgress < 100) {
				setSupportProgressBarIndeterminateVisibility(true);
				isLoading = true;
				mIbRefresh.setEnabled(false);
				mIbRefresh.setImageResource(R.drawable.ic_fresh_normal);
			} else {
				setSupportProgressBarIndeterminateVisibility(false);
				isLoading = false;
				mIbRefresh.setEnabled(true);
				mIbRefresh.setImageResource(R.drawable.ic_fresh_pressed);
			}
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page title replaces the title taken from the incoming link, both in noticeLink
			// and on the action bar.
			noticeLink.setTitle(title);
			mActionBar.setTitle(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
				JsPromptResult result) {
			// Only prompts carrying OBTAIN_PREFIX are handled here; the script sends the prefix
			// followed by an image src or nothing. Confirming the result and returning true
			// suppresses the default prompt dialog.
			if (message != null && message.startsWith(OBTAIN_PREFIX)) {
				new Obtain().setPicUrl(message.substring(OBTAIN_PREFIX.length()));
				result.confirm();
				return true;
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}
	
	class MyWebViewClent extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//如果未开启，就开启返回按钮
			mIbBack.setEnabled(true);
			mIbBack.setImageResource(R.drawable.ic_back_pressed);
			//加载单条资讯
			if(url.startsWith("snssdk")){
				String groupid=url.substring(url.lastIndexOf("=")+1);
				url="http://web.toutiao.com/group/"+groupid;
			} else if (!URLUtil.isNetworkUrl(url)) {
				// Phone, mail, store and other non-web links open in the app that handles them.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning true keeps the WebView from trying the non-web link itself, whether or
				// not an app took it.
				return true;
			}
			view.loadUrl(url);
			// Loading the URL here and returning true keeps navigation inside this WebView.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Back state is recomputed after each page, since shouldOverrideUrlLoading enables it
			// on every navigation.
			if(!mWebView.canGoBack()){
				mIbBack.setEnabled(false);
				mIbBack.setImageResource(R.drawable.ic_back_normal);
			}else{
				mIbBack.setEnabled(true);
				mIbBack.setImageResource(R.drawable.ic_back_pressed);
			}
			
			// Every finished page runs the image-finding script. The script reports back through
			// onJsPrompt, which overwrites the first picture URL that onLoadResource may already
			// have set, when the page has an image that qualifies.
			mWebView.loadUrl(obtainImage.toString());
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onLoadResource(WebView view, String url) {
			// A resource is considered only when more than 2000 ms have passed since setPicUrl
			// last accepted one: with one accepted at 5000 ms, a resource at 6500 ms is skipped
			// and one at 7100 ms is checked. parseEndTime starts at 0, so the first qualifying
			// resource is checked.
			long currentTime = System.currentTimeMillis();
			if (currentTime - parseEndTime > 2000l) {
				setPicUrl(url);
			}
			super.onLoadResource(view, url);
		}
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			Uri uri = Uri.parse(url);
	        // Downloads are handed to whatever app handles the URL instead of being saved by the
	        // WebView.
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (mWebView != null) {
				// WebView onPause is reached by reflection; if it throws, the error is logged and
				// isOnPause stays false.
				mWebView.getClass().getMethod("onPause").invoke(mWebView,
						(Object[]) null);
				isOnPause = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		try {
			// The WebView is resumed only if onPause managed to pause it.
			if (isOnPause) {
				if (mWebView != null) {
					mWebView.getClass().getMethod("onResume").invoke(mWebView,
							(Object[]) null);
				}
				isOnPause = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			mWebView.clearCache(true);
			// The WebView is detached from its parent before destroy; afterwards mWebView is null,
			// so the null checks in onPause and onResume skip it.
			mRlWeb.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		isOnPause = false;
	}
	
	/**
	 * Marks prompt messages that come from the injected image script.
	 */
	private static final String OBTAIN_PREFIX = "obtain:";
	private StringBuffer obtainImage;
	/**
	 * Takes the src reported by the script; an empty src, or one parseImageUrl cannot cut, yields
	 * an empty string and leaves the current picture alone.
	 */
	class Obtain{
		public void setPicUrl(String picUrl){
			String imageUrl = parseImageUrl(picUrl);
			// No image found on the page keeps the picture onLoadResource may have found.
			if (!TextUtils.isEmpty(imageUrl)) {
				noticeLink.setFirstPicUrl(imageUrl);
			}
		}
	}
	/**
	 * Time of the last picture accepted by setPicUrl, used by the 2000 ms window in
	 * onLoadResource.
	 */
	private long parseEndTime = 0l;
	private void initJavascript() {
		// The script finds the first img taller than 100 pixels and reports its src attribute
		// through prompt, which onJsPrompt intercepts; the attribute comes back as written, so it
		// may be relative.
		obtainImage = new StringBuffer();
		obtainImage.append("javascript:(function(){");
		obtainImage.append("var imgTags = document.getElementsByTagName('img');");
		obtainImage.append("var imgURL = '';");
		obtainImage.append("for (var i = 0; i < imgTags.length; i++) {");
		obtainImage.append("if (imgTags[i].height > 100) {");
		obtainImage.append("imgURL = imgTags[i].getAttribute('src');break;");
		obtainImage.append("}}");
		obtainImage.append("prompt('" + OBTAIN_PREFIX + "' + (imgURL ? imgURL : ''));})()");
	}
	
	/**
	 * 设置 noticeLink 的首图 URL
	 */
	private void setPicUrl(String picUrl) {
		if (URLUtil.isNetworkUrl(picUrl) && picUrl.contains(".jpg")) {
			parseEndTime = System.currentTimeMillis();
			noticeLink.setFirstPicUrl(parseImageUrl(picUrl));
		}
	}
	
	/**
	 * 解析图片的URL
	 */
	private String parseImageUrl(String picUrl){
		String imageUrl = "";
		if (!TextUtils.isEmpty(picUrl)) {
			if (!(picUrl.endsWith(".jpg") || picUrl.endsWith(".jpeg"))) {
				try {
					int start = Math.max(picUrl.lastIndexOf("http://"), picUrl.lastIndexOf("https://"));
					// If neither extension occurs, end stays 0 and the result is empty, either
					// directly or through the caught exception; the same catch covers a scheme
					// that starts after the extension.
					int end = 0;
					if (picUrl.contains(".jpg")) {
						end = picUrl.indexOf(".jpg") + 4;
					} else if (picUrl.contains(".jpeg")) {
						end = picUrl.indexOf(".jpeg") + 5;
					}
					imageUrl = picUrl.substring(start, end);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				imageUrl = picUrl;
			}
		}
		return imageUrl;
	}
}
