/*
 * Stand-in for the maker's framework class AddressConfig: service addresses read from
 * assets/address.properties. "{port}" in a value is replaced by the system property standin.port
 * when set, else by the file's port.
 */
package com.jh.common.app.application;

import java.io.InputStream;
import java.util.Properties;

public class AddressConfig {

	private static AddressConfig instance;
	private final Properties properties = new Properties();

	public static synchronized AddressConfig getInstance() {
		if (instance == null) {
			instance = new AddressConfig();
		}
		return instance;
	}

	private AddressConfig() {
		try {
			InputStream in = AppSystem.getInstance().getContext().getAssets().open("address.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The value of the named address (a base URL ends with "/"), or null if the file has none.
	 */
	public String getAddress(String name) {
		String value = properties.getProperty(name);
		if (value == null) {
			return null;
		}
		String port = System.getProperty("standin.port", properties.getProperty("port", ""));
		return value.replace("{port}", port);
	}

	public String getGameAddress() {
		return getAddress("GameAddress");
	}

	public String getGoldAddress() {
		return getAddress("GoldAddress");
	}
}
