package com.jh.paymentcomponent.web.ali;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 解析链接中的参数
 */
public class UrlResolution {

	/**
	 * 链接 "?" 之后的参数，名 → 值（值未解码）；url 为 null 或没有参数时返回空表
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (url == null || url.indexOf('?') < 0) {
			return params;
		}
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			} else if (pair.length() > 0) {
				params.put(pair, "");
			}
		}
		return params;
	}
}
