/*
 * Puts an emoji icon at the right end of the field when it is built, then sorts each finger lift
 * by where it lands. A lift over the icon is cancelled before the field handles it and reported as
 * an emoji tap. Any other lift is reported as an edit tap and then handled as usual. Nothing is
 * reported until a listener is set.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.jh.ccp.R;

/**
 * 带表情按钮的输入框：表情图标在右侧，点图标回调onEmojiClick，点文字区回调onEditClick。
 */
public class EmojiEditText extends EditText {

	private OnAddEmojiListener addEmojiListener;

	public EmojiEditText(Context context) {
		super(context);
		initView();
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_emoji, 0);
	}

	public void setOnAddEmojiListener(OnAddEmojiListener listener) {
		addEmojiListener = listener;
	}

	/**
	 * 设置最大字数
	 */
	public void setMaxLength(int maxLength) {
		// Replaces every filter already on the field with this one length filter.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && addEmojiListener != null) {
			// Index 2 is the right-hand drawable. The hit zone runs from the icon's left edge to
			// the view's right edge: width 600, right padding 20 and an icon 48 wide give x >=
			// 532.
			Drawable emoji = getCompoundDrawables()[2];
			if (emoji != null
					&& event.getX() >= getWidth() - getPaddingRight() - emoji.getIntrinsicWidth()) {
				// 点在表情图标上：不弹输入法，结束本次触摸
				event.setAction(MotionEvent.ACTION_CANCEL);
				// The event passed in now carries ACTION_CANCEL, so the base class ends the touch
				// instead of treating it as a click.
				super.onTouchEvent(event);
				addEmojiListener.onEmojiClick();
				return true;
			}
			addEmojiListener.onEditClick();
		}
		return super.onTouchEvent(event);
	}

	public interface OnAddEmojiListener {

		/** 点击表情图标 */
		public void onEmojiClick();

		/** 点击输入区 */
		public void onEditClick();
	}
}
