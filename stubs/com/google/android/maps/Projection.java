// Stand-in for Google's map library (Maps add-on v1, com.google.android.maps): only what this project calls.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts a position to view pixels for the map as currently shown.
 */
public interface Projection {

	/**
	 * Fills out (a new Point when out is null) and returns it.
	 */
	Point toPixels(GeoPoint in, Point out);
}
