/*
 * Stand-in for the AMap SDK's LatLng: a latitude/longitude pair. The stand-in map draws nothing,
 * so nothing reads the pair and it is not kept.
 */
package com.amap.api.maps2d.model;

public class LatLng {

	public LatLng(double latitude, double longitude) {
	}
}
