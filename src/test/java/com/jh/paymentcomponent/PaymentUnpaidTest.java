package com.jh.paymentcomponent;

import static com.pelmedor.gold.GoldTestSupport.http;
import static com.jh.ccp.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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
 * The winner of a lottery tries to pay for the prize on the details page: gold pay needs a pay
 * password that cannot be set, Alipay has no merchant keys, cash on delivery is not confirmed, and a
 * gold recharge is not paid by Alipay; every attempt ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentUnpaidTest {

	@Test
	public void winnersPaymentAttemptsEndUnpaid() throws Exception {
		String base = GoldTestSupport.start();
		String join = base + "Pelmedor.AMP.Game.BP.LotteryBP.svc/JoinLottery";
		String details = InterfaceUrlManager.getGamePageUrl(RuntimeEnvironment.getApplication(),
				"LottInfo/Details?IsError=false&ErrorCount=0&lotteryId=lottery-3");
		String[] players = { "13800000004", "13800000005" };
		for (String account : players) {
			GoldTestSupport.login(account);
			assertTrue(http(join, "{\"lotteryId\":\"lottery-3\"}").contains("\"isSuccess\":true"));
		}
		String html = http(details, null);
		if (!html.contains("恭喜中奖")) {
			GoldTestSupport.login(players[0]);
			html = http(details, null);
		}
		Matcher pay = Pattern.compile("GoldPay\\.goldPay\\('([^)]*)'\\)").matcher(html);
		assertTrue(html, pay.find() && html.contains("未支付"));
		String payJson = GoldTestSupport.unescape(pay.group(1));
		Matcher order = Pattern.compile("\"orderId\":\"([^\"]+)\"").matcher(payJson);
		assertTrue(order.find());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebContentActivity.class);
		intent.putExtra("url", details);
		intent.putExtra("code", "LotteryInfo");
		BaseWebContentActivity page = Robolectric.buildActivity(BaseWebContentActivity.class, intent).setup().get();
		ShadowWebView shadow = shadowOf(page.<android.webkit.WebView>findViewById(R.id.gold_webview));

		// 金币支付: the store owner is found, but the user has no pay password and cannot set one
		((WebViewManger.GoldPayInterface) shadow.getJavascriptInterface("GoldPay")).goldPay(payJson);
		Intent next = GoldTestSupport.nextStarted();
		assertEquals(SetPayPwdActivity.class.getName(), next.getComponent().getClassName());
		SetPayPwdActivity setPwd = Robolectric.buildActivity(SetPayPwdActivity.class, next).setup().get();
		((EditText) setPwd.findViewById(R.id.gold_set_pwd)).setText("123456");
		((EditText) setPwd.findViewById(R.id.gold_set_pwd_again)).setText("123456");
		setPwd.findViewById(R.id.gold_set_pwd_submit).performClick();
		waitFor(() -> "支付密码服务暂不可用".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(setPwd.isFinishing());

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
		next = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(RechargeActivityNew.class.getName(), next.getComponent().getClassName());
		RechargeActivityNew recharge = Robolectric.buildActivity(RechargeActivityNew.class, next).setup().get();
		((EditText) recharge.findViewById(R.id.gold_recharge_num)).setText("50");
		recharge.findViewById(R.id.gold_recharge_submit).performClick();
		waitFor(() -> "充值未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(recharge.isFinishing());

		assertTrue(ILoginService.getIntance().isUserLogin());
		assertTrue(http(details, null).contains("未支付"));
	}
}
