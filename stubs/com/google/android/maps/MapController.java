// Stand-in for Google's map library (Maps add-on v1, com.google.android.maps): only what this project calls.
package com.google.android.maps;

/**
 * Moves the camera of one MapView.
 */
public class MapController {

	private final MapView mMapView;

	MapController(MapView inMapView) {
		mMapView = inMapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.SetCenter(point.getLatitudeE6(), point.getLongitudeE6());
	}

	/**
	 * Returns the zoom level now in effect (1 to 21).
	 */
	public int setZoom(int zoomLevel) {
		return mMapView.SetZoom(zoomLevel);
	}

	/**
	 * Picks the closest zoom that shows the span (microdegrees) around the center. Before the view
	 * has a size the span is kept and applied at layout, so a center set afterwards still counts.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mMapView.ZoomToSpan(latSpanE6, lonSpanE6);
	}
}
