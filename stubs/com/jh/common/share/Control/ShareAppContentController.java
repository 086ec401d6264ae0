/*
 * Stand-in for the maker's framework class ShareAppContentController: the share text per
 * platform; this stand-in has one platform (key 0): topic, content and link.
 */
package com.jh.common.share.Control;

import java.util.HashMap;

public class ShareAppContentController {

	public static HashMap<Integer, String> getShareContentForNews(String url, String topic, String content,
			String message, String appName) {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		StringBuilder text = new StringBuilder();
		if (topic != null) {
			text.append(topic).append(' ');
		}
		if (content != null) {
			text.append(content).append(' ');
		}
		if (url != null) {
			text.append(url);
		}
		map.put(0, text.toString().trim());
		return map;
	}
}
