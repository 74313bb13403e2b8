// Stand-in for Google's map library (Maps add-on v1, com.google.android.maps): only what this project calls.
package com.google.android.maps;

/**
 * A position in whole microdegrees: 32.0853 degrees is 32085300.
 */
public class GeoPoint {

	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
