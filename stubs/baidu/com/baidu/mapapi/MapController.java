/*
 * A stand-in for Baidu's map SDK, which can't run here (Android-only native libraries, a key,
 * its tile servers): moves the stand-in MapView's centre.
 */
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
	}
}
