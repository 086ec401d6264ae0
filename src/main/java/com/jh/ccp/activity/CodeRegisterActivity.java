/*
 * Sends a RegistReqDTO carrying only the entered account through RegistTask. The callback hides
 * the loading dialog first; a success reply then opens the login screen and finishes, and a
 * rejected reply shows the server message. A null reply or task failure shows a generic failure
 * toast.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.bean.RegistReqDTO;
import com.jh.ccp.bean.RegistResDTO;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.RegistTask;

/**
 * 使用邀请码注册：未登录时填手机号加入组织（REGISTER_BY_CODE）。成功后回到登录
 */
public class CodeRegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_use_invite));
		setContentView(R.layout.activity_code_register);

		mEtAccount = (EditText) findViewById(R.id.et_account);
		mEtAccount.setHint(R.string.str_input_phone);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String account = mEtAccount.getText().toString().trim();
		if (account.length() == 0) {
			// The hint set in onCreate doubles as the empty-input message, so changing the hint
			// changes this toast.
			showToast(mEtAccount.getHint().toString());
			return;
		}
		RegistReqDTO reqDTO = new RegistReqDTO();
		reqDTO.setInviteeAccount(account);
		showLoading(getString(R.string.str_registering));
		excuteTask(new RegistTask(reqDTO, new ITaskCallBack() {

			@Override
			public void success(Object obj) {
				hideLoading();
				// The callback receives a plain Object, cast here without a type check; a null
				// result is handled just below.
				RegistResDTO resDTO = (RegistResDTO) obj;
				if (resDTO == null) {
					showToast(R.string.str_register_fail);
				} else if (resDTO.isIsSuccess()) {
					showToast(R.string.str_toast_register_200);
					LoginActivity.startLogin(mContext);
					finish();
				} else {
					showToast(resDTO.getMessage());
				}
			}

			@Override
			public void fail(Object obj) {
				hideLoading();
				showToast(R.string.str_register_fail);
			}
		}));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
