/*
 * A compound input view made of an emoji text box, an emoji panel and a send button. Both the box
 * and the panel get a limit of 140. The send button hands the box text to an OnSendListener and
 * clears the box. Tapping the box, long-pressing text in it, or the box's edit callback hides the
 * panel, while the emoji callback hides the soft keyboard and toggles the panel. onBack lets the
 * host use the back key to close an open panel first.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jh.ccp.R;
import com.jh.ccp.utils.CCPUtil;
import com.jh.ccp.utils.EmojiUtil;

public class ShareEditView extends FrameLayout implements
		EmojiEditText.OnAddEmojiListener, View.OnClickListener, View.OnLongClickListener {

	private View view;
	private Context con;
	private EmojiLayout mEmojiLayout;
	private EmojiEditText mEmojiEt;
	private Button mSend;
	private OnSendListener sendListener;

	public ShareEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ShareEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ShareEditView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		con = context;
		// Inflated without a parent and then added through addView, so the layout becomes this
		// frame's only child.
		view = View.inflate(context, R.layout.share_editview_layout, null);
		mEmojiLayout = (EmojiLayout) view.findViewById(R.id.emoji_layout);
		mEmojiEt = (EmojiEditText) view.findViewById(R.id.et_content);
		mSend = (Button) view.findViewById(R.id.btn_send);
		mEmojiLayout.setMaxLength(140);
		mEmojiEt.setMaxLength(140);
		mEmojiEt.setOnAddEmojiListener(this);
		mEmojiEt.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mEmojiEt.setOnLongClickListener(this);
		addView(view);
	}

	public void setOnSendListener(OnSendListener listener) {
		this.sendListener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btn_send == id) {
			// The raw text is sent, untrimmed unlike getText, and the box is emptied before the
			// listener runs.
			String content = mEmojiEt.getText().toString();
			mEmojiEt.setText("");
			sendListener.onSend(content);
		} else if (id == R.id.et_content) {
			mEmojiLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (!TextUtils.isEmpty(mEmojiEt.getText())) {
			mEmojiLayout.setVisibility(View.GONE);
		}
		// Returning false leaves the long press unconsumed, so the text box's own long-press
		// handling still runs.
		return false;
	}

	/**
	 * Called by the text box when its emoji button is used; the keyboard is hidden first so it and
	 * the panel are not shown together.
	 */
	@Override
	public void onEmojiClick() {
		CCPUtil.hideSoftInputMethod(con);
		mEmojiLayout.changeVisible(mEmojiEt);
	}

	@Override
	public void onEditClick() {
		mEmojiLayout.setVisibility(View.GONE);
	}

	/**
	 * 接受返回事件，处理表情隐藏
	 */
	public boolean onBack() {
		// Returns true when the back press was used to close the panel, false when the caller
		// should handle it.
		int visible = mEmojiLayout.getVisibility();
		if (visible == View.VISIBLE) {
			mEmojiLayout.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	public void setText(String content) {
		// Text is run through EmojiUtil before display, while getText returns the plain trimmed
		// string.
		mEmojiEt.setText(EmojiUtil.getInstace().getEmoji(getContext(),
				content));
	}

	public void setHint(String text) {
		mEmojiEt.setHint(text);
	}

	public void setSelection(int index) {
		mEmojiEt.setSelection(index);
	}

	public String getText() {
		return mEmojiEt.getText().toString().trim();
	}

	public void editTextRequestFocus() {
		mEmojiEt.requestFocus();
	}

	/**
	 * 监听发送接口
	 */
	public interface OnSendListener {

		/**
		 * 通过接口获取文本信息，发送表情文本
		 * 
		 * @param content
		 *            表情文本
		 */
		public void onSend(String content);

	}
}
