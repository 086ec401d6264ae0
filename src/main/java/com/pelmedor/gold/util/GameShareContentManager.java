/*
 * Builds per-platform share text maps, keyed by platform number, by delegating to
 * ShareAppContentController; the first method composes the body text before delegating.
 */
package com.pelmedor.gold.util;

import com.jh.common.share.Control.ShareAppContentController;

import java.util.HashMap;

/**
 * 游戏与抽奖的分享内容（按分享平台，键为 ShareView 使用的平台编号）
 */
public class GameShareContentManager {

	/**
	 * 游戏分享：如 "快来玩" + "刮刮乐" + "，金币送不停…"，后接链接
	 */
	public static HashMap<Integer, String> getShareContentForNews(String shareName, String url, String shareTitle,
			String shareContent, String shareMessage, String shareAppName) {
		// The body is shareName, then shareAppName, then shareContent, joined with no separators.
		// A null part appears as the text "null".
		return ShareAppContentController.getShareContentForNews(url, shareTitle,
				shareName + shareAppName + shareContent, shareMessage, shareAppName);
	}

	/**
	 * 自定义分享：标题、内容、链接
	 */
	public static HashMap<Integer, String> getShareContentForNews2(String url, String title, String content,
			String message, String name) {
		// Passes its arguments through unchanged, for callers that already have the full text.
		return ShareAppContentController.getShareContentForNews(url, title, content, message, name);
	}
}
