// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A filled area on a GoogleMap, made by GoogleMap.addPolygon.
 */
public final class Polygon {

	private final ArrayList<LatLng> mPoints;
	private final int mStrokeColor;
	private final float mStrokeWidth;
	private final int mFillColor;
	private final Runnable mOnRemove;
	private boolean mRemoved;

	/**
	 * Stand-in plumbing for GoogleMap.addPolygon: inOnRemove takes the area off its map.
	 */
	public Polygon(PolygonOptions inOptions, Runnable inOnRemove) {
		mPoints = new ArrayList<LatLng>(inOptions.mPoints);
		mStrokeColor = inOptions.mStrokeColor;
		mStrokeWidth = inOptions.mStrokeWidth;
		mFillColor = inOptions.mFillColor;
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
	public int getStrokeColor() {
		return mStrokeColor;
	}

	/**
	 * Stand-in plumbing for GoogleMap's drawing.
	 */
	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	/**
	 * Stand-in plumbing for GoogleMap's drawing.
	 */
	public int getFillColor() {
		return mFillColor;
	}
}
