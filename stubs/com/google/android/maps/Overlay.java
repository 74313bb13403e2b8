// Stand-in for Google's map library (Maps add-on v1, com.google.android.maps): only what this project calls.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * A layer drawn over the map. MapView draws its overlays in list order and offers a tap to them
 * from the last one back, until one returns true.
 */
public abstract class Overlay {

	public Overlay() {
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Returns true to be drawn again at once (for animation); the default draws once.
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/**
	 * Returns true when the tap was handled.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
