package com.pelmedor.gold;

import static com.jh.ccp.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.jh.paymentcomponent.webpay.WebViewManger;
import com.pelmedor.gold.cash.InterfaceUrlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A lottery's details page (opened from the list page's link) offers the prize shop's app; its
 * "下载" button (LoadApp bridge) finds the package on the store stand-in and hands it to the
 * system DownloadManager.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryAppDownloadTest {

	@Test
	public void detailsPageDownloadsTheShopsApp() throws Exception {
		String base = GoldTestSupport.start();
		GoldTestSupport.login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebContentActivity.class);
		intent.putExtra("url", InterfaceUrlManager.getGamePageUrl(RuntimeEnvironment.getApplication(), "lottInfo/list"));
		intent.putExtra("name", "好运来抽奖");
		intent.putExtra("code", "LotteryInfo");
		BaseWebContentActivity page = Robolectric.buildActivity(BaseWebContentActivity.class, intent).setup().get();
		WebView webView = page.findViewById(R.id.gold_webview);
		ShadowWebView shadow = shadowOf(webView);

		// tap the lottery's link on the list page
		Matcher link = Pattern.compile("href=\"/(LottInfo/Details\\?[^\"]*lotteryId=lottery-1)\"")
				.matcher(GoldTestSupport.http(shadow.getLastLoadedUrl(), null));
		assertTrue(link.find());
		String details = base + GoldTestSupport.unescape(link.group(1));
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, details));
		assertEquals(details, shadow.getLastLoadedUrl());
		String html = GoldTestSupport.http(details, null);
		assertTrue(html, html.contains("LoadApp.loadApp('store-1')\">下载晶华小店</button>"));

		((WebViewManger.LoadAppInterface) shadow.getJavascriptInterface("LoadApp")).loadApp("store-1");
		ShadowDownloadManager downloads = shadowOf((DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE));
		waitFor(() -> downloads.getRequestCount() == 1);
		DownloadManager.Request request = downloads.getRequest(0);
		String apk = base + "GameFiles/apk/store-1.apk";
		assertEquals(apk, shadowOf(request).getUri().toString());
		assertEquals("晶华小店", shadowOf(request).getTitle().toString());
		assertTrue(GoldTestSupport.http(apk, null).contains("store-1"));
	}
}
