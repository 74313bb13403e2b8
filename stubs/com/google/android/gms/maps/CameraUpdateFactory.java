// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * Centres on the position and keeps the zoom.
	 */
	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(CameraUpdate.kTarget, latLng, null, 0, 0);
	}

	/**
	 * Centres on the bounds at the closest zoom that shows them with padding pixels to spare on
	 * each side. Applying it throws IllegalStateException while the map view has no size yet.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(CameraUpdate.kBounds, null, bounds, padding, 0);
	}

	/**
	 * Keeps the centre.
	 */
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(CameraUpdate.kZoom, null, null, 0, zoom);
	}
}
