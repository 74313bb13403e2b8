// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker on a GoogleMap, made by GoogleMap.addMarker.
 */
public final class Marker {

	private final LatLng mPosition;
	private final Bitmap mIcon;
	private final Runnable mOnRemove;
	private Object mTag;
	private boolean mRemoved;

	/**
	 * Stand-in plumbing for GoogleMap.addMarker: inOnRemove takes the marker off its map.
	 */
	public Marker(MarkerOptions inOptions, Runnable inOnRemove) {
		if (inOptions.mPosition == null) {
			throw new IllegalArgumentException("no position in MarkerOptions");
		}
		mPosition = inOptions.mPosition;
		mIcon = (inOptions.mIcon != null ? inOptions.mIcon : BitmapDescriptorFactory.defaultMarker(0)).mBitmap;
		mOnRemove = inOnRemove;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	public void remove() {
		if (!mRemoved) {
			mRemoved = true;
			mOnRemove.run();
		}
	}

	/**
	 * Stand-in plumbing for GoogleMap's drawing: the icon, anchored at its bottom centre.
	 */
	public Bitmap getIconBitmap() {
		return mIcon;
	}
}
