/*
 * Looks up a themed twin of a resource by name each time it is called, reading the current theme
 * from StoreUtils.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 按当前主题换资源。主题1经典用资源本身；主题2、3、4分别用名字后缀为_blue、_green、_red的同类资源：
 * 名字以_classic结尾时换掉这个后缀（ic_tree_list_expand_classic → ic_tree_list_expand_blue），
 * 否则直接加后缀（selector_message_item_top → selector_message_item_top_blue）。没有该资源时用原资源。
 */
public class ThemeUtils {

	private static final String[] SUFFIX = { "_classic", "_blue", "_green", "_red" };

	public static int getThemeDrawable(int resId, Context context) {
		int theme = StoreUtils.getInstance().getTeme(context);
		// Theme 1, and any stored value outside 2..4, keeps resId as it is.
		if (theme < 2 || theme > SUFFIX.length) {
			return resId;
		}
		Resources res = context.getResources();
		String name = res.getResourceEntryName(resId);
		String type = res.getResourceTypeName(resId);
		if (name.endsWith(SUFFIX[0])) {
			name = name.substring(0, name.length() - SUFFIX[0].length());
		}
		// Theme 3 picks SUFFIX[2], "_green"; getIdentifier returns 0 when no resource has that
		// name, and then the original id is kept.
		int id = res.getIdentifier(name + SUFFIX[theme - 1], type, context.getPackageName());
		return id != 0 ? id : resId;
	}
}
