/*
 * Singleton that looks up a user by id in the local UserInfoDao and returns either a display name
 * or a header icon address.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.bean.UserInfoDTO;

/**
 * 按用户id取名字或头像。
 */
public class UserInfoUtil {

	private static UserInfoUtil instance;

	private Context context;

	private UserInfoUtil(Context context) {
		// Keeps the application context where there is one, so the singleton does not hold on to
		// an Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * The context is used only when the instance is first created; later calls ignore it.
	 */
	public static synchronized UserInfoUtil getInstance(Context context) {
		if (instance == null) {
			instance = new UserInfoUtil(context);
		}
		return instance;
	}

	/**
	 * isName为true时返回名字，本地没有该用户时为id的前5个字符（空id为""）；
	 * 否则返回头像地址，没有时为null。
	 */
	public String getNoticeWriter(String uid, boolean isName) {
		UserInfoDTO user = UserInfoDao.getInstance(context).getUserInfo(uid);
		String name;
		String icon = null;
		if (user == null) {
			name = isName ? (TextUtils.isEmpty(uid) ? "" : uid.substring(0, 5)) : null;
		} else {
			name = user.getName();
			icon = user.getHeaderIcon();
		}
		// An empty icon is reported as null, the same as a missing one.
		return isName ? name : (TextUtils.isEmpty(icon) ? null : icon);
	}
}
