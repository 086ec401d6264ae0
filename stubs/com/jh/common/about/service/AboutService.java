/*
 * Stand-in for the maker's about-screen service client AboutService: asks the app service of the
 * stand-in store (BTPAddress + "Pelmedor.BTP.SV.AppSV.svc") for the app's share content and for
 * its latest version, by app id.
 */
package com.jh.common.about.service;

import android.content.Context;

import com.jh.common.about.view.ShareReq;
import com.jh.common.app.application.AddressConfig;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.Collections;

public class AboutService {

	/**
	 * @return the GetShareInfoDTO JSON; "{}" when the service knows no such app
	 */
	public String getShareContent(Context context, ShareReq req) throws JHException {
		return post("GetShareContent", GsonUtil.toJson(req));
	}

	/**
	 * @return JSON of the latest version: name, version and url (of the package); "{}" when the
	 *         service knows no such app
	 */
	public String getLatestVersion(String appId) throws JHException {
		return post("GetAppDownloadInfo", GsonUtil.toJson(Collections.singletonMap("appId", appId)));
	}

	private String post(String method, String body) throws JHException {
		return new JHHttpClient().request(AddressConfig.getInstance().getAddress("BTPAddress")
				+ "Pelmedor.BTP.SV.AppSV.svc/" + method, body);
	}
}
