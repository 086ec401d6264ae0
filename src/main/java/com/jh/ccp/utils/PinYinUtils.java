/*
 * Converts Chinese text to pinyin one char at a time with pinyin4j. Each public method walks the
 * string, asks toPinYin for the first reading of each char, and appends either that reading (in
 * full, or only its capital initial) or the char itself when it has no reading. Both methods share
 * one static output format that is configured once when the class loads.
 */
package com.jh.ccp.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）。
 */
public class PinYinUtils {

	/**
	 * Shared by every lookup and only read after the static block below has configured it.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		// Lowercase, no tone marks, and ü written as v, so 绿 reads lv.
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 每个汉字拼音的首字母（大写），其他字符不变；如"张三a"为"ZSa"，null为"" */
	public static String getFirstSpell(String text) {
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return "";
		}
		for (char c : text.toCharArray()) {
			String pinyin = toPinYin(c);
			// Only the first letter of the reading is capitalized, e.g. 三 → san → S.
			sb.append(pinyin == null ? String.valueOf(c) : pinyin.substring(0, 1).toUpperCase());
		}
		return sb.toString();
	}

	/** 全拼（小写，不带声调），其他字符不变；null为"" */
	public static String getPinYin(String text) {
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return "";
		}
		for (char c : text.toCharArray()) {
			String pinyin = toPinYin(c);
			sb.append(pinyin == null ? String.valueOf(c) : pinyin);
		}
		return sb.toString();
	}

	/** 一个汉字的第一个读音，不是汉字时为null */
	private static String toPinYin(char c) {
		try {
			// pinyin4j returns null for chars that are not Chinese; for a char with several
			// readings only array[0] is used.
			String[] array = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return array == null || array.length == 0 ? null : array[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
