/*
 * Shows a grid of emoji images with one extra cell at the end for deleting. A tap edits whichever
 * EmojiEditText was last passed to changeVisible. A code cell inserts the emoji at the cursor, or
 * at the end when there is no cursor, if the length limit allows. The delete cell removes the
 * character before the cursor, or the whole emoji image span that ends there. Taps do nothing
 * until a target field has been bound.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.jh.ccp.R;
import com.jh.ccp.utils.EmojiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表情面板：点表情在输入框光标处插入表情，最后一格为删除键。
 */
public class EmojiLayout extends FrameLayout implements AdapterView.OnItemClickListener {

	private Map<String, Integer> mEmojis;

	private List<String> mCodes;

	private EmojiEditText mEditText;

	/**
	 * Stays at Integer.MAX_VALUE, which means no limit, until setMaxLength is called.
	 */
	private int maxLength = Integer.MAX_VALUE;

	public EmojiLayout(Context context) {
		super(context);
		initView(context);
	}

	public EmojiLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmojiLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		View view = View.inflate(context, R.layout.emoji_layout, null);
		GridView grid = (GridView) view.findViewById(R.id.gv_emoji);
		mEmojis = EmojiUtil.getInstace().getEmojiDatas(context);
		// Copies the map keys into a list so grid positions and code lookups share one fixed
		// order.
		mCodes = new ArrayList<String>(mEmojis.keySet());
		grid.setAdapter(new EmojiAdapter());
		grid.setOnItemClickListener(this);
		addView(view);
	}

	/**
	 * 输入框允许的最大字数，超出时不再插入表情
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * 切换显示与隐藏，并绑定接收表情的输入框
	 */
	public void changeVisible(EmojiEditText target) {
		mEditText = target;
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mEditText == null) {
			return;
		}
		// Position mCodes.size() is the extra cell the adapter adds after the last emoji.
		if (position == mCodes.size()) {
			deleteEmoji();
		} else {
			insertEmoji(mCodes.get(position));
		}
	}

	private void insertEmoji(String code) {
		Editable text = mEditText.getText();
		// The limit is checked against the code's length before insertion: with maxLength 140, 138
		// characters of text and a 4-character code, 142 > 140, so nothing is inserted.
		if (text.length() + code.length() > maxLength) {
			return;
		}
		int start = mEditText.getSelectionStart();
		// A negative selection start means there is no cursor, so the emoji is added at the end.
		if (start < 0) {
			start = text.length();
		}
		text.insert(start, EmojiUtil.getInstace().getEmoji(getContext(), code));
	}

	/**
	 * 删除光标前的一个字，光标前是表情时删除整个表情
	 */
	private void deleteEmoji() {
		Editable text = mEditText.getText();
		int end = mEditText.getSelectionStart();
		if (end < 0) {
			end = text.length();
		}
		if (end == 0) {
			return;
		}
		int start = end - 1;
		// getSpans(end, end) also returns spans that start at the cursor, so only a span ending
		// exactly at the cursor widens the range. For "ab" plus an emoji span over 2..8 with the
		// cursor at 8, characters 2..8 are deleted.
		for (ImageSpan span : text.getSpans(end, end, ImageSpan.class)) {
			if (text.getSpanEnd(span) == end) {
				start = text.getSpanStart(span);
			}
		}
		text.delete(start, end);
	}

	class EmojiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 表情之后是删除键
			return mCodes.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				// Each cell is 40dp tall, which is 80 px at density 2.0.
				int size = (int) (40 * getResources().getDisplayMetrics().density);
				image = new ImageView(getContext());
				image.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, size));
				image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			if (position == mCodes.size()) {
				image.setImageResource(R.drawable.ic_emoji_delete);
			} else {
				image.setImageResource(mEmojis.get(mCodes.get(position)));
			}
			return image;
		}
	}
}
