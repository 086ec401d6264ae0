/*
 * Stand-in for the AMap SDK's AMapLocation: a platform Location; the address is in the extra
 * "desc".
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(String provider) {
		super(provider);
	}
}
