package com.pelmedor.gold;

import static com.jh.ccp.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.paymentcomponent.webpay.WebViewManger;
import com.pelmedor.gold.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * "好运来抽奖" in the gold hub opens the lottery list page in BaseWebContentActivity; joining a
 * lottery through the page's bridges (userLogin, joinNitice, GoldMess, deviceNetStatus) costs gold
 * and is remembered for the pop-up.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryListPageTest {

	@Test
	public void lotteryListPageLoadsWithContextAndItsBridgesJoinALottery() throws Exception {
		String base = GoldTestSupport.start();
		GoldTestSupport.login("13800000003");
		GoldMainActivity gold = Robolectric.buildActivity(GoldMainActivity.class).setup().get();
		LinearLayout earn = gold.findViewById(R.id.gold_my_earn_list);
		waitFor(() -> earn.getChildCount() == 2);
		earn.getChildAt(0).performClick();
		Intent started = GoldTestSupport.nextStarted();
		assertEquals(BaseWebContentActivity.class.getName(), started.getComponent().getClassName());

		BaseWebContentActivity page = Robolectric.buildActivity(BaseWebContentActivity.class, started).setup().get();
		assertEquals("好运来抽奖", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		WebView webView = page.findViewById(R.id.gold_webview);
		ShadowWebView shadow = shadowOf(webView);
		String url = shadow.getLastLoadedUrl();
		assertTrue(url, url.startsWith(base + "lottInfo/list?appId=ccp-app&sessionId="));
		assertEquals(ContextDTO.getEncodedString(), shadow.getLastAdditionalHttpHeaders().get("ApplicationContext"));
		String html = GoldTestSupport.http(url, null);
		assertTrue(html, html.contains("好运来抽奖：蓝牙耳机</a> 0/3人 进行中"));

		shadow.getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, page.findViewById(R.id.gold_content_loading).getVisibility());

		// the page's "参加抽奖" button: userLogin.getUserId(), JoinLottery, then joinNitice.notifyJoin
		String userId = ((WebViewManger.GetUserIdInterface) shadow.getJavascriptInterface("userLogin")).getUserId();
		assertEquals(ILoginService.getIntance().getLoginUserId(), userId);
		assertTrue(((WebViewManger.DeviceNetStatusInterface) shadow.getJavascriptInterface("deviceNetStatus"))
				.queryNetStatus());
		String join = GoldTestSupport.http(base + "Pelmedor.AMP.Game.BP.LotteryBP.svc/JoinLottery",
				"{\"lotteryId\":\"lottery-1\",\"playerId\":\"" + userId + "\"}");
		assertTrue(join, join.contains("\"isSuccess\":true") && join.contains("\"gold\":90"));
		((WebViewManger.JoinLotteryInterface) shadow.getJavascriptInterface("joinNitice")).notifyJoin("lottery-1");
		assertEquals(userId + "_lottery-1", SPUtil.getInstance(page).getLotteryId());
		((WebViewManger.GoldAddToastJSInterface) shadow.getJavascriptInterface("GoldMess")).getGold("10");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("+10 金币", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.gold_toast_num)).getText().toString());

		html = GoldTestSupport.http(url, null);
		assertTrue(html, html.contains("好运来抽奖：蓝牙耳机</a> 1/3人 已参加"));
	}
}
