// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 */
public final class CameraUpdate {

	static final int kTarget = 0;
	static final int kBounds = 1;
	static final int kZoom = 2;

	final int mKind;
	final LatLng mTarget;
	final LatLngBounds mBounds;
	final int mPadding;
	final float mZoom;

	CameraUpdate(int inKind, LatLng inTarget, LatLngBounds inBounds, int inPadding, float inZoom) {
		mKind = inKind;
		mTarget = inTarget;
		mBounds = inBounds;
		mPadding = inPadding;
		mZoom = inZoom;
	}
}
