/*
 * Stand-in for the AMap SDK's BitmapDescriptorFactory.
 */
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}
}
