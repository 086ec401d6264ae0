/*
 * Stand-in for the maker's share-content service client AboutService: no share service is
 * available here, so it answers null (the screens then report that sharing failed).
 */
package com.jh.common.about.service;

import android.content.Context;

import com.jh.common.about.view.ShareReq;
import com.jh.exception.JHException;

public class AboutService {

	/**
	 * @return the GetShareInfoDTO JSON, or null when there is none
	 */
	public String getShareContent(Context context, ShareReq req) throws JHException {
		return null;
	}
}
