// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps;

/**
 * Map controls. The stand-in draws no buttons; turning gestures off stops panning by drag.
 */
public final class UiSettings {

	private boolean mGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setAllGesturesEnabled(boolean enabled) {
		mGesturesEnabled = enabled;
	}

	boolean GesturesEnabled() {
		return mGesturesEnabled;
	}
}
