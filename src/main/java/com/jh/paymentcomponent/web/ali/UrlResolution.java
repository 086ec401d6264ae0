/*
 * Reads query parameters from a link and tells whether a link points at one of the app's
 * configured server hosts.
 */
package com.jh.paymentcomponent.web.ali;

import android.net.Uri;

import com.jh.common.app.application.AddressConfig;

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
		// Only the text after the first "?" is split on "&". For example "a?x=1&y&=2" gives x→"1",
		// y→"" and "=2"→"", because a pair whose "=" is at index 0 is kept whole as a name. Empty
		// pairs from "&&" are skipped. A later duplicate name replaces the earlier value, and a
		// "#" fragment stays inside the last value.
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

	/**
	 * 链接是否在本应用的服务器上：主机是 AddressConfig 配置的某个地址的主机（tel: 等没有主机的链接不是）
	 */
	public static boolean isAppHost(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		// The listed address names are checked in order, and the first host match returns true.
		for (String name : new String[] { "CCPAddress", "LoginAddress", "FileServerAddress", "CCPFileServerAddress",
				"GameAddress", "GoldAddress", "BTPAddress", "Advertisement" }) {
			String address = AddressConfig.getInstance().getAddress(name);
			// Hosts are compared ignoring case. A null host, as in tel: links, or a configured
			// address that has no host never matches.
			if (host != null && address != null && host.equalsIgnoreCase(Uri.parse(address).getHost())) {
				return true;
			}
		}
		return false;
	}
}
