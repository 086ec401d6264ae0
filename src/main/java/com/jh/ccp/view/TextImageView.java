/*
 * One slot that shows either emoji-converted text or an image loaded from a URL, and never both.
 * setText shows the text and hides the image. setUrl does the reverse and hands the image to
 * ImageLoader with a placeholder and a failure drawable. An empty or null URL changes nothing, so
 * whatever was shown before stays.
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
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.ImageLoader;

public class TextImageView extends FrameLayout {
	private TextView text;
	private ImageView image;
	private View textimage;

	public TextImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TextImageView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		textimage = View.inflate(context, R.layout.text_image_layout, null);
		text = (TextView) textimage.findViewById(R.id.tv_text);
		image = (ImageView) textimage.findViewById(R.id.iv_image);
		addView(textimage);

	}

	public void setText(String string) {
		text.setVisibility(View.VISIBLE);
		image.setVisibility(View.GONE);
		// The extra 0.0F argument is passed to EmojiUtil's getEmoji as given.
		text.setText(EmojiUtil.getInstace().getEmoji(
				getContext(), string, 0.0F));
	}

	public void setUrl(String url) {
		// Empty or null URLs are ignored, leaving the current text or image in place.
		if (!TextUtils.isEmpty(url)) {
			text.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			// The loader gets a placeholder drawable and a separate drawable for a failed image.
			ImageLoader.getInstance(getContext()).DisplayImage(
					url,
					image,
					R.drawable.friends_sends_pictures_no,
					R.drawable.image_damage);
		}

	}
}
