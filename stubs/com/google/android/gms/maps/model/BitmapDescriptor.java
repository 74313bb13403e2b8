// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker. Made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {

	final Bitmap mBitmap;

	BitmapDescriptor(Bitmap inBitmap) {
		mBitmap = inBitmap;
	}
}
