/*
 * Supplies map views with a tile provider through one static method, which builds a basic provider
 * from the application context of the given context.
 */
package org.osmdroid.views.util;

import android.content.Context;
import android.os.Handler;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.views.util.constants.MapViewConstants;

public class MapTileProviderFactory implements MapViewConstants {

	public static MapTileProviderBase getInstance(final Context aContext, final Handler aDownloadFinishedListener, final String aCloudmadeKey) {
		return new MapTileProviderBasic(aContext.getApplicationContext());
	}

	/**
	 * Private constructor keeps the class from being instantiated, so it is reached only through
	 * its static method.
	 */
	private MapTileProviderFactory() {
	}

}
