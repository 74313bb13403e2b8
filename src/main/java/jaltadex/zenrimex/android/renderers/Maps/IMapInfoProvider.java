/*
 * Converts a latitude and longitude into a pixel point for drawing.
 */
package jaltadex.zenrimex.android.renderers.Maps;

import android.graphics.Point;

public interface IMapInfoProvider {
	public Point MapPositionToPixel(double inLatitude, double inLongitude);
}
