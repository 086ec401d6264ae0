/*
 * Stand-in for the AMap SDK's BitmapDescriptor: a marker icon. The stand-in map draws no markers,
 * so the icon's resource is not kept.
 */
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
