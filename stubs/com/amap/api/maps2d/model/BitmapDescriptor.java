/*
 * Stand-in for the AMap SDK's BitmapDescriptor: a marker icon (a drawable resource id).
 */
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
