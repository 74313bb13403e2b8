// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;

public final class PolylineOptions {

	final ArrayList<LatLng> mPoints = new ArrayList<LatLng>();
	int mColor = 0xff000000;
	float mWidth = 10;

	public PolylineOptions() {
	}

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	/**
	 * Width in screen pixels.
	 */
	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}
}
