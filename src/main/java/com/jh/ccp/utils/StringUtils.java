/*
 * Text helpers for the chat screens: parsing id lists and numbers, tidying blank lines, reading a
 * stream as UTF-8, finding links, resolving a picked image to a file path, and building short
 * summaries and views for messages. Picture-text messages are JSON objects whose text and pics
 * fields are read by fileTypeFormat, changePicTxt and displayDefaltPicText. Parse failures are
 * swallowed in the first two, while the third throws JSONException to its caller.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.ccp.Constants;
import com.jh.ccp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具。图文消息（filetype 7）的内容为JSON对象 {"text":"文字","pics":["url1","url2"]}。
 */
public class StringUtils {

	/** 网址：http(s)://或www.开头，到第一个非网址字符为止 */
	private static final Pattern URL_PATTERN = Pattern
			.compile("(https?://|www\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

	/** 标题最多显示的字数 */
	private static final int TITLE_MAX = 12;

	/**
	 * 把id列表文本转成列表，接受 ["a","b"]、[a,b] 和 a,b 三种写法；null或空串得到空列表。
	 */
	public static ArrayList<String> json2List(String json) {
		ArrayList<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(json)) {
			return list;
		}
		// Example: ' ["a", b,,c] ' is trimmed, loses its brackets, splits into four pieces, has
		// the quotes and the empty piece dropped, and gives [a, b, c].
		String text = json.trim();
		if (text.startsWith("[")) {
			text = text.substring(1);
		}
		if (text.endsWith("]")) {
			text = text.substring(0, text.length() - 1);
		}
		for (String item : text.split(",")) {
			String value = item.trim();
			// The length check keeps a lone '"' from reaching substring(1, 0), which would throw;
			// such a piece is kept as it is.
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			if (value.length() > 0) {
				list.add(value);
			}
		}
		return list;
	}

	/** 转成整数，不是数字时为0 */
	public static int parseInt(String text) {
		try {
			// null text throws inside the try and also gives 0, as does an overflowing value such
			// as "3000000000".
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 去掉首尾的空白（含全角空格），多个空行合为一个 */
	public static String regexBlank(String text) {
		if (text == null) {
			return "";
		}
		// A newline, any blank run and another newline collapse to one newline, so a\n \n\nb
		// becomes a\nb and no blank line is left between lines of text.
		String result = text.replaceAll("\\n[\\s\u3000]*\\n", "\n");
		// In Java, \s alone does not match the full-width space U+3000, so it is added to the
		// class explicitly.
		return result.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
	}

	/** 按UTF-8读出全部文字并关闭流；流为null时返回null */
	public static String readTextFile(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtils.copy(is, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/** 是否含有网址 */
	public static boolean hasUrl(String text) {
		return !TextUtils.isEmpty(text) && URL_PATTERN.matcher(text).find();
	}

	/** 提取字符串中的第一个网址，没有时为"" */
	public static String containsUrl(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		Matcher matcher = URL_PATTERN.matcher(text);
		return matcher.find() ? matcher.group() : "";
	}

	/**
	 * 图片Uri对应的本地路径：file:直接取路径；content:先查媒体库的_data列，查不到时把内容复制到缓存目录。
	 */
	public static String getImagePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String path = FileUtils.getMediaPath(context, uri, MediaStore.Images.Media.DATA);
		if (path != null) {
			return path;
		}
		// 无法得到文件路径时复制一份
		return FileUtils.copyToFile(context, uri,
				new File(Constants.STORAGE_PATH_CACHE_IMAGE, "pick_" + System.currentTimeMillis() + ".jpg"));
	}

	/**
	 * 非文字消息的简短说明，如"[图片]"；图文消息为"[图片]"加其文字，其他类型返回内容本身。
	 */
	public static String fileTypeFormat(Context context, int filetype, String content) {
		switch (filetype) {
		case Constants.MES_AUDIO:
			return "[语音]";
		case Constants.MES_IMAGE:
			return "[图片]";
		case Constants.MES_VIDEO:
			return "[视频]";
		case Constants.MES_CARD:
			return "[名片]";
		case Constants.MES_LINK:
			return "[链接]";
		case Constants.MES_LOCATION:
			return "[位置]";
		case Constants.MES_PICTXT:
			String text = "";
			try {
				// Bad or null content falls into the catch and leaves text as "", which gives just
				// "[图片]".
				text = new JSONObject(content).optString("text", "");
			} catch (Exception e) {
			}
			return "[图片]" + text;
		default:
			// Text messages and unknown types pass through unchanged, with null turned into "".
			return content == null ? "" : content;
		}
	}

	/** 标题过长时截断并加"..." */
	public static String subTitleString(String name) {
		return cut(name, TITLE_MAX);
	}

	/** 标题后面还要显示"(countText)"，名字截得更短，使两者合计不超过标题长度 */
	public static String subTitleString(String name, String countText) {
		// The 2 leaves room for the parentheses: countText "25" leaves 12 - 2 - 2 = 8 chars of
		// name, so a 10-char name shows 8 chars plus "...". A very long countText still keeps at
		// least 1 char.
		int max = TITLE_MAX - countText.length() - 2;
		return cut(name, max < 1 ? 1 : max);
	}

	private static String cut(String name, int max) {
		// null comes back as null, and a name of exactly max chars is not cut; the added "..."
		// does not count toward max.
		if (name == null || name.length() <= max) {
			return name;
		}
		return name.substring(0, max) + "...";
	}

	/** 让TextView中的链接可以点击 */
	public static View.OnTouchListener getLinkedTextViewListener(Context context) {
		return new NewOnTouchListener(context);
	}

	/** 图文消息中的图片地址 */
	public static List<String> changePicTxt(String content) {
		List<String> urls = new ArrayList<String>();
		try {
			JSONArray pics = new JSONObject(content).optJSONArray("pics");
			if (pics != null) {
				for (int i = 0; i < pics.length(); i++) {
					// A bad entry ends the loop, keeping the urls added before it.
					urls.add(pics.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urls;
	}

	/**
	 * 在layout中显示图文消息：先文字，再每张图片。图片的tag为消息位置，Integer.MAX_VALUE键的tag为图片序号。
	 */
	public static void displayDefaltPicText(Context context, String json, LinearLayout layout,
			View.OnClickListener clickListener, View.OnLongClickListener longClickListener,
			int position) throws JSONException {
		// Cleared first so a reused layout never shows an earlier message; if the parsing below
		// throws, the layout is left empty.
		layout.removeAllViews();
		JSONObject object = new JSONObject(json);
		String text = object.optString("text", "");
		if (!TextUtils.isEmpty(text)) {
			TextView textView = new TextView(context);
			textView.setText(EmojiUtil.getInstace().getEmoji(context, text));
			textView.setTag(position);
			textView.setOnLongClickListener(longClickListener);
			layout.addView(textView);
		}
		JSONArray pics = object.optJSONArray("pics");
		if (pics == null) {
			return;
		}
		// 120 dp converted to pixels, e.g. 240 px at density 2.0; the cast truncates any fraction.
		int size = (int) (120 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < pics.length(); i++) {
			ImageView image = new ImageView(context);
			image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setTag(position);
			image.setTag(Integer.MAX_VALUE, i);
			image.setOnClickListener(clickListener);
			image.setOnLongClickListener(longClickListener);
			ImageLoader.getInstance(context).DisplayImage(pics.getString(i), image,
					R.drawable.friends_sends_pictures_no);
			layout.addView(image);
		}
	}
}
