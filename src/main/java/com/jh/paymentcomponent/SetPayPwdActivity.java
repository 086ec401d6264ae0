/*
 * Sets the gold payment password for the logged-in user. The click requires the two fields to
 * match and the first to be non-empty. It then posts the user id and password as JSON and parses a
 * ResultDTO. The screen closes only when the service reports success. Any other result shows the
 * service's message, or a generic failure text, and leaves the screen open to try again.
 */
package com.jh.paymentcomponent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.paymentcomponent.task.ServiceClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.R;
import com.pelmedor.gold.dto.ResultDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置金币支付密码
 */
public class SetPayPwdActivity extends BaseCollectActivity implements View.OnClickListener {
	private static final String SET_PWD_URL = AddressConfig.getInstance().getGoldAddress()
			+ "Pelmedor.AMP.FSP.SV.GoldAccountSV.svc/SetPayPassword";
	private EditText pwdEdit, pwdAgainEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gold_set_pay_pwd);
		pwdEdit = (EditText) findViewById(R.id.gold_set_pwd);
		pwdAgainEdit = (EditText) findViewById(R.id.gold_set_pwd_again);
		findViewById(R.id.gold_set_pwd_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String pwd = pwdEdit.getText().toString();
		// An empty password gets the same mismatch message as two different entries.
		if (TextUtils.isEmpty(pwd) || !pwd.equals(pwdAgainEdit.getText().toString())) {
			BaseToastV.getInstance(this).showToastShort(getString(R.string.gold_set_pwd_mismatch));
			return;
		}
		excuteTask(new BaseTask() {
			private ResultDTO result;

			@Override
			public void doTask() throws JHException {
				Map<String, String> req = new HashMap<String, String>();
				// The user id comes from the login service when the request is built.
				req.put("userId", ILoginService.getIntance().getLoginUserId());
				req.put("password", pwd);
				result = GsonUtil.parseMessage(ServiceClient.post(SET_PWD_URL, req), ResultDTO.class);
			}

			@Override
			public void success() {
				super.success();
				if (result != null && result.isIsSuccess()) {
					BaseToastV.getInstance(SetPayPwdActivity.this).showToastShort(getString(R.string.gold_set_pwd_ok));
					finish();
				} else {
					// A null result means no usable answer, so the generic failure text is shown
					// in place of a server message.
					BaseToastV.getInstance(SetPayPwdActivity.this).showToastShort(result == null
							? getString(R.string.gold_set_pwd_fail) : result.getMessage());
				}
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				// The task's error text is not shown; the user always sees the generic failure
				// string.
				BaseToastV.getInstance(SetPayPwdActivity.this).showToastShort(getString(R.string.gold_set_pwd_fail));
			}
		});
	}
}
