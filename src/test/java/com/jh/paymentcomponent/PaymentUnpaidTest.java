package com.jh.paymentcomponent;

import static com.pelmedor.gold.GoldTestSupport.http;
import static com.jh.ccp.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.ccp.AppScreens;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.paymentcomponent.webpay.WebViewManger;
import com.pelmedor.gold.BaseWebContentActivity;
import com.pelmedor.gold.GoldTestSupport;
import com.pelmedor.gold.R;
import com.pelmedor.gold.RechargeActivityNew;
import com.pelmedor.gold.cash.InterfaceUrlManager;
import com.pelmedor.gold.lottery.adlottery.LoadAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The winner of a lottery tries to pay for the prize on the details page: gold pay, once a pay
 * password is set, is not done, Alipay has no merchant keys, cash on delivery is not confirmed, and
 * a gold recharge is not paid by Alipay; every attempt ends unpaid, and 我的订单 lists them so.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentUnpaidTest {

	@Test
	public void winnersPaymentAttemptsEndUnpaidAndMyOrdersListsThemSo() throws Exception {
		GoldTestSupport.start();
		String details = InterfaceUrlManager.getGamePageUrl(RuntimeEnvironment.getApplication(),
				"LottInfo/Details?IsError=false&ErrorCount=0&lotteryId=lottery-3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebContentActivity.class);
		intent.putExtra("url", details);
		intent.putExtra("code", "LotteryInfo");
		// two players join on the details page; the draw falls on the second, who signs in on the
		// launcher
		GoldTestSupport.login("13800000005");
		GoldTestSupport.join(shadowOf(Robolectric.buildActivity(BaseWebContentActivity.class, intent).setup().get()
				.<WebView>findViewById(R.id.gold_webview)), "lottery-3");
		ContextDTO.clearContext();
		HomePagerActivity home = AppScreens.home("13800000004");
		BaseWebContentActivity page = Robolectric.buildActivity(BaseWebContentActivity.class, intent).setup().get();
		ShadowWebView shadow = shadowOf(page.<WebView>findViewById(R.id.gold_webview));
		GoldTestSupport.join(shadow, "lottery-3");
		String html = http(details, null);
		Matcher pay = Pattern.compile("GoldPay\\.goldPay\\('([^)]*)'\\)").matcher(html);
		assertTrue(html, pay.find());
		String payJson = GoldTestSupport.unescape(pay.group(1));
		Matcher order = Pattern.compile("\"orderId\":\"([^\"]+)\"").matcher(payJson);
		assertTrue(order.find());

		// 金币支付 without a pay password: a matching one is set, and the next 金币支付 asks for it
		// and ends unpaid
		((WebViewManger.GoldPayInterface) shadow.getJavascriptInterface("GoldPay")).goldPay(payJson);
		GoldTestSupport.setPayPassword(GoldTestSupport.nextStarted(), "123456");
		((WebViewManger.GoldPayInterface) shadow.getJavascriptInterface("GoldPay")).goldPay(payJson);
		Intent next = GoldTestSupport.nextStarted();
		assertEquals(PaymentInfoActivity.class.getName(), next.getComponent().getClassName());
		PaymentInfoActivity payment = Robolectric.buildActivity(PaymentInfoActivity.class, next).setup().get();
		assertEquals("晶华小店店主", ((TextView) payment.findViewById(R.id.gold_pay_payee)).getText().toString());
		((EditText) payment.findViewById(R.id.gold_pay_pwd)).setText("123456");
		payment.findViewById(R.id.gold_pay_submit).performClick();
		waitFor(payment::isFinishing);
		assertEquals("金币支付未开通，支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, GoldTestSupport.nextStarted().getIntExtra("paycode", 0));

		// 支付宝支付: the shop has no Alipay keys, so the SDK is never called
		((WebViewManger.AliPayInterface) shadow.getJavascriptInterface("Alipay")).storeAlipay(payJson);
		waitFor(() -> "商家支付宝信息获取失败".equals(ShadowToast.getTextOfLatestToast()));

		// 货到付款: the order service does not confirm it; the pay-end screen closes at once
		((WebViewManger.CashPayInterface) shadow.getJavascriptInterface("CashPay")).cashPay(order.group(1), "store-1");
		next = GoldTestSupport.nextStarted();
		assertEquals(LoadAppActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(-1, next.getIntExtra("paycode", 0));
		LoadAppActivity end = Robolectric.buildActivity(LoadAppActivity.class, next).setup().get();
		assertTrue(end.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// 充值: the recharge order goes to Alipay, which answers unpaid; no "recharged" result
		((WebViewManger.RechargeInterface) shadow.getJavascriptInterface("recharge")).gotoRecharge(details);
		next = GoldTestSupport.nextStarted();
		assertEquals(RechargeActivityNew.class.getName(), next.getComponent().getClassName());
		RechargeActivityNew recharge = Robolectric.buildActivity(RechargeActivityNew.class, next).setup().get();
		((EditText) recharge.findViewById(R.id.gold_recharge_num)).setText("50");
		recharge.findViewById(R.id.gold_recharge_submit).performClick();
		waitFor(() -> "充值未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(recharge.isFinishing());

		// 我的订单 (Explore) lists the prize and the recharge, both unpaid
		home.findViewById(com.jh.ccp.R.id.tv_tab_explore).performClick();
		home.findViewById(com.jh.ccp.R.id.my_order).performClick();
		Activity orders = AppScreens.follow(home);
		String url = shadowOf(orders.<WebView>findViewById(com.jh.ccp.R.id.webView)).getLastLoadedUrl();
		assertEquals(AddressConfig.getInstance().getAddress("BTPAddress") + "Mobile/MyOrderList?user="
				+ ILoginService.getIntance().getLoginUserId(), url);
		html = http(url, null);
		assertTrue(html, html.contains("<li>金币充值 ￥50 未支付</li><li>保温杯 ￥1.00 未支付</li>"));
	}
}
