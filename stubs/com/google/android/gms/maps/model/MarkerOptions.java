// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng mPosition;
	BitmapDescriptor mIcon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng latlng) {
		mPosition = latlng;
		return this;
	}

	/**
	 * Without an icon the marker is a red pin. The icon is anchored at its bottom centre.
	 */
	public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
		mIcon = iconDescriptor;
		return this;
	}
}
