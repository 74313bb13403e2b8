// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;

public final class PolygonOptions {

	final ArrayList<LatLng> mPoints = new ArrayList<LatLng>();
	int mStrokeColor = 0xff000000;
	float mStrokeWidth = 10;
	int mFillColor = 0x00000000;

	public PolygonOptions() {
	}

	/**
	 * The outline runs through the added positions in order and closes back to the first.
	 */
	public PolygonOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	/**
	 * Width in screen pixels.
	 */
	public PolygonOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}
}
