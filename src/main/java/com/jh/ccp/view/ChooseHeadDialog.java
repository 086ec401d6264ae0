/*
 * Option dialog with up to three text items. The first two take click listeners from the caller,
 * the third only dismisses, and a touch outside also cancels the dialog.
 */
package com.jh.ccp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jh.ccp.R;

/**
 * 选项对话框（拍照/相册，复制/删除）：最多三项，第三项为取消；文字为-1的项隐藏。
 */
public class ChooseHeadDialog extends Dialog implements View.OnClickListener {

	private TextView btnOne;

	/** 第二项，调用者按需显示或隐藏 */
	public TextView btnTwo;

	private TextView btnThree;

	public ChooseHeadDialog(Context context) {
		super(context, R.style.process_dialog);
		setContentView(R.layout.dialog_choose_head);
		btnOne = (TextView) findViewById(R.id.btn_one);
		btnTwo = (TextView) findViewById(R.id.btn_two);
		btnThree = (TextView) findViewById(R.id.btn_three);
		// Only the third item dismisses the dialog itself; listeners set on the first two must
		// call dismiss if the dialog should close.
		btnThree.setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 设置三项的文字，-1表示不显示该项
	 */
	public void setItemContent(int one, int two, int three) {
		setItem(btnOne, one);
		setItem(btnTwo, two);
		setItem(btnThree, three);
	}

	private void setItem(TextView item, int resid) {
		// -1 hides the item; any other value must be a string resource id, because setText(int)
		// looks it up.
		if (resid == -1) {
			item.setVisibility(View.GONE);
		} else {
			item.setText(resid);
			item.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 第一项（拍照/复制）
	 */
	public void setCameraOnClickListener(View.OnClickListener listener) {
		btnOne.setOnClickListener(listener);
	}

	/**
	 * 第二项（相册/删除）
	 */
	public void setFileOnClickListener(View.OnClickListener listener) {
		btnTwo.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
