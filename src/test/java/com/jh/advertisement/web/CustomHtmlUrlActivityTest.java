package com.jh.advertisement.web;

import static com.jh.ccp.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.advertisement.view.R;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.GoldTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * A shop ad on the gold hub's "推广" list opens the ad's web page in CustomHtmlUrlActivity: a
 * single-commodity shop link gets the title "商品详情" and the shop page of the store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomHtmlUrlActivityTest {

	@Test
	public void shopAdOpensTheShopPage() throws Exception {
		String base = GoldTestSupport.start();
		GoldTestSupport.login("13900000001");
		GoldMainActivity gold = Robolectric.buildActivity(GoldMainActivity.class).setup().get();
		LinearLayout ads = gold.findViewById(R.id.gold_my_ad_list);
		waitFor(() -> ads.getChildCount() > 0);
		TextView ad = (TextView) ads.getChildAt(0);
		assertEquals("晶华小店：保温杯特惠", ad.getText().toString());
		ad.performClick();
		Intent started = GoldTestSupport.nextStarted();

		CustomHtmlUrlActivity page = Robolectric.buildActivity(CustomHtmlUrlActivity.class, started).setup().get();
		assertEquals("商品详情", ((TextView) page.findViewById(R.id.custom_title)).getText().toString());
		WebView webView = page.findViewById(R.id.custom_webview);
		ShadowWebView shadow = shadowOf(webView);
		String url = base + "Store/Commodity?appId=store-1&commodityIds=c-1";
		assertEquals(url, shadow.getLastLoadedUrl());
		assertEquals("store-1", WebSpUtil.getInstance().getCustom_appId());
		String html = GoldTestSupport.http(url, null);
		assertTrue(html, html.contains("保温杯 ￥39.00"));

		shadow.getWebViewClient().onPageFinished(webView, url);
		assertEquals(View.GONE, page.findViewById(R.id.custom_content_loading).getVisibility());
	}
}
