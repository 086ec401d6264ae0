/*
 * Stand-in for the maker's sign-in service client ILoginService: login posts account and password
 * to LoginAddress + "LoginService.svc/Login" (the stand-in server checks them against its users);
 * on success the answer's context becomes ContextDTO's current context.
 */
package com.jh.common.login;

import android.content.Context;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ILoginService {

	private static ILoginService instance;

	public static synchronized ILoginService getIntance() {
		if (instance == null) {
			instance = new ILoginService();
		}
		return instance;
	}

	public boolean isUserLogin() {
		return ContextDTO.getUserId().length() > 0;
	}

	/**
	 * The signed-in user's id, "" when nobody is signed in.
	 */
	public String getLoginUserId() {
		return ContextDTO.getUserId();
	}

	/** Nothing here changes the user on its own, so the setting is not kept. */
	public void setAutoChangeUser(boolean autoChangeUser) {
	}

	/**
	 * Signs in; returns the ReturnInfo JSON, or null if the answer is not one.
	 *
	 * @throws JHException
	 *             the service's message when it refuses the account or password, or a network error
	 */
	public String login(Context context, String account, String password) throws JHException {
		Map<String, String> body = new LinkedHashMap<String, String>();
		body.put("account", account);
		body.put("password", password);
		String reply = new JHHttpClient().request(
				AddressConfig.getInstance().getAddress("LoginAddress") + "LoginService.svc/Login",
				GsonUtil.toJson(body));
		ContextDTO.ReturnInfo info = GsonUtil.parseMessage(reply, ContextDTO.ReturnInfo.class);
		if (info == null) {
			return null;
		}
		if (!info.isIsSuccess()) {
			throw new JHException(info.getMessage());
		}
		try {
			ContextDTO.setContext(reply);
		} catch (UnsupportedEncodingException e) {
			throw new JHException(e);
		}
		return reply;
	}
}
