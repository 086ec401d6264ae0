/*
 * Resets a password in two steps. The code button sends the phone number and the typed picture
 * captcha to request an SMS code. The OK button posts the phone, SMS code and new password to the
 * reset service and opens login on success. Both requests run as background tasks behind a loading
 * dialog, and every callback hides it. All input checks live in onClick.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.common.app.application.AppSystem;
import com.jh.common.regisiter.bean.ChangeAccountAuthCodeNewDTO;
import com.jh.common.regisiter.task.AuthCodeTask;
import com.jh.common.regisiter.view.CaptchaView;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码：图形验证码 + 短信验证码，重设密码（RegisterService.svc/ResetPassword），然后去登录
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

	/** 取验证码的类型：找回密码 */
	private static final int AUTH_CODE_RESET = 1;

	private EditText mEtPhone;
	private EditText mEtCaptcha;
	private CaptchaView mCaptcha;
	private EditText mEtCode;
	private EditText mEtPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_reset_password));
		setContentView(R.layout.activity_forgot_password);

		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtCaptcha = (EditText) findViewById(R.id.et_captcha);
		mCaptcha = (CaptchaView) findViewById(R.id.v_captcha);
		mEtCode = (EditText) findViewById(R.id.et_code);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_code).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = mEtPhone.getText().toString().trim();
		// The phone check comes first, so either button with an empty phone only shows a toast.
		if (phone.length() == 0) {
			showToast(R.string.str_input_phone);
		} else if (v.getId() == R.id.btn_code) {
			getAuthCode(phone);
		} else if (mEtCode.getText().toString().trim().length() == 0) {
			showToast(R.string.str_input_sms_code);
		} else if (mEtPassword.getText().toString().trim().length() < 6) {
			showToast(R.string.str_input_new_password);
		} else {
			// Values are trimmed again here, so the password is sent without surrounding spaces.
			resetPassword(phone, mEtCode.getText().toString().trim(),
					mEtPassword.getText().toString().trim());
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getAuthCode(String phone) {
		ChangeAccountAuthCodeNewDTO accountdto = new ChangeAccountAuthCodeNewDTO();
		accountdto.setGenAuthCodeType(AUTH_CODE_RESET);
		accountdto.setNewAccount(phone);
		accountdto.setPicAuthCode(mEtCaptcha.getText().toString().trim());
		// The account code read from appId.xml in the assets is sent with the request.
		String iwCode = AppSystem.getInstance().readXMLFromAssets("appId.xml", "IweAccount");
		showLoading(getString(R.string.str_is_access_to_invite_code));
		// The captcha cookie pairs the typed text with the image CaptchaView loaded. The shared
		// RegisterActivity callback gets the captcha view and the no-account message, and done()
		// closes the loading dialog.
		excuteTask(new AuthCodeTask(mContext, accountdto, iwCode, mCaptcha.getResCookie(),
				new RegisterActivity.AuthCodeCallBack(this, mCaptcha, getString(R.string.str_toast_accounts_none)) {

					@Override
					void done() {
						hideLoading();
					}
				}));
	}

	/**
	 * 用短信验证码重设密码，成功后去登录
	 */
	private void resetPassword(String phone, String code, String password) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("account", phone);
		body.put("authCode", code);
		body.put("password", password);
		showLoading(getString(R.string.str_modifying));
		excuteTask(new ChangePasswordActivity.ReturnInfoTask("RegisterService.svc/ResetPassword", body) {

			@Override
			public void success() {
				hideLoading();
				// A null result is treated like a failed request.
				if (mResult == null) {
					showToast(R.string.str_modify_failed);
					return;
				}
				// The server's message is shown in every case, but only a successful reset opens
				// login and closes this screen.
				showToast(mResult.getMessage());
				if (mResult.isIsSuccess()) {
					LoginActivity.startLogin(mContext);
					finish();
				}
			}

			@Override
			public void fail(String errorMessage) {
				hideLoading();
				showToast(R.string.str_modify_failed);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
