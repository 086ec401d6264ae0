package com.pelmedor.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jh.ccp.AppScreens;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.paymentcomponent.SetPayPwdActivity;
import com.jh.paymentcomponent.webpay.WebViewManger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandIns;

/**
 * Helpers of the gold, ad-page and web-payment tests: the stand-in servers, signing in, waiting
 * for the executor's results, and the requests a page's own scripts would make.
 */
public final class GoldTestSupport {

	private GoldTestSupport() {
	}

	/** Starts the stand-in servers (once per JVM) and returns their base URL. */
	public static String start() {
		return "http://127.0.0.1:" + StandIns.startForTests() + "/";
	}

	/** Signs in with a seed account (password 123456) through the sign-in service. */
	public static void login(String account) throws Exception {
		ILoginService.getIntance().login(RuntimeEnvironment.getApplication(), account, "123456");
		assertTrue(ILoginService.getIntance().isUserLogin());
	}

	/** The next activity started in the app, waiting for it. */
	public static Intent nextStarted() throws InterruptedException {
		final Intent[] next = new Intent[1];
		AppScreens.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * What a lottery page's "参加抽奖" button does in the page's web view: JoinLottery for the user
	 * its userLogin bridge gives, then, when that succeeds, its joinNitice bridge.
	 */
	public static void join(ShadowWebView page, String lotteryId) throws Exception {
		String userId = ((WebViewManger.GetUserIdInterface) page.getJavascriptInterface("userLogin")).getUserId();
		if (http(start() + "Pelmedor.AMP.Game.BP.LotteryBP.svc/JoinLottery", "{\"lotteryId\":\"" + lotteryId
				+ "\",\"playerId\":\"" + userId + "\"}").contains("\"isSuccess\":true")) {
			((WebViewManger.JoinLotteryInterface) page.getJavascriptInterface("joinNitice")).notifyJoin(lotteryId);
		}
	}

	/** SetPayPwdActivity, which a gold payment started: a matching pay password typed twice and saved. */
	public static void setPayPassword(Intent started, String password) throws InterruptedException {
		assertEquals(SetPayPwdActivity.class.getName(), started.getComponent().getClassName());
		SetPayPwdActivity setPwd = Robolectric.buildActivity(SetPayPwdActivity.class, started).setup().get();
		((EditText) setPwd.findViewById(R.id.gold_set_pwd)).setText(password);
		((EditText) setPwd.findViewById(R.id.gold_set_pwd_again)).setText(password);
		setPwd.findViewById(R.id.gold_set_pwd_submit).performClick();
		AppScreens.waitFor(setPwd::isFinishing);
	}

	/** GET (body null) or POST of JSON, with the signed-in user's ApplicationContext header. */
	public static String http(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("ApplicationContext", ContextDTO.getEncodedString());
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** An HTML attribute value as the browser reads it. */
	public static String unescape(String html) {
		return html.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&");
	}
}
