/*
 * Holds a Context for location helpers and makes itself the shared GPSUtilsBase instance when
 * CreateInstance is called.
 */
package jaltadex.zenrimex.logic;

import android.content.Context;

public class GPSUtils extends GPSUtilsBase {

	private final Context mContext;

	public static void CreateInstance(Context inContext) {
		// Each call replaces the shared instance.
		sInstance = new GPSUtils(inContext);
	}

	public GPSUtils(Context inContext) {
		mContext = inContext;
	}
}
