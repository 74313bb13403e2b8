// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps;

/**
 * Called on the main thread once the map of a SupportMapFragment exists.
 */
public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
