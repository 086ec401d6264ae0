/*
 * Password change screen: onClick validates the three fields and only then calls changePassword,
 * which shows the loading dialog and runs a ReturnInfoTask posting both passwords. On success the
 * task tells apart a successful reply (save the new password locally and close), a rejected reply
 * (show the server message) and no parsed reply. A request failure shows a generic error.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseTask;
import com.jh.ccp.R;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码：输入原密码和两次新密码，提交到登录服务（LoginService.svc/ChangePassword）
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtOldPassword;
	private EditText mEtNewPassword;
	private EditText mEtConfirmPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_change_password));
		setContentView(R.layout.activity_change_password);

		mEtOldPassword = (EditText) findViewById(R.id.et_old_password);
		mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
		mEtConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String oldPassword = mEtOldPassword.getText().toString().trim();
		String newPassword = mEtNewPassword.getText().toString().trim();
		// Checks run in order and stop at the first problem: empty old password, a new password
		// under 6 characters after trimming, then a mismatch with the confirmation; e.g. "12345"
		// fails the length check before any comparison.
		if (oldPassword.length() == 0) {
			showToast(R.string.str_input_old_password);
		} else if (newPassword.length() < 6) {
			showToast(R.string.str_input_new_password);
		} else if (!newPassword.equals(mEtConfirmPassword.getText().toString().trim())) {
			showToast(R.string.str_password_not_same);
		} else {
			changePassword(oldPassword, newPassword);
		}
	}

	/**
	 * 提交修改，成功后更新本地保存的密码
	 */
	private void changePassword(String oldPassword, final String newPassword) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("oldPassword", oldPassword);
		body.put("newPassword", newPassword);
		showLoading(getString(R.string.str_modifying));
		excuteTask(new ReturnInfoTask("LoginService.svc/ChangePassword", body) {

			@Override
			public void success() {
				hideLoading();
				if (mResult != null && mResult.isIsSuccess()) {
					// The locally stored password is replaced only after the server reports
					// success, so a failed change leaves it as it was.
					SharedPreferencesUtil.getInstance().savePassword(newPassword);
					showToast(R.string.str_modify_success);
					finish();
				} else if (mResult != null) {
					showToast(mResult.getMessage());
				} else {
					showToast(R.string.str_modify_failed);
				}
			}

			@Override
			public void fail(String errorMessage) {
				hideLoading();
				showToast(R.string.str_modify_failed);
			}
		});
	}

	/**
	 * 把body发到登录服务（LoginAddress）下的path，回复的ReturnInfo在mResult中（ForgotPasswordActivity也用）
	 */
	abstract static class ReturnInfoTask extends BaseTask {
		private final String mPath;
		private final Map<String, String> mBody;
		protected ContextDTO.ReturnInfo mResult;

		ReturnInfoTask(String path, Map<String, String> body) {
			mPath = path;
			mBody = body;
		}

		@Override
		public void doTask() throws JHException {
			// The path is appended to the LoginAddress base and the body is sent as JSON; the
			// uninitiated-client exception is rewrapped as JHException, the only checked exception
			// doTask declares.
			try {
				String reply = ContextDTO.getWebClient().request(
						AddressConfig.getInstance().getAddress("LoginAddress") + mPath, GsonUtil.format(mBody));
				mResult = GsonUtil.parseMessage(reply, ContextDTO.ReturnInfo.class);
			} catch (ContextDTO.UnInitiateException e) {
				throw new JHException(e);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
