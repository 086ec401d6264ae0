/*
 * Runs the sign-in screen: it prefills the account and, when the save-password flag is set, the
 * stored password, keeps the login button enabled only while the fields meet length rules, and
 * shows the avatar stored locally for the typed account. A login can start from the button, from
 * the keyboard's done action or from the relogin dialog. Each of these shows the progress dialog
 * and queues a LoginTask on the shared ConcurrenceExcutor. On success a CheckEmployeeManageTask is
 * queued, and its result goes through saveLoginInfo before the screen moves on to the guide or
 * home page. mLoginTask and mCheckTask keep the latest tasks so that cancelling the dialog or
 * pressing back can stop them.
 */
package com.jh.ccp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.R;
import com.jh.ccp.bean.HasFeatureDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.dao.task.CheckEmployeeManageTask;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.LoginTask;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.AlertView;
import com.jh.ccp.view.HeaderView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录activity
 * @namespace
 * 	 com.jh.ccp.activity.LoginActivity
 * @extends com.jh.ccp.activity.BaseActivity
 * @implements android.view.View.OnClickListener
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	// 注册
	private Button mRegister;
	// 忘记密码
	private TextView mForgotPassword;
	// 邀请码登录
	private TextView mCodeLogin;
	// 账号
	private EditText mEtAccount;
	// 密码
	private EditText mEtPassword;
	// 保存密码
	private CheckBox mCbSavePassword;
	// 登录按钮
	private View mBtLogin;
	// 帐号
	private String mAccount;
	// 密码
	private String mPassword;
	/**
	 * Avatar view; it falls back to the launcher icon whenever the account text is too short or
	 * has no stored avatar.
	 */
	private HeaderView mHead;
	// 登录dialog
	private ProgressDialog mProgressDialog;
	// 多线程管理
	private ConcurrenceExcutor excutor;
	// 登录任务
	private LoginTask mLoginTask;
	// 员工校验任务
	private CheckEmployeeManageTask mCheckTask;

	/**
	 * initView must run before initData, because initData writes into the views that initView
	 * looks up, and the text watchers registered there react to those writes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setDisplayHomeAsUpEnabled(false);// 隐藏自带的返回键
		mActionBar.setDisplayShowHomeEnabled(false);// 隐藏后退键
		mActionBar.setDisplayUseLogoEnabled(false);// 隐藏自带的icon
		setContentView(R.layout.activity_login);

		// 初始化View
		initView();
		// 初始化model
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mHead = (HeaderView) findViewById(R.id.iv_head_pic);
		mHead.setImageResource(R.drawable.ic_launcher);
		mEtAccount = (EditText) findViewById(R.id.et_account);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mCbSavePassword = (CheckBox) findViewById(R.id.chb_save_password);
		mBtLogin = findViewById(R.id.btn_login);
		mRegister = (Button) findViewById(R.id.btn_register);
		mCodeLogin = (TextView) findViewById(R.id.tv_use_invite);
		mForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
		// The whole save-password row is clickable and toggles the checkbox, so tapping its label
		// works too.
		View savePasswordRow = findViewById(R.id.rl_save_password);
		mRegister.setOnClickListener(this);
		mForgotPassword.setOnClickListener(this);
		mCodeLogin.setOnClickListener(this);
		mBtLogin.setOnClickListener(this);

		savePasswordRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCbSavePassword.setChecked(!mCbSavePassword.isChecked());
			}
		});
		// The dialog must exist before any login path calls show on it.
		initProgressDialog();
		mEtPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// Only the done action is handled; any other action returns false so the
						// framework applies its default behaviour.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							// 隐藏软键盘
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(),
									InputMethodManager.RESULT_UNCHANGED_SHOWN);
							// This needs a non-empty account and at least six password characters;
							// lengths are checked before trimming, so spaces count here.
							if (mEtAccount.getText().length() != 0
									&& mEtPassword.getText().length() >= 6) {
								// 登陆
								mProgressDialog.show();
								mAccount = mEtAccount.getText().toString()
										.trim();
								mPassword = mEtPassword.getText().toString()
										.trim();
								// 登录请求
								login(mContext, mAccount, mPassword);
								// Returning true marks the action as consumed; invalid input shows
								// the toast and falls through to false.
								return true;
							} else {
								showToast(R.string.str_toast_accounts_null_password_6);
							}
						}
						return false;
					}

				});

		// 为密码编辑框绑定监听
		mEtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Enables the button when the trimmed account is non-empty and the trimmed
				// password has more than five characters, e.g. a six-character password gives 6 >
				// 5, so the button is enabled.
				if (mEtAccount.getText().toString().trim().length() > 0
						&& mEtPassword.getText().toString().trim().length() > 5) {
					mBtLogin.setEnabled(true);
				} else {
					mBtLogin.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 为账号编辑框绑定监听
		mEtAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// This watcher requires more than six untrimmed account characters: a
				// seven-character account with a six-character password enables the button, while
				// a six-character account disables it.
				if (s.length() > 6
						&& mEtPassword.getText().length() > 5) {
					mBtLogin.setEnabled(true);
				} else {
					mBtLogin.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			/**
			 * 账号输入后根据账号加载本地保存的头像
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// The avatar lookup uses the same seven-character threshold.
				if (s.length() > 6) {
					List<String> listHead = new ArrayList<String>();
					// The result is read as a list whose first two entries are passed to
					// setImageResource; an empty list shows the launcher icon instead.
					listHead = UserInfoDao.getInstance(mContext)
							.getUserUrlAndName(s.toString());
					if (listHead.size() != 0) {
						mHead.setImageResource(listHead.get(0),
								listHead.get(1));
					} else {
						mHead.setImageResource(R.drawable.ic_launcher);
					}
					// This only ever enables the button; onTextChanged has already set the state
					// for this edit.
					if (mEtPassword.getText().length() > 5) {
						mBtLogin.setEnabled(true);
					}
				} else {
					// Emptying the account also clears the password, which in turn fires the
					// password watcher.
					if (s.length() == 0) {
						mEtPassword.setText("");
					}
					mBtLogin.setEnabled(false);
					mHead.setImageResource(R.drawable.ic_launcher);
				}
			}
		});

	}

	/**
	 * 登录界面dialog
	 */
	private void initProgressDialog() {
		// The dialog can be cancelled with the back key but not by touches outside; cancelling it
		// stops both tasks so that no login keeps running behind a dismissed dialog.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(getString(R.string.str_logining_holdon));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelAllTask();
			}
		});
	}

	/**
	 * 取消登录任务
	 */
	private void cancelAllTask() {
		// Either task may still be null if no login has reached that step, so each one is checked
		// separately.
		if (mLoginTask != null) {
			mLoginTask.cancelTask();
		}
		if (mCheckTask != null) {
			mCheckTask.cancelTask();
		}
	}

	/**
	 * 初始化Model
	 */
	private void initData() {
		// The shared singleton executor; getOrgUserInfo fetches it again if this field is still
		// null.
		excutor = ConcurrenceExcutor.getInstance();
		final boolean isSave = SharedPreferencesUtil.getInstance()
				.isSavePassword();
		mCbSavePassword.setChecked(isSave);
		// setText fires the account watcher, which loads the avatar for the restored account.
		mEtAccount.setText(SharedPreferencesUtil.getInstance().getAccount());
		mEtAccount.setSelection(mEtAccount.getText().length());
		if (isSave) {
			mEtPassword.setText(SharedPreferencesUtil.getInstance()
					.getPassword());
		} else {
			mEtPassword.setText("");
		}
		// This only disables the button; otherwise its state comes from the watchers that the
		// setText calls above have triggered.
		if (mEtAccount.getText().length() == 0
				|| mEtPassword.getText().length() < 6) {
			mBtLogin.setEnabled(false);
		}

		// 弹窗提示
		if (getIntent().getBooleanExtra("isLogout", false)) {
			showLogOutDialog(R.string.str_toast_repeate_login);
		}
		if (getIntent().getBooleanExtra("isForbidden", false)) {
			showLogOutDialog(R.string.str_logout_content);
		}
	}

	/**
	 * 登录请求，成功后校验员工信息，失败则提示原因
	 * 
	 * @param account
	 *            用户名
	 * @param password
	 *            密码
	 */
	private void login(final Context context, String account, final String password) {
		// The success callback chains into getOrgUserInfo, so the progress dialog stays up across
		// both tasks and is dismissed by whichever callback ends the flow.
		mLoginTask = new LoginTask(mContext, account, password,
				new ITaskCallBack() {
					@Override
					public void success() {
						super.success();
						// 完善档案信息
						getOrgUserInfo(context);
					}

				/**
				 * 请求失败返回原因
				 */
				@Override
				public void fail(Object obj) {
					// A failure dismisses the dialog and re-enables the button so the user can
					// retry.
					mProgressDialog.dismiss();
					if (mBtLogin != null) {
						mBtLogin.setEnabled(true);
					}
					String message = (String) obj;
					// Messages containing "runtime" in any case get the generic failure toast;
					// known messages map to specific toasts, and any other text also falls back to
					// the generic one.
					if (!message.toLowerCase().contains("runtime") ) {
						if (message.equals("用户密码错误") || message.equals("用户名或密码错误")) {
							showToast(R.string.str_toast_password_wrong);
						} else if (message.equals("用户帐号不存在")) {
							showToast(R.string.str_toast_accounts_none);
						}else if(message.equals("您不是该组织的用户")){
							showToast(getString(R.string.str_not_dept_user));
						}else {
							showToast(R.string.str_toast_login_fail);
						}
					}else{
						showToast(R.string.str_toast_login_fail);
					}
				}
			});
		excutor.appendTask(mLoginTask);
	}

	/**
	 * 校验员工信息并保存登录信息
	 */
	private void getOrgUserInfo(final Context context) {
		// Reads the employee id from the ContextDTO singleton as it stands when login succeeds.
		HasFeatureDTO hasFeatureDTO = new HasFeatureDTO();
		hasFeatureDTO.setEmployeeId(ContextDTO.getInstance().getEmployeeId());
		// Guards against this method running before initData has set the executor.
		if (excutor == null) {
			excutor = ConcurrenceExcutor.getInstance();
		}
		mCheckTask = new CheckEmployeeManageTask(hasFeatureDTO,
				new ITaskCallBack() {

					@Override
					public void success(Object obj) {
						mProgressDialog.dismiss();
						String message = null;
						if (obj != null) {
							// saveLoginInfo returns its unchanged initial message once it has
							// saved the user, and the flow then leaves this screen; any other
							// message is shown as a toast and the user stays here.
							message = saveLoginInfo(obj);
							if (message.equals("")) {
								//是否展示引导页
								if (StoreUtils.getInstance().isFirstLogin(
										mContext)) {
									Intent intent = new Intent(mContext,
											FirstGuideActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(mContext,
											HomePagerActivity.class);
									startActivity(intent);
								}
								// Finishing removes this screen, so pressing back from the next
								// screen does not return to it.
								finish();
							} else {
								showToast(message);
							}
						} else {
							showToast("登录失败,请重新登录");
						}
					}

					@Override
					public void fail() {
						mProgressDialog.dismiss();
						showToast(R.string.str_toast_login_fail);
					}

					@Override
					public void fail(Object obj) {
						mProgressDialog.dismiss();
						// The failure object's text is shown to the user as it is.
						showToast(obj.toString());
					}
				});

		excutor.appendTask(mCheckTask);

	}

	@Override
	public void onBackPressed() {
		// Clears the activity stack through ActivityManager and cancels pending tasks before the
		// default back handling closes this screen.
		ActivityManager.exit();
		cancelAllTask();
		super.onBackPressed();

	}

	/**
	 * 保存登录状态及用户信息，员工ID无效时返回提示信息
	 * 
	 * @param obj
	 *            用户信息
	 * @return 提示信息，保存成功时为空串
	 */
	private String saveLoginInfo(Object obj) {
		// Casts the check result to OrgUserInfoDTO; when its employee id equals the fixed id
		// compared below, nothing is saved and the no-employee-id message is returned.
		OrgUserInfoDTO orgUserInfo = (OrgUserInfoDTO) obj;
		String message = "";

		if ("00000000-0000-0000-0000-000000000000".equals(orgUserInfo.getEmployeeId())) {
			message = getResources().getString(R.string.str_toast_no_employeeId);
		} else {
			// Marks the user as logged in and records the checkbox state as the saved-password
			// status.
			SharedPreferencesUtil.getInstance().saveLoginTag(true);
			if (mCbSavePassword.isChecked()) {
				SharedPreferencesUtil.getInstance().savePasswordStatus(true);
			} else {
				SharedPreferencesUtil.getInstance().savePasswordStatus(false);
			}
			// Stores the user info through the application context rather than this activity,
			// which finishes right after.
			StoreUtils.getInstance().saveOrgUserInfo(AppSystem.getInstance().getContext(), orgUserInfo);
		}
		return message;
	}

	/**
	 * 启动登录界面
	 * 
	 * @param context
	 */
	public static void startLogin(Context context) {
		// Shows no logout or forbidden dialog.
		startLogin(context, false, false);
	}

	/**
	 * 启动登录界面，设置提示内容
	 * 
	 * @param context
	 * @param isLogout
	 *            是否提示登出
	 * @param isForbidden
	 *            用户是否被禁用
	 */
	public static void startLogin(Context context, boolean isLogout,
								  boolean isForbidden) {
		// 清除堆栈中所有的页面
		ActivityManager.exit();
		// 返回登录界面
		Intent intent = new Intent();
		// The stack is cleared first; CLEAR_TOP with NEW_TASK lets this screen start from a
		// context that is not an activity, and initData reads the two booleans to choose a dialog.
		intent.setClass(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isLogout", isLogout);
		intent.putExtra("isForbidden", isForbidden);
		context.startActivity(intent);
	}

	/**
	 * 弹窗提示登录
	 * 
	 * @param resid
	 */
	private void showLogOutDialog(int resid) {
		// Confirming the dialog logs in again with the fields that initData prefilled, instead of
		// waiting for the button.
		final AlertView alertView = new AlertView(this);
		alertView.setTitle(R.string.str_logout_remind);
		alertView.setContent(resid);
		alertView.setOkText(R.string.str_relogin);
		alertView.setCanceledOnTouchOutside(false);
		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startLogin();
			}
		});
		alertView.show();
	}

	/**
	 * 登录
	 */
	public void startLogin() {
		// Shared by the login button and the relogin dialog; unlike the editor action, it checks
		// neither field lengths nor the network itself.
		mProgressDialog.show();
		mAccount = mEtAccount.getText().toString().trim();
		mPassword = mEtPassword.getText().toString().trim();
		// 登录请求
		login(mContext, mAccount, mPassword);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in initView; only the login button
		// checks the network first.
		if (v == mBtLogin) {
			// 判断网络连接情况，如果没有连接提示用户
			if (!NetUtils.isNetworkConnected(mContext)) {
				showToast(R.string.str_no_network);
			} else {
				startLogin();
			}
		} else if (v == mCodeLogin) {
			Intent intent = new Intent();
			intent.setClass(mContext, CodeRegisterActivity.class);
			mContext.startActivity(intent);
		} else if (v == mRegister) {
			Intent intent = new Intent();
			intent.setClass(mContext, RegisterActivity.class);
			mContext.startActivity(intent);
		} else if (v == mForgotPassword) {
			Intent intent = new Intent();
			intent.setClass(mContext, ForgotPasswordActivity.class);
			mContext.startActivity(intent);
		}

	}

}
