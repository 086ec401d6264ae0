package com.jh.ccp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.ccp.R;

/**
 * 输入对话框：标题、输入框、取消和确定；关闭后仍可用getContentText读取输入。
 */
public class AlertEditView extends Dialog implements View.OnClickListener {

	private TextView mTitle;

	private EditText mContent;

	private Button mCancel;

	private Button mOk;

	private DialogInterface.OnClickListener confirmListener;

	public AlertEditView(Context context) {
		super(context, R.style.process_dialog);
		setContentView(R.layout.dialog_alert_edit_view);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mContent = (EditText) findViewById(R.id.et_content);
		mCancel = (Button) findViewById(R.id.btn_cancel);
		mOk = (Button) findViewById(R.id.btn_ok);
		mCancel.setOnClickListener(this);
		mOk.setOnClickListener(this);
	}

	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
	}

	/**
	 * 预填输入框
	 */
	public void setContent(String content) {
		mContent.setText(content);
		if (!TextUtils.isEmpty(content)) {
			mContent.setSelection(content.length());
		}
	}

	public String getContentText() {
		return mContent.getText().toString();
	}

	public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
		confirmListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == mOk && confirmListener != null) {
			confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		}
		dismiss();
	}
}
