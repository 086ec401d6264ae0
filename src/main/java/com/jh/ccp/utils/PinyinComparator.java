/*
 * Orders contacts by sort-letter group: star first, then ordinary letters, then '#'. Within a
 * group it orders by the letter string, then by full pinyin, and treats null fields as "".
 */
package com.jh.ccp.utils;

import com.jh.ccp.bean.UserInfoDTO;

import java.util.Comparator;

/**
 * 联系人按首字母排序："☆"（星标）最前，"#"最后，同字母按拼音。
 */
public class PinyinComparator implements Comparator<UserInfoDTO> {

	@Override
	public int compare(UserInfoDTO lhs, UserInfoDTO rhs) {
		int l = rank(lhs.getSortLetters());
		int r = rank(rhs.getSortLetters());
		if (l != r) {
			return l < r ? -1 : 1;
		}
		String ls = text(lhs.getSortLetters());
		String rs = text(rhs.getSortLetters());
		if (!ls.equals(rs)) {
			return ls.compareTo(rs);
		}
		return text(lhs.getPinYin()).compareTo(text(rhs.getPinYin()));
	}

	/**
	 * Null and any letter other than the two markers rank 1, so "A" and "Z" fall between ☆ and #.
	 */
	private int rank(String letter) {
		if ("☆".equals(letter)) {
			return 0;
		}
		return "#".equals(letter) ? 2 : 1;
	}

	private String text(String s) {
		return s == null ? "" : s;
	}
}
