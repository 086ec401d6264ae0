package com.jh.advertisement.web;

import static com.jh.ccp.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.advertisement.view.R;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.paymentcomponent.PaymentInfoActivity;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.GoldTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The ads on the gold hub's "推广" list open their web pages in CustomHtmlUrlActivity: a
 * single-commodity shop link (on the store's BTPAddress) gets the title "商品详情", a plain ad "推广".
 * The shop page's gold payment ends unpaid, and the pay-end screen it names opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomHtmlUrlActivityTest {

	@Test
	public void shopAdsGoldPaymentEndsUnpaidAndAPlainAdIsTitledPromotion() throws Exception {
		String base = GoldTestSupport.start();
		GoldTestSupport.login("13900000001");
		GoldMainActivity gold = Robolectric.buildActivity(GoldMainActivity.class).setup().get();
		LinearLayout ads = gold.findViewById(R.id.gold_my_ad_list);
		waitFor(() -> ads.getChildCount() > 1);
		TextView ad = (TextView) ads.getChildAt(0);
		assertEquals("晶华小店：保温杯特惠", ad.getText().toString());
		ad.performClick();
		CustomHtmlUrlActivity page = open(GoldTestSupport.nextStarted());
		assertEquals("商品详情", ((TextView) page.findViewById(R.id.custom_title)).getText().toString());
		WebView webView = page.findViewById(R.id.custom_webview);
		ShadowWebView shadow = shadowOf(webView);
		String url = AddressConfig.getInstance().getAddress("BTPAddress") + "Store/Commodity?appId=store-1&commodityIds=c-1";
		assertEquals(url, shadow.getLastLoadedUrl());
		assertEquals("store-1", WebSpUtil.getInstance().getCustom_appId());
		shadow.getWebViewClient().onPageFinished(webView, url);
		assertEquals(View.GONE, page.findViewById(R.id.custom_content_loading).getVisibility());

		// 金币支付, with the order the page's script makes: a pay password is set first; then the gold
		// service refuses it, and the pay-end screen the page names is the manifest's alias of
		// LoadStoreAppActivity, which closes on an unpaid order
		String order = GoldTestSupport.http(base + "Pelmedor.BTP.SV.StoreSV.svc/CreateOrder",
				"{\"commodityId\":\"c-1\",\"userId\":\"" + ContextDTO.getUserId() + "\"}");
		CustomHtmlUrlActivity.GoldPayInterface goldPay = (CustomHtmlUrlActivity.GoldPayInterface) shadow.getJavascriptInterface("GoldPay");
		goldPay.goldPay(order);
		GoldTestSupport.setPayPassword(GoldTestSupport.nextStarted(), "123456");
		goldPay.goldPay(order);
		PaymentInfoActivity payment = Robolectric.buildActivity(PaymentInfoActivity.class, GoldTestSupport.nextStarted()).setup().get();
		((EditText) payment.findViewById(com.pelmedor.gold.R.id.gold_pay_pwd)).setText("123456");
		payment.findViewById(com.pelmedor.gold.R.id.gold_pay_submit).performClick();
		Intent end = GoldTestSupport.nextStarted();
		assertEquals(-1, end.getIntExtra("paycode", 0));
		ActivityInfo screen = page.getPackageManager().getActivityInfo(end.getComponent(), 0);
		assertEquals(LoadStoreAppActivity.class.getName(), screen.targetActivity);
		assertTrue(Robolectric.buildActivity(LoadStoreAppActivity.class, end).setup().get().isFinishing());

		ad = (TextView) ads.getChildAt(1);
		assertEquals("答题赢保温杯", ad.getText().toString());
		ad.performClick();
		page = open(GoldTestSupport.nextStarted());
		assertEquals("推广", ((TextView) page.findViewById(R.id.custom_title)).getText().toString());
		webView = page.findViewById(R.id.custom_webview);
		assertEquals(base + "AdPage/Show?adId=ad-2", shadowOf(webView).getLastLoadedUrl());

		// the ad page's link to the advertiser's own site opens in the browser, not in this page
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.example.com/");
		assertEquals(base + "AdPage/Show?adId=ad-2", shadowOf(webView).getLastLoadedUrl());
		assertEquals("http://www.example.com/", GoldTestSupport.nextStarted().getDataString());
	}

	private static CustomHtmlUrlActivity open(Intent started) {
		return Robolectric.buildActivity(CustomHtmlUrlActivity.class, started).setup().get();
	}
}
