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
import com.jh.common.bean.ContextDTO;
import com.jh.paymentcomponent.PaymentInfoActivity;
import com.jh.paymentcomponent.SetPayPwdActivity;
import com.jh.paymentcomponent.model.PayeeData;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.GoldTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * A shop ad on the gold hub's "推广" list opens the ad's web page in CustomHtmlUrlActivity: a
 * single-commodity shop link gets the title "商品详情" and the shop page of the store stand-in. Its
 * gold payment ends unpaid, and the pay-end screen it names opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomHtmlUrlActivityTest {

	@Test
	public void shopAdOpensTheShopPageWhoseGoldPaymentEndsUnpaid() throws Exception {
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

		// 金币支付, with the order the page's script makes: the user has no pay password
		String order = GoldTestSupport.http(base + "Pelmedor.BTP.SV.StoreSV.svc/CreateOrder",
				"{\"commodityId\":\"c-1\",\"userId\":\"" + ContextDTO.getUserId() + "\"}");
		((CustomHtmlUrlActivity.GoldPayInterface) shadow.getJavascriptInterface("GoldPay")).goldPay(order);
		assertEquals(SetPayPwdActivity.class.getName(), GoldTestSupport.nextStarted().getComponent().getClassName());
		// with a password the gold service refuses it; the pay-end screen the page names is the
		// manifest's alias of LoadStoreAppActivity, which closes on an unpaid order
		PayeeData pay = GsonUtil.parseMessage(order, PayeeData.class);
		pay.setPayEndsActivity("com.jh.news.v4.table.LoadStoreAppActivity");
		Intent info = new Intent(page, PaymentInfoActivity.class).putExtra("payInfo", pay);
		PaymentInfoActivity payment = Robolectric.buildActivity(PaymentInfoActivity.class, info).setup().get();
		((EditText) payment.findViewById(com.pelmedor.gold.R.id.gold_pay_pwd)).setText("123456");
		payment.findViewById(com.pelmedor.gold.R.id.gold_pay_submit).performClick();
		Intent end = GoldTestSupport.nextStarted();
		assertEquals(-1, end.getIntExtra("paycode", 0));
		ActivityInfo screen = page.getPackageManager().getActivityInfo(end.getComponent(), 0);
		assertEquals(LoadStoreAppActivity.class.getName(), screen.targetActivity);
		assertTrue(Robolectric.buildActivity(LoadStoreAppActivity.class, end).setup().get().isFinishing());
	}
}
