/*
 * Stand-in for the maker's framework class ContextDTO: the signed-in session context
 * ({"userId","account","employeeId","sessionId"[,"orgId"]}) as the sign-in service answers it in
 * ReturnInfo.contextDTO. The current context is kept in SharedPreferences, so a saved login
 * survives a restart, and is sent URL-encoded in the ApplicationContext header.
 */
package com.jh.common.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jh.common.app.application.AppSystem;
import com.jh.net.JHHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ContextDTO {

	private static final String PREFS = "jh_context";
	private static final String KEY = "ContextDTO";
	private static final Gson GSON = new Gson();

	private static ContextDTO current;
	private static String currentJson;
	/** The application context the current context was loaded for. */
	private static Context loadedFor;

	private String userId;
	private String account;
	private String employeeId;
	private String sessionId;
	private String orgId;

	/** Thrown by getWebClient before the framework has its context. */
	public static class UnInitiateException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/** The answer of the sign-in and organisation sign-in services. */
	public static class ReturnInfo {
		private boolean isSuccess;
		private String message;
		private JsonElement contextDTO;

		public boolean isIsSuccess() {
			return isSuccess;
		}

		public String getMessage() {
			return message;
		}

		/** The context as a JSON tree, so unknown fields survive re-serialising. */
		public Object getContextDTO() {
			return contextDTO;
		}
	}

	public String getLoginUserID() {
		return userId;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	/**
	 * The current context (empty when nobody is signed in).
	 */
	public static synchronized ContextDTO getInstance() {
		load();
		return current != null ? current : new ContextDTO();
	}

	/**
	 * Replaces and saves the current context with the contextDTO of a ReturnInfo JSON.
	 */
	public static synchronized void setContext(String returnInfoJson) throws UnsupportedEncodingException {
		ReturnInfo info = GSON.fromJson(returnInfoJson, ReturnInfo.class);
		if (info == null || info.contextDTO == null || !(info.contextDTO instanceof JsonObject)) {
			return;
		}
		String json = GSON.toJson(info.contextDTO);
		use(json);
		prefs().edit().putString(KEY, json).commit();
	}

	/**
	 * Ends the session: forgets the current context (used by the sign-in stand-ins).
	 */
	public static synchronized void clearContext() {
		current = null;
		currentJson = null;
		loadedFor = AppSystem.getInstance().getContext();
		prefs().edit().remove(KEY).commit();
	}

	/**
	 * The ApplicationContext header value: the context JSON, URL-encoded; "" before sign-in.
	 */
	public static synchronized String getEncodedString() {
		load();
		if (currentJson == null) {
			return "";
		}
		try {
			return URLEncoder.encode(currentJson, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static synchronized String getCurrentSessionId() {
		load();
		return current == null || current.sessionId == null ? "" : current.sessionId;
	}

	public static synchronized String getUserId() {
		load();
		return current == null || current.userId == null ? "" : current.userId;
	}

	/**
	 * A client that sends the ApplicationContext header; works before sign-in too.
	 */
	public static JHHttpClient getWebClient() throws UnInitiateException {
		if (AppSystem.getInstance().getContext() == null) {
			throw new UnInitiateException();
		}
		JHHttpClient client = new JHHttpClient();
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("ApplicationContext", getEncodedString());
		client.setHeaders(headers);
		return client;
	}

	private static void use(String json) {
		currentJson = json;
		current = GSON.fromJson(json, ContextDTO.class);
		loadedFor = AppSystem.getInstance().getContext();
	}

	/** Reads the saved context once per application context (a new process starts afresh). */
	private static void load() {
		Context context = AppSystem.getInstance().getContext();
		if (context == null || context == loadedFor) {
			return;
		}
		current = null;
		currentJson = null;
		String json = prefs().getString(KEY, null);
		if (json != null) {
			use(json);
		}
		loadedFor = context;
	}

	private static SharedPreferences prefs() {
		return AppSystem.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
