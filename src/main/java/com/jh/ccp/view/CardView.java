/*
 * Chat bubble that shows a shared contact. Every constructor inflates the same layout, and
 * setContent fills in the name and number from the entity's JSON content.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jh.ccp.R;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.ContactInfo;
import com.jh.util.GsonUtil;

/**
 * Chat contact-card bubble: name and phone number.
 */
public class CardView extends FrameLayout {

	private TextView mName;

	private TextView mNumber;

	public CardView(Context context) {
		super(context);
		initView(context);
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		View view = View.inflate(context, R.layout.card_view_layout, null);
		mName = (TextView) view.findViewById(R.id.tv_card_name);
		mNumber = (TextView) view.findViewById(R.id.tv_card_number);
		addView(view);
	}

	public void setContent(ChatEntity entity) {
		// GsonUtil parses the entity's JSON content into a ContactInfo.
		ContactInfo info = GsonUtil.fromJson(entity.getContent(), ContactInfo.class);
		// When parsing gives null, the text views keep what they showed before, which in a reused
		// row is the previous card.
		if (info != null) {
			mName.setText(info.getName());
			mNumber.setText(info.getNumber());
		}
	}
}
