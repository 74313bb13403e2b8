// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through positions on a GoogleMap, made by GoogleMap.addPolyline.
 */
public final class Polyline {

	private final ArrayList<LatLng> mPoints;
	private final int mColor;
	private final float mWidth;
	private final Runnable mOnRemove;
	private boolean mRemoved;

	/**
	 * Stand-in plumbing for GoogleMap.addPolyline: inOnRemove takes the line off its map.
	 */
	public Polyline(PolylineOptions inOptions, Runnable inOnRemove) {
		mPoints = new ArrayList<LatLng>(inOptions.mPoints);
		mColor = inOptions.mColor;
		mWidth = inOptions.mWidth;
		mOnRemove = inOnRemove;
	}

	public void remove() {
		if (!mRemoved) {
			mRemoved = true;
			mOnRemove.run();
		}
	}

	/**
	 * Stand-in plumbing for GoogleMap's drawing (a copy).
	 */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}

	/**
	 * Stand-in plumbing for GoogleMap's drawing.
	 */
	public int getColor() {
		return mColor;
	}

	/**
	 * Stand-in plumbing for GoogleMap's drawing.
	 */
	public float getWidth() {
		return mWidth;
	}
}
