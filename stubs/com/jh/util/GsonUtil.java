/*
 * Stand-in for the maker's framework class GsonUtil: JSON through Gson with its default field
 * naming. The parse methods answer null on null, empty or malformed input.
 */
package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonUtil {

	private static final Gson GSON = new Gson();

	public static String format(Object o) {
		return GSON.toJson(o);
	}

	public static String toJson(Object o) {
		return GSON.toJson(o);
	}

	public static <T> T parseMessage(String json, Class<T> c) {
		return fromJson(json, c);
	}

	public static <T> T fromJson(String json, Class<T> c) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return GSON.fromJson(json, c);
		} catch (RuntimeException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> parseList(String json, Class<T> c) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return (List<T>) GSON.fromJson(json, TypeToken.getParameterized(List.class, c).getType());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
