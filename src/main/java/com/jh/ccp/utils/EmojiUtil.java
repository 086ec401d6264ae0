/*
 * Turns emoji codes in text into inline images and web addresses into links. One lazily created
 * instance holds the code-to-drawable table in panel order. getEmoji scans the text with a bracket
 * pattern and replaces each code found in the table with an ImageSpan of a computed square size.
 * It then runs Linkify over the same text.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.util.Linkify;

import com.jh.ccp.CCPApplication;
import com.jh.ccp.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的表情代码（如"[微笑]"）显示为对应的图片，网址可点击。
 */
public class EmojiUtil {

	/** 表情代码：方括号里1到4个字 */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");

	/** 参考屏幕（800x1280）上表情的边长（像素） */
	private static final int BASE_SIZE = 48;

	private static EmojiUtil instance;

	/** 表情代码 → 图片，按表情面板的顺序 */
	private final Map<String, Integer> emojis = new LinkedHashMap<String, Integer>();

	private EmojiUtil() {
		emojis.put("[微笑]", R.drawable.emoji_smile);
		emojis.put("[撇嘴]", R.drawable.emoji_pout);
		emojis.put("[色]", R.drawable.emoji_love);
		emojis.put("[发呆]", R.drawable.emoji_daze);
		emojis.put("[大哭]", R.drawable.emoji_cry);
		emojis.put("[害羞]", R.drawable.emoji_shy);
		emojis.put("[呲牙]", R.drawable.emoji_grin);
		emojis.put("[惊讶]", R.drawable.emoji_surprise);
	}

	public static synchronized EmojiUtil getInstace() {
		if (instance == null) {
			instance = new EmojiUtil();
		}
		return instance;
	}

	/** 全部表情：代码 → 图片资源id，按面板顺序 */
	public Map<String, Integer> getEmojiDatas(Context context) {
		return Collections.unmodifiableMap(emojis);
	}

	/** 表情按屏幕大小缩放显示 */
	public SpannableString getEmoji(Context context, String text) {
		return getEmoji(context, text, 0.0F);
	}

	/** 表情显示为size像素见方的图片；size不大于0时按屏幕大小 */
	public SpannableString getEmoji(Context context, String text, float size) {
		// Null text is treated as empty, so the result is never null.
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		// An explicit positive size wins; otherwise the 48-pixel base is multiplied by
		// CCPApplication's factor.
		int side = size > 0 ? (int) size
				: (int) (BASE_SIZE * CCPApplication.getInstance().calculateEmojiSize());
		Matcher matcher = EMOJI_PATTERN.matcher(spannable);
		while (matcher.find()) {
			// Bracketed text that is not in the table, such as "[abc]", stays plain text.
			Integer resId = emojis.get(matcher.group());
			if (resId != null) {
				Drawable drawable = context.getResources().getDrawable(resId);
				// ImageSpan draws at the drawable's bounds, so both sides are set to side.
				drawable.setBounds(0, 0, side, side);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// Links are added after the image spans, on the same spannable.
		Linkify.addLinks(spannable, Linkify.WEB_URLS);
		return spannable;
	}

	/** 通知栏用的纯文字：表情代码本身就是文字（如"[微笑]"），原样保留 */
	public String getEmojiText(Context context, String text) {
		return text == null ? "" : text;
	}
}
