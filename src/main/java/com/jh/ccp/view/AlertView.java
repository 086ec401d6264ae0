/*
 * Dialog with a title, content and two buttons. Both buttons route to onClick, which calls the
 * confirm listener only for OK and dismisses in either case.
 */
package com.jh.ccp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jh.ccp.R;

/**
 * 提示对话框：标题、内容、取消和确定；确定时先回调监听再关闭。
 */
public class AlertView extends Dialog implements View.OnClickListener {

	private TextView mTitle;

	protected TextView mContent;

	private Button mCancel;

	private Button mOk;

	private DialogInterface.OnClickListener confirmListener;

	public AlertView(Context context) {
		this(context, R.layout.dialog_alert_view, R.id.tv_content);
	}

	/**
	 * 换成布局layoutResID，内容为其中的contentId（AlertEditView用）
	 */
	protected AlertView(Context context, int layoutResID, int contentId) {
		// The layout must contain tv_title, btn_cancel, btn_ok and contentId; the listener calls
		// below dereference the button fields.
		super(context, R.style.process_dialog);
		setContentView(layoutResID);
		mTitle = (TextView) findViewById(R.id.tv_title);
		// Typed as TextView so that an EditText, being a subclass, also fits here.
		mContent = (TextView) findViewById(contentId);
		mCancel = (Button) findViewById(R.id.btn_cancel);
		mOk = (Button) findViewById(R.id.btn_ok);
		mCancel.setOnClickListener(this);
		mOk.setOnClickListener(this);
	}

	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
	}

	public void setContent(int resid) {
		mContent.setText(resid);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	public void setOkText(int resid) {
		mOk.setText(resid);
	}

	/**
	 * 设置确定按钮的监听
	 */
	public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
		confirmListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == mOk && confirmListener != null) {
			// The listener receives this dialog and BUTTON_POSITIVE and runs before dismiss, so it
			// can still read the dialog's views.
			confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		}
		// Cancel only dismisses.
		dismiss();
	}
}
