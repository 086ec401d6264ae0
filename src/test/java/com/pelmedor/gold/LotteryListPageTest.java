/*
 * Covers BaseWebContentActivity as opened from the gold hub. The first test reads the hub's
 * balance, taps the first earn row and checks the page's URL, context header, link handling and
 * loading bar. It then joins lottery-1 through the page's bridges and returns to see the balance
 * fall by 10. The second test checks that a page without a url closes cleanly and that a
 * signed-out page with the notify extra sends the user to login.
 */
package com.pelmedor.gold;

import static com.jh.ccp.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.paymentcomponent.webpay.WebViewManger;
import com.pelmedor.gold.cash.InterfaceUrlManager;
import com.pelmedor.gold.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * "好运来抽奖" in the gold hub opens the lottery list page in BaseWebContentActivity; joining a
 * lottery through the page's bridges (userLogin, joinNitice, GoldMess, deviceNetStatus) is
 * remembered for the pop-up, and the gold hub then shows the gold it cost.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryListPageTest {

	@Test
	public void lotteryListPageLoadsWithContextAndItsBridgesJoinALottery() throws Exception {
		String base = GoldTestSupport.start();
		GoldTestSupport.login("13800000003");
		ActivityController<GoldMainActivity> hub = Robolectric.buildActivity(GoldMainActivity.class).setup();
		GoldMainActivity gold = hub.get();
		LinearLayout earn = gold.findViewById(R.id.gold_my_earn_list);
		TextView number = gold.findViewById(R.id.gold_my_number);
		// Both earn rows and a numeric balance must be in place before the starting value is read.
		waitFor(() -> earn.getChildCount() == 2 && number.getText().toString().matches("金币：\\d+"));
		// Drops the three-character prefix 金币：, so 金币：100 gives before = 100.
		int before = Integer.parseInt(number.getText().toString().substring(3));
		earn.getChildAt(0).performClick();
		Intent started = GoldTestSupport.nextStarted();
		assertEquals(BaseWebContentActivity.class.getName(), started.getComponent().getClassName());

		BaseWebContentActivity page = Robolectric.buildActivity(BaseWebContentActivity.class, started).setup().get();
		assertEquals("好运来抽奖", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		WebView webView = page.findViewById(R.id.gold_webview);
		ShadowWebView shadow = shadowOf(webView);
		String url = shadow.getLastLoadedUrl();
		assertTrue(url, url.startsWith(base + "lottInfo/list?appId=ccp-app&sessionId="));
		// The page loads with the signed-in user's encoded context as an extra header, the same
		// value GoldTestSupport.http sends.
		assertEquals(ContextDTO.getEncodedString(), shadow.getLastAdditionalHttpHeaders().get("ApplicationContext"));
		// a link to another site opens in the browser, without the app's context
		shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.example.com/");
		assertEquals(url, shadow.getLastLoadedUrl());
		assertEquals("http://www.example.com/", GoldTestSupport.nextStarted().getDataString());

		shadow.getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, page.findViewById(R.id.gold_content_loading).getVisibility());
		assertTrue(((WebViewManger.DeviceNetStatusInterface) shadow.getJavascriptInterface("deviceNetStatus"))
				.queryNetStatus());

		// the page's "参加抽奖" button, then its gold toast
		GoldTestSupport.join(shadow, "lottery-1");
		assertEquals(ILoginService.getIntance().getLoginUserId() + "_lottery-1", SPUtil.getInstance(page).getLotteryId());
		((WebViewManger.GoldAddToastJSInterface) shadow.getJavascriptInterface("GoldMess")).getGold("10");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("+10 金币", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.gold_toast_num)).getText().toString());

		// back on the gold hub, the lottery's 10 gold are gone
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		// The hub is cycled through stop and restart so its resume shows the balance again, now
		// expected as before minus 10 in the hub's gold_my_number format.
		hub.pause().stop().restart().start().resume();
		waitFor(() -> number.getText().toString().equals(gold.getString(R.string.gold_my_number, before - 10)));
	}

	@Test
	public void pageWithoutItsLinkOrSignInClosesCleanly() throws Exception {
		GoldTestSupport.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebContentActivity.class);
		// With no url extra the page must still set up and be destroyed without failing.
		Robolectric.buildActivity(BaseWebContentActivity.class, intent).setup().destroy();
		// a page that asks for sign-in, signed out: the login screen opens and the page closes
		intent.putExtra("url", InterfaceUrlManager.getGamePageUrl(RuntimeEnvironment.getApplication(), "lottInfo/list"));
		// No one is signed in here, so the notify extra makes the page open LoginActivity and
		// finish.
		ActivityController<BaseWebContentActivity> page = Robolectric.buildActivity(BaseWebContentActivity.class,
				intent.putExtra("notify", true)).setup();
		assertEquals(LoginActivity.class.getName(), GoldTestSupport.nextStarted().getComponent().getClassName());
		assertTrue(page.get().isFinishing());
		page.destroy();
	}
}
