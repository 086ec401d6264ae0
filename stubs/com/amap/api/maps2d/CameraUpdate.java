/*
 * Stand-in for the AMap SDK's CameraUpdate: a camera move. The stand-in map has no camera, so the
 * target position is not kept.
 */
package com.amap.api.maps2d;

public class CameraUpdate {

	CameraUpdate() {
	}
}
