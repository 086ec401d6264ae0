/*
 * Stand-in for the AMap SDK's CameraPosition: target and zoom of the map camera. The stand-in map
 * has no camera, so they are not kept.
 */
package com.amap.api.maps2d.model;

public class CameraPosition {

	CameraPosition() {
	}

	public static class Builder {

		public Builder target(LatLng target) {
			return this;
		}

		public Builder zoom(float zoom) {
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition();
		}
	}
}
