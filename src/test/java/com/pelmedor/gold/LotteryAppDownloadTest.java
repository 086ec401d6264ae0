package com.pelmedor.gold;

import static com.jh.ccp.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.jh.ccp.AppScreens;
import com.jh.common.share.ShareView;
import com.jh.contact.ContactDetailActivity;
import com.jh.paymentcomponent.webpay.WebViewManger;
import com.pelmedor.gold.cash.InterfaceUrlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A lottery's details page (opened from the list page's link): its "下载" button (LoadApp bridge)
 * and the UpdateApp bridge find the shop's app and this app on the store stand-in and hand them
 * to the system DownloadManager; "联系商家" opens the merchant's contact; "分享" shares this
 * app's link.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryAppDownloadTest {

	private String base;
	private BaseWebContentActivity page;
	private ShadowWebView shadow;
	/**
	 * The details HTML is fetched over plain HTTP because the shadow web view does not run the
	 * page; the tests check the button markup in it before calling the bridge themselves.
	 */
	private String html;

	/** Signs in, opens the lottery list page and taps lottery-1's link. */
	private void openDetails() throws Exception {
		base = GoldTestSupport.start();
		GoldTestSupport.login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebContentActivity.class);
		intent.putExtra("url", InterfaceUrlManager.getGamePageUrl(RuntimeEnvironment.getApplication(), "lottInfo/list"));
		intent.putExtra("name", "好运来抽奖");
		intent.putExtra("code", "LotteryInfo");
		page = Robolectric.buildActivity(BaseWebContentActivity.class, intent).setup().get();
		WebView webView = page.findViewById(R.id.gold_webview);
		shadow = shadowOf(webView);
		// The link sits in an HTML attribute, so group 1 is unescaped before use (any &amp; in the
		// query becomes &); the leading slash stays outside the group because base already ends
		// with one.
		Matcher link = Pattern.compile("href=\"/(LottInfo/Details\\?[^\"]*lotteryId=lottery-1)\"")
				.matcher(GoldTestSupport.http(shadow.getLastLoadedUrl(), null));
		assertTrue(link.find());
		String details = base + GoldTestSupport.unescape(link.group(1));
		// True means the client took the link over, here by loading it in the same web view, as
		// the next assertion checks.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, details));
		assertEquals(details, shadow.getLastLoadedUrl());
		html = GoldTestSupport.http(details, null);
	}

	@Test
	public void detailsPageDownloadsTheShopsAppAndUpdatesThisApp() throws Exception {
		openDetails();
		assertTrue(html, html.contains("LoadApp.loadApp('store-1')\">下载晶华小店</button>"));
		((WebViewManger.LoadAppInterface) shadow.getJavascriptInterface("LoadApp")).loadApp("store-1");
		ShadowDownloadManager downloads = shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE));
		waitFor(() -> downloads.getRequestCount() == 1);
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals(base + "GameFiles/apk/store-1.apk", shadowOf(request).getUri().toString());
		assertEquals("晶华小店", shadowOf(request).getTitle().toString());
		assertEquals("开始下载晶华小店", ShadowToast.getTextOfLatestToast());

		((WebViewManger.UpdateAppInterface) shadow.getJavascriptInterface("UpdateApp")).update();
		// UpdateApp takes no argument and queues this app's own package as the second request.
		waitFor(() -> downloads.getRequestCount() == 2);
		assertEquals(base + "GameFiles/apk/ccp-app.apk", shadowOf(downloads.getRequest(1)).getUri().toString());
		assertEquals("开始下载企业聊天", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactTheMerchantOpensTheMerchantsContact() throws Exception {
		openDetails();
		assertTrue(html, html.contains("gotoContact.startContact('owner-store-1','晶华小店店主')\">联系商家</button>"));
		((WebViewManger.GotoContactInterface) shadow.getJavascriptInterface("gotoContact"))
				.startContact("owner-store-1", "晶华小店店主");
		Activity contact = AppScreens.started(page);
		assertTrue(contact instanceof ContactDetailActivity);
		TextView shown = (TextView) ((ViewGroup) contact.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("晶华小店店主\nowner-store-1", shown.getText().toString());
	}

	@Test
	public void shareSharesThisAppsLink() throws Exception {
		openDetails();
		ResolveInfo messenger = new ResolveInfo();
		messenger.activityInfo = new ActivityInfo();
		messenger.activityInfo.packageName = "com.example.messenger";
		messenger.activityInfo.name = "com.example.messenger.Send";
		// Registers one activity for text/plain ACTION_SEND so the share grid has an entry at
		// position 0.
		shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
				messenger);
		((WebViewManger.LotteryShareInterface) shadow.getJavascriptInterface("lotteryShare"))
				.share("好运来抽奖：蓝牙耳机", base + "GameFiles/image?lotteryId=lottery-1");
		ShareView share = page.findViewById(R.id.game_content_share);
		waitFor(() -> share.getVisibility() == View.VISIBLE);
		((GridView) share.getChildAt(2)).performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// The started intent wraps the send intent in EXTRA_INTENT, so the text is read from the
		// inner one; it carries the app's download link, not the image URL passed to share.
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("我正在参加\"企业聊天\"发起的好运来抽奖，一起来赚金币，换大奖吧！ " + base + "GameFiles/apk/ccp-app.apk",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
