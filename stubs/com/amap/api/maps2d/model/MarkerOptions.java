/*
 * Stand-in for the AMap SDK's MarkerOptions: position, snippet, icon and draggable of a marker.
 * The stand-in map draws no markers, so only the snippet (Marker.getSnippet) is kept.
 */
package com.amap.api.maps2d.model;

public class MarkerOptions {

	String snippet;

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
