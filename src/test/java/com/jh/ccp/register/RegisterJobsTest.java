package com.jh.ccp.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.ccp.AppScreens;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.R;
import com.jh.ccp.activity.CodeRegisterActivity;
import com.jh.ccp.activity.FirstGuideActivity;
import com.jh.ccp.activity.ForgotPasswordActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.LoginActivity;
import com.jh.ccp.activity.RegisterActivity;
import com.jh.ccp.view.AlertView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandIns;

/**
 * The sign-up jobs from the login screen against the stand-ins: registering (picture code, the SMS
 * code the stand-in prints, then the new user's first login through the guide), invite-code
 * registration, the forgotten password, and the forced re-login when the same account logs in
 * elsewhere or is disabled.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

	/** What the stand-ins print: the SMS texts they "send". */
	private static final StringBuffer OUT = new StringBuffer();

	static {
		final PrintStream real = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				real.write(b);
				OUT.append((char) b);
			}
		}, true));
		StandIns.startForTests();
	}

	@Test
	public void registeredUserLogsInThroughTheGuideThenStraightHome() throws Exception {
		Activity login = register("13700001001", "123456");
		Activity guide = login(login, "13700001001", "123456");
		assertTrue(guide instanceof FirstGuideActivity);
		while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
			guide.findViewById(R.id.btn_next).performClick();
		}
		assertTrue(AppScreens.follow(guide) instanceof HomePagerActivity);

		// after a logout, the same user on this device goes straight home
		CCPApplication.getInstance().logOut(false, false);
		Activity again = AppScreens.started(guide);
		assertTrue(again instanceof LoginActivity);
		assertTrue(login(again, "13700001001", "123456") instanceof HomePagerActivity);
	}

	@Test
	public void registerChecksItsFields() throws Exception {
		Activity login = AppScreens.launch();
		login.findViewById(R.id.btn_register).performClick();
		Activity reg = AppScreens.follow(login);
		String captcha = captcha(reg);
		type(reg, R.id.et_phone, "1370000100");
		type(reg, R.id.et_captcha, captcha);
		assertFalse(reg.findViewById(R.id.btn_code).isEnabled());
		type(reg, R.id.et_phone, "12345678901");
		reg.findViewById(R.id.btn_code).performClick();
		assertEquals(reg.getString(R.string.str_toast_phone_number_is_invalid), ShadowToast.getTextOfLatestToast());

		type(reg, R.id.et_phone, "13700001002");
		type(reg, R.id.et_captcha, "1111");
		reg.findViewById(R.id.btn_code).performClick();
		AppScreens.waitFor(() -> "图形验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// a wrong picture code loads a new picture
		TextView picture = reg.findViewById(R.id.v_captcha);
		AppScreens.waitFor(() -> !captcha.equals(picture.getText().toString()));

		type(reg, R.id.et_code, "000000");
		type(reg, R.id.et_password, "12345");
		((CheckBox) reg.findViewById(R.id.chb_read)).setChecked(true);
		assertFalse(reg.findViewById(R.id.btn_register).isEnabled());
		((EditText) reg.findViewById(R.id.et_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("您输入的信息不正确", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_password, "123456");
		assertTrue(reg.findViewById(R.id.btn_register).isEnabled());
		reg.findViewById(R.id.btn_register).performClick();
		AppScreens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// a phone that is already registered is sent to the login screen
		type(reg, R.id.et_phone, "13800000001");
		type(reg, R.id.et_captcha, captcha(reg));
		reg.findViewById(R.id.btn_code).performClick();
		assertTrue(AppScreens.started(reg) instanceof LoginActivity);
		assertEquals(reg.getString(R.string.str_toast_old_user_login), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inviteCodeRegistrationGivesALoginWithTheTextedPassword() throws Exception {
		Activity login = AppScreens.launch();
		login.findViewById(R.id.tv_use_invite).performClick();
		Activity code = AppScreens.follow(login);
		assertTrue(code instanceof CodeRegisterActivity);
		code.findViewById(R.id.btn_register).performClick();
		assertEquals(code.getString(R.string.str_input_phone), ShadowToast.getTextOfLatestToast());
		type(code, R.id.et_account, "13700001003");
		code.findViewById(R.id.btn_register).performClick();
		Activity again = AppScreens.started(code);
		assertEquals(code.getString(R.string.str_toast_register_200), ShadowToast.getTextOfLatestToast());
		assertTrue(login(again, "13700001003", texted("SMS password", "13700001003")) instanceof FirstGuideActivity);
	}

	@Test
	public void forgottenPasswordIsResetThenLogsIn() throws Exception {
		Activity login = register("13700001004", "123456");
		login.findViewById(R.id.tv_forgot_password).performClick();
		Activity forgot = AppScreens.follow(login);
		assertTrue(forgot instanceof ForgotPasswordActivity);
		type(forgot, R.id.et_phone, "13700001004");
		type(forgot, R.id.et_captcha, captcha(forgot));
		forgot.findViewById(R.id.btn_code).performClick();
		String sent = forgot.getString(R.string.str_toast_mes_send_check_out);
		AppScreens.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		type(forgot, R.id.et_code, texted("SMS code", "13700001004"));
		type(forgot, R.id.et_password, "654321");
		forgot.findViewById(R.id.btn_ok).performClick();
		Activity again = AppScreens.started(forgot);
		assertTrue(login(again, "13700001004", "654321") instanceof FirstGuideActivity);
	}

	@Test
	public void loginElsewhereForcesARelogin() throws Exception {
		Activity login = register("13700001005", "123456");
		((CheckBox) login.findViewById(R.id.chb_save_password)).setChecked(true);
		Activity guide = login(login, "13700001005", "123456");
		assertTrue(SharedPreferencesUtil.getInstance().isLogin());

		// the same account logs in to the message center from another device, once the center has
		// answered the app's own login (else the other device would be the one turned away)
		AppScreens.waitFor(() -> ShadowLog.getLogsForTag("SocketApi").stream().anyMatch(l -> l.msg.endsWith("ret=1")));
		try (Socket other = new Socket("127.0.0.1", Integer.getInteger("standin.messagePort", 3888))) {
			other.setSoTimeout(10000);
			AppScreens.frame(new DataOutputStream(other.getOutputStream()), "xns", "CCP_LOGIN_MSG", "cmd", "LOGIN",
					"appid", AppSystem.getInstance().getAppId(), "userid", ContextDTO.getUserId());
			Activity relogin = AppScreens.started(guide);
			assertTrue(relogin instanceof LoginActivity);
			assertFalse(SharedPreferencesUtil.getInstance().isLogin());
			tapRelogin(relogin.getString(R.string.str_toast_repeate_login));
			assertTrue(AppScreens.started(relogin) instanceof FirstGuideActivity);
			assertTrue(SharedPreferencesUtil.getInstance().isLogin());
			// the relogin takes the account back from the other device: the login answer first, then the kick
			DataInputStream in = new DataInputStream(other.getInputStream());
			while (!"REPEAT_LOGIN".equals(AppScreens.frame(in).get("cmd"))) {
			}
		}
	}

	@Test
	public void disabledAccountIsToldSoOnTheLoginScreen() throws Exception {
		Activity login = AppScreens.launch();
		AppScreens.typeLogin(login, "13800000005", "123456");
		Activity again = AppScreens.started(login);
		assertTrue(again instanceof LoginActivity);
		assertFalse(SharedPreferencesUtil.getInstance().isLogin());
		assertEquals("您的账号已经被禁用,请联系管理员", ShadowToast.getTextOfLatestToast());
		// no "stopped" dialog over it
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof AlertView && shown.isShowing());
		}
	}

	/** Registers through RegisterActivity from the launcher; returns the login screen it ends on. */
	private static Activity register(String phone, String password) throws Exception {
		Activity login = AppScreens.launch();
		login.findViewById(R.id.btn_register).performClick();
		Activity reg = AppScreens.follow(login);
		assertTrue(reg instanceof RegisterActivity);
		type(reg, R.id.et_phone, phone);
		type(reg, R.id.et_captcha, captcha(reg));
		reg.findViewById(R.id.btn_code).performClick();
		String sent = reg.getString(R.string.str_toast_mes_send_check_out);
		AppScreens.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		// an edit during the countdown leaves the code button off
		type(reg, R.id.et_phone, phone);
		assertFalse(reg.findViewById(R.id.btn_code).isEnabled());
		type(reg, R.id.et_code, texted("SMS code", phone));
		type(reg, R.id.et_password, password);
		((CheckBox) reg.findViewById(R.id.chb_read)).setChecked(true);
		reg.findViewById(R.id.btn_register).performClick();
		Activity login2 = AppScreens.started(reg);
		assertEquals(reg.getString(R.string.str_toast_register_200), ShadowToast.getTextOfLatestToast());
		return login2;
	}

	/** Logs in on the login screen; returns the screen the app opens. */
	private static Activity login(Activity login, String account, String password) throws Exception {
		AppScreens.typeLogin(login, account, password);
		return AppScreens.started(login);
	}

	/** Checks the text of the login screen's dialog and taps its relogin. */
	private static void tapRelogin(String content) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(content, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	private static String captcha(Activity screen) throws Exception {
		TextView captcha = screen.findViewById(R.id.v_captcha);
		AppScreens.waitFor(() -> captcha.getText().length() == 4);
		return captcha.getText().toString();
	}

	private static void type(Activity screen, int id, CharSequence text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The last code the stand-ins printed for the phone ("SMS code" or "SMS password"). */
	private static String texted(String what, String phone) {
		Matcher m = Pattern.compile("\\[standin\\] " + what + " for " + phone + ": (\\d+)").matcher(OUT);
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}
}
