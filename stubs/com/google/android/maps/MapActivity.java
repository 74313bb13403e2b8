// Stand-in for Google's map library (Maps add-on v1, com.google.android.maps): only what this project calls.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base screen for a MapView. The add-on's own bookkeeping has nothing to do here.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
