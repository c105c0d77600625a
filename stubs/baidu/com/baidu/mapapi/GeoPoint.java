/*
 * A stand-in for Baidu's map SDK, which can't run here (Android-only native libraries, a key,
 * its tile servers): a point as latitude and longitude in millionths of a degree.
 */
package com.baidu.mapapi;

public class GeoPoint {
	private final int latE6;
	private final int lngE6;

	public GeoPoint(int latE6, int lngE6) {
		this.latE6 = latE6;
		this.lngE6 = lngE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lngE6;
	}
}
