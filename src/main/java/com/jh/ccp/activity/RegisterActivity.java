/*
 * Drives a phone-number registration screen. Text watchers on the phone, picture-code, SMS-code
 * and password fields, plus the agreement checkbox, keep the code and register buttons enabled
 * only while the inputs reach their minimum lengths. Tapping the code button checks the number
 * against a pattern and queues an AuthCodeTask carrying the picture-code cookies; a "200" result
 * starts a 60-second countdown driven by the handler. Registering queues a RegisterTask, and on
 * success opens login and closes this screen. Both tasks share one progress dialog whose
 * cancellation cancels them, and the privacy statement panel is shown or hidden with a scale
 * animation.
 */
package com.jh.ccp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.R;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.SoftInputUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.regisiter.bean.ChangeAccountAuthCodeNewDTO;
import com.jh.common.regisiter.bean.PreUserRegDTO;
import com.jh.common.regisiter.bean.RegReturnInfoDTO;
import com.jh.common.regisiter.bean.SecurityCodeReqestDTO;
import com.jh.common.regisiter.callback.resultCallBack;
import com.jh.common.regisiter.task.AuthCodeTask;
import com.jh.common.regisiter.task.RegisterTask;
import com.jh.common.regisiter.view.CaptchaView;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/** 手机号码输入框 */
	private EditText mEtPhone;
	/** 动态验证码输入框 */
	private EditText mEtCode;
	/** 获取验证码按钮 */
	private Button mBtnCode;
	/** 登录密码 */
	private EditText mEtPassword;
	/** 注册 */
	private Button mBtnRegister;
	/** 请求进度提示框 */
	private ProgressDialog mProgressDialog;

	/** 请求验证码 */
	private AuthCodeTask authCodeTask;

	/** 阅读协议 */
	private CheckBox mCbAgree;

	/**
	 * Kept so cancelTask can stop a registration in flight; null until the first registerUser
	 * call.
	 */
	private RegisterTask registerTask;

	/** 隐私声明 */
	private TextView mTvDeclare;
	/** 已有账号登录 */
	private TextView mTvLogin;
	/**
	 * Panel holding the privacy statement; its visibility decides what the back key does.
	 */
	private View mVDeclare;
	/** 声明 */
	private TextView mShowDeclare;
	/** 关闭隐私声明 */
	private Button mBtnClose;

	// 图形验证码
	private CaptchaView mCaptcha;
	// 图形验证码输入框
	private EditText mEtCaptcha;
	/** 任务执行器 */
	private ConcurrenceExcutor excutor;
	/**
	 * Result of the last isConform call, read straight after it by getAuthCode.
	 */
	private boolean isMatched;

	/**
	 * Seconds left in the resend countdown; put back to 60 when it reaches zero.
	 */
	private int secondsLeft = 60;
	/**
	 * Each message 1 is one countdown tick. Starting from 60, the first tick shows 59s and posts
	 * the next tick a second later, down to the tick that reaches 0, which restores the label and
	 * enables the button without posting again. While a tick is pending, hasMessages(1) is true,
	 * and updateCodeButton uses that to keep the button off.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				secondsLeft--;
				mBtnCode.setText("重新获取(" + secondsLeft + "s)");
				if (secondsLeft > 0) {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
				} else {
					secondsLeft = 60;
					mBtnCode.setText(R.string.str_get_registcode);
					mBtnCode.setEnabled(true);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The shared executor runs both network tasks queued below.
		excutor = ConcurrenceExcutor.getInstance();
		// initView must run before initData, which writes into mTvDeclare found here.
		initView();
		initData();
	}

	private void initView() {

		mEtPhone = (EditText) this.findViewById(R.id.et_phone);
		mEtCaptcha = (EditText) this.findViewById(R.id.et_captcha);
		mCaptcha = (CaptchaView) this.findViewById(R.id.v_captcha);
		mEtCode = (EditText) this.findViewById(R.id.et_code);
		mEtPassword = (EditText) this.findViewById(R.id.et_password);
		mBtnCode = (Button) this.findViewById(R.id.btn_code);
		mBtnRegister = (Button) this.findViewById(R.id.btn_register);

		mTvLogin = (TextView) this.findViewById(R.id.tv_login);
		mCbAgree = (CheckBox) this.findViewById(R.id.chb_read);
		mVDeclare = findViewById(R.id.layout_declare);
		mTvDeclare = (TextView) findViewById(R.id.tv_content);
		mShowDeclare = (TextView) findViewById(R.id.tv_use_read);
		mBtnClose = (Button) findViewById(R.id.btn_close);

		// 为"使用条款和隐私声明"添加下划线
		mShowDeclare.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mBtnClose.setVisibility(View.VISIBLE);
		mBtnClose.setOnClickListener(this);
		mShowDeclare.setOnClickListener(this);
		mBtnCode.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mTvLogin.setOnClickListener(this);
		mCbAgree.setOnCheckedChangeListener(this);

		// Built before any click can reach getAuthCode or registerUser, both of which show this
		// dialog.
		initProgressDialog();
		mEtPhone.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		mEtPhone.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		// Phone and picture-code edits re-check both buttons, since both depend on these fields.
		mEtPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateCodeButton();
				updateRegisterButton();
			}
		});
		mEtCaptcha.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateCodeButton();
				updateRegisterButton();
			}
		});
		// The SMS code and the password only affect the register button.
		mEtCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				updateRegisterButton();
			}
		});
		mEtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				updateRegisterButton();
			}
		});
		mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the Done action is handled; for other actions false is returned and the
				// default handling applies.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// Uses the same conditions as updateRegisterButton, because the Done key can submit
					// even while the register button is disabled.
					if (mEtPhone.getText().toString().trim().length() == 11
							&& mEtCode.getText().toString().trim().length() != 0
							&& mEtPassword.getText().toString().trim().length() > 5
							&& mEtCaptcha.getText().toString().trim().length() > 3
							&& mCbAgree.isChecked()) {
						// 判断如果网络可用
						if (!NetUtils.isNetworkConnected(mContext)) {
							showToast(R.string.str_no_network);
						} else {
							registerUser();
						}
						// handled is set only when the inputs pass, so invalid input returns false
						// after the toast.
						handled = true;
					} else {
						showToast("您输入的信息不正确");
					}
				}
				return handled;
			}
		});
	}

	private void initData() {
		// Loads the privacy statement from the app assets into the panel; if readTextFile returns
		// null, mTvDeclare keeps its layout text.
		AssetManager am = getAssets();
		InputStream is = null;
		try {
			is = am.open("protectPrivacyDeclare.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		String text = StringUtils.readTextFile(is);
		if (text != null) {
			mTvDeclare.setText(text);
		}
	}

	/**
	 * 获取验证码
	 */
	private void getAuthCode() {
		String phoneNum = mEtPhone.getText().toString().trim();
		// 验证是否是手机号码
		String strPattern = "^((13[0-9])|(15[0-9])|(18[0,0-9])|(14[0,5-9])|(17[0,5-9]))\\d{8}$";
		isConform(phoneNum, strPattern);
		if (isMatched) {
			mProgressDialog.setMessage(this
					.getString(R.string.str_is_access_to_invite_code));
			mProgressDialog.show();
			// 预注册的传入基本信息
			ChangeAccountAuthCodeNewDTO accountdto = new ChangeAccountAuthCodeNewDTO();
			accountdto.setGenAuthCodeType(0);
			accountdto.setNewAccount(phoneNum);
			// The typed picture code goes with the phone number, and the cookies taken from the
			// captcha view that loaded the picture are handed to the task with it.
			accountdto.setPicAuthCode(mEtCaptcha.getText().toString().trim());

			SecurityCodeReqestDTO reqDto = new SecurityCodeReqestDTO();
			reqDto.setChangeAccountDTO(accountdto);
			Header[] cookies = mCaptcha.getResCookie();

			// The app code is read from the appId.xml asset under the IweAccount key, as
			// registerUser also does.
			String iwCode = AppSystem.getInstance().readXMLFromAssets(
					"appId.xml", "IweAccount");
			// "201" shows a message naming the app.
			String content = String
					.format(RegisterActivity.this
							.getString(R.string.str_not_group_user),
							RegisterActivity.this
									.getString(R.string.app_name));
			// In success and in the one-argument failed, done runs first, so the dialog is
			// dismissed before any toast or countdown.
			authCodeTask = new AuthCodeTask(mContext, accountdto, iwCode, cookies,
					new AuthCodeCallBack(this, mCaptcha, content) {

						@Override
						void done() {
							mProgressDialog.dismiss();
						}

						@Override
						void sent() {
							// "200" starts the countdown and keeps the button disabled until it
							// ends.
							mBtnCode.setEnabled(false);
							Message msg = new Message();
							msg.what = 1;
							handler.sendEmptyMessage(msg.what);
						}
					});
			// Queued on the shared executor; keeping it in authCodeTask lets the dialog's cancel
			// and onDestroy stop it.
			excutor.appendTask(authCodeTask);
		} else {
			showToast(R.string.str_toast_phone_number_is_invalid);
		}
	}

	/**
	 * 取短信验证码的回调（ForgotPasswordActivity也用）：回来时先done（关掉进度框）；"200"已发出时
	 * 再sent，"201"提示none；图形验证码不对时提示并换一张
	 */
	abstract static class AuthCodeCallBack implements resultCallBack<Object> {
		/**
		 * The screen that shows the toasts and is finished on "400"; as a static class, the
		 * callback reaches the activity only through this field.
		 */
		private final BaseActivity activity;
		private final CaptchaView captcha;
		/**
		 * Message shown for "201"; RegisterActivity passes the formatted text naming the app.
		 */
		private final String none;

		AuthCodeCallBack(BaseActivity activity, CaptchaView captcha, String none) {
			this.activity = activity;
			this.captcha = captcha;
			this.none = none;
		}

		abstract void done();

		/**
		 * Empty by default, so a subclass that does not override it only gets the toast on "200".
		 */
		void sent() {
		}

		@Override
		public void success(Object result) {
			done();
			// The result is compared as a status string. "400" sends the user to login and
			// closes this screen, and anything not listed is a generic failure.
			if (result.equals("200")) {
				activity.showToast(R.string.str_toast_mes_send_check_out);
				sent();
			} else if (result.equals("400")) {
				activity.showToast(R.string.str_toast_old_user_login);
				LoginActivity.startLogin(activity);
				activity.finish();
			} else if (result.equals("201")) {
				activity.showToast(none);
			} else {
				activity.showToast(R.string.str_toast_failed_to_get_verification_code);
			}
		}

		@Override
		public void failed(String errMsg, String statusCode) {
		}

		@Override
		public void failed(String errMsg) {
			// Any failure here is reported as a wrong picture code, and a new picture is loaded so
			// the next attempt uses a fresh one.
			done();
			activity.showToast("图形验证码不正确");
			captcha.getCaptchaPic();
		}
	}

	private void cancelTask() {
		// Either task is still null if its request has not been made yet.
		if (authCodeTask != null) {
			authCodeTask.cancelTask();
		}
		if (registerTask != null) {
			registerTask.cancelTask();
		}
	}

	private void registerUser() {
		// Trimmed the same way as in the button checks, so the values sent match the lengths those
		// checks saw.
		String phoneNum = mEtPhone.getText().toString().trim();
		String code = mEtCode.getText().toString().trim();
		String password = mEtPassword.getText().toString().trim();

		String iwCode = AppSystem.getInstance().readXMLFromAssets("appId.xml",
				"IweAccount");

		PreUserRegDTO regUserDTO = new PreUserRegDTO();
		regUserDTO.setAccount(phoneNum);
		regUserDTO.setAuthCode(code);
		regUserDTO.setPassword(password);
		regUserDTO.setIWeCode(iwCode);
		// 显示进度条
		mProgressDialog.setMessage(this.getString(R.string.str_registering));
		mProgressDialog.show();
		registerTask = new RegisterTask(mContext, regUserDTO,
				new resultCallBack<Object>() {

					@Override
					public void success(Object result) {
						mProgressDialog.dismiss();
						// The task delivers a RegReturnInfoDTO here; when IsSuccess is false, the
						// server's message is shown and the user stays on this screen.
						RegReturnInfoDTO resultInfo = (RegReturnInfoDTO) result;
						if (resultInfo.isIsSuccess()) {
							showToast(R.string.str_toast_register_200);
							LoginActivity.startLogin(mContext);
							finish();
						} else {
							showToast(resultInfo.getMessage().toString());
						}
					}

					@Override
					public void failed(String errMsg, String statusCode) {
					}

					@Override
					public void failed(String errMsg) {
						mProgressDialog.dismiss();
						// A failed registration also reloads the picture code, so the next attempt
						// is made against a new picture.
						mCaptcha.getCaptchaPic();
						showToast(errMsg);
					}
				});
		excutor.appendTask(registerTask);
	}

	/**
	 * 初始化请求进度提示框
	 */
	private void initProgressDialog() {
		// This default message is replaced before each show by getAuthCode and registerUser.
		mProgressDialog = new ProgressDialog(this.mContext);
		mProgressDialog
				.setMessage(this
						.getString(R.string.str_is_access_to_invite_code));
		// Touching outside does not dismiss the dialog, but the back key does, and that cancel
		// also cancels any running task.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelTask();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both request buttons check the network first and otherwise only show a toast.
		if (v == mBtnCode) {
			// 判断如果网络可用
			if (!NetUtils.isNetworkConnected(mContext)) {
				showToast(R.string.str_no_network);
			} else {
				getAuthCode();
			}
		} else if (v == mBtnRegister) {
			// 判断如果网络可用
			if (!NetUtils.isNetworkConnected(mContext)) {
				showToast(R.string.str_no_network);
			} else {
				registerUser();
			}
		} else if (v == mTvLogin) {
			// Opens login and finishes this screen, so going back from login does not return here.
			LoginActivity.startLogin(mContext);
			finish();
		} else if (v == mShowDeclare) {
			// 点击后弹出隐私声明界面
			SoftInputUtils.hideSoftInputMethod(mContext);
			setDeclare(mVDeclare, true);
		} else if (v == mBtnClose) {
			setDeclare(mVDeclare, false);
		}
	}

	/**
	 * 显示或关闭隐私声明
	 */
	public static void setDeclare(View view, boolean visible) {
		// The shrink animation is the default. When showing, it is swapped for a grow from zero,
		// both scaling around the view's centre over 500 ms, while visibility changes at once.
		Animation animation = new ScaleAnimation(1f, 0f, 1f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		if (visible) {
			animation = new ScaleAnimation(0f, 1f, 0f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		animation.setDuration(500);
		view.setAnimation(animation);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking or unchecking the agreement re-evaluates only the register button.
		updateRegisterButton();
	}

	@Override
	public void onBackPressed() {
		// 隐私声明显示时先关闭
		if (mVDeclare.getVisibility() == View.VISIBLE) {
			setDeclare(mVDeclare, false);
		} else {
			super.onBackPressed();
		}
	}

	private void isConform(String entry, String regex) {

		// Compiles the pattern on every call and stores the outcome in isMatched instead of
		// returning it.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(entry);
		isMatched = matcher.matches();
	}

	private void updateRegisterButton() {
		// For example, an 11-digit phone, any SMS code, a 6-character password and a 4-character
		// picture code with the box checked enable the button; a 5-character password keeps it
		// off.
		if (mEtPhone.getText().toString().trim().length() == 11
				&& mEtCode.getText().toString().trim().length() != 0
				&& mEtPassword.getText().toString().trim().length() > 5
				&& mEtCaptcha.getText().toString().trim().length() > 3
				&& mCbAgree.isChecked()) {
			mBtnRegister.setEnabled(true);
		} else {
			mBtnRegister.setEnabled(false);
		}
	}

	/**
	 * The code button needs only the phone and picture code, since the SMS code request is checked
	 * against the picture code. It stays off while the countdown of a sent code runs.
	 */
	private void updateCodeButton() {
		if (mEtPhone.getText().toString().trim().length() == 11
				&& mEtCaptcha.getText().toString().trim().length() > 3 && !handler.hasMessages(1)) {
			mBtnCode.setEnabled(true);
		} else {
			mBtnCode.setEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item finishes the screen, yet true is returned for every item, so none is
		// passed on.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending tasks and countdown steps are cancelled when the screen is destroyed, so their
		// callbacks do not touch views that are gone.
		cancelTask();
		handler.removeCallbacksAndMessages(null);
	}
}
