/*
 * Shows a shared link's title, text and first picture from the JSON in a chat entity's content.
 * The picture view is hidden when there is no picture address. Otherwise ImageLoader loads it,
 * with a placeholder drawable. The child views are found once when the layout is inflated, and
 * each setContent call rewrites them.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.ccp.R;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.utils.ImageLoader;
import com.jh.util.GsonUtil;

/**
 * Chat link bubble: title, first picture and text of the shared page.
 */
public class LinkView extends FrameLayout {

	private Context con;

	private TextView mTitle;

	private ImageView mPic;

	private TextView mContent;

	public LinkView(Context context) {
		super(context);
		initView(context);
	}

	public LinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LinkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		con = context;
		View view = View.inflate(context, R.layout.link_view_layout, null);
		mTitle = (TextView) view.findViewById(R.id.tv_link_title);
		mPic = (ImageView) view.findViewById(R.id.iv_link_pic);
		mContent = (TextView) view.findViewById(R.id.tv_link_content);
		addView(view);
	}

	public void setContent(ChatEntity entity) {
		NoticeLinkTypeDTO link = GsonUtil.fromJson(entity.getContent(), NoticeLinkTypeDTO.class);
		// When the content does not parse to a link, all three views keep whatever they showed
		// before.
		if (link != null) {
			mTitle.setText(link.getTitle());
			mContent.setText(link.getWebContent());
			if (TextUtils.isEmpty(link.getFirstPicUrl())) {
				mPic.setVisibility(View.GONE);
			} else {
				mPic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(con).DisplayImage(link.getFirstPicUrl(), mPic,
						R.drawable.friends_sends_pictures_no);
			}
		}
	}
}
