/*
 * Draws the markers held in shared map settings onto an osmdroid map, handing position projection
 * to the info provider and the drawing itself to the marker renderer.
 */
package jaltadex.zenrimex.android.renderers.Maps;

import android.content.Context;
import android.graphics.Canvas;

import jaltadex.zenrimex.android.renderers.GPSQuestion;
import jaltadex.zenrimex.userlogic.interfaces.IMapMarker;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MapMarkersOverlay extends Overlay {
	IMapInfoProvider mMapInfo;
	GPSQuestion.MapSettings mSettings;

	public MapMarkersOverlay(Context inCtx, IMapInfoProvider inMapInfo, GPSQuestion.MapSettings inSettings) {
		super(inCtx);
		mMapInfo = inMapInfo;
		mSettings = inSettings;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The settings are read on every draw, so marker changes show on the next redraw; a null
		// list draws nothing.
		List<IMapMarker> inMarkers = mSettings.Markers;
		if (inMarkers != null) {
			MapMarkersRenderer.RenderMarkers(mapView.getContext(), canvas, mMapInfo, inMarkers, mSettings.MarkersTextSizePx);
		}
	}

}
