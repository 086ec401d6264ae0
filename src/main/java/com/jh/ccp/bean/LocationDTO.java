/*
 * Serializable location holder that does not validate its values.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * 位置消息的内容：纬度、经度和地址。
 */
public class LocationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Coordinates default to 0.0, so an unset location reads as 0,0 rather than as missing, and
	 * nothing here checks their ranges.
	 */
	private double latitude;
	private double longitude;
	private String address;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
