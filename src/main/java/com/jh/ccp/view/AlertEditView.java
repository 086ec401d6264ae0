/*
 * Text-entry variant of AlertView that swaps in a layout whose content view is an EditText.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.jh.ccp.R;

/**
 * 输入对话框：标题、输入框、取消和确定；关闭后仍可用getContentText读取输入。
 */
public class AlertEditView extends AlertView {

	public AlertEditView(Context context) {
		super(context, R.layout.dialog_alert_edit_view, R.id.et_content);
	}

	/**
	 * 预填输入框
	 */
	@Override
	public void setContent(String content) {
		super.setContent(content);
		// Puts the cursor at the end of the prefilled text.
		if (!TextUtils.isEmpty(content)) {
			((EditText) mContent).setSelection(content.length());
		}
	}

	public String getContentText() {
		return mContent.getText().toString();
	}
}
