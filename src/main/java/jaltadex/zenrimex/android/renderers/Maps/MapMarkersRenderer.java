/*
 * Draws map markers as text bubbles. Each marker's geographic position is projected to a pixel
 * point by the supplied provider. A text drawable in the marker's colour is then wrapped in a
 * bubble filled with its back colour and drawn at that point.
 */
package jaltadex.zenrimex.android.renderers.Maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import jaltadex.zenrimex.android.controls.BubbleDrawer;
import jaltadex.zenrimex.android.drawables.TextImageDrawable;
import jaltadex.zenrimex.userlogic.interfaces.IMapMarker;

import java.util.List;

public class MapMarkersRenderer {

	/**
	 * The text size in pixels is passed on as the marker size used for the text drawable.
	 */
	public static void RenderMarkers(Context inCtx, Canvas inCanvas, IMapInfoProvider inMapInfo, List<IMapMarker> inMarkers, int textSizePx) {
		for (IMapMarker marker : inMarkers) {
			Point position = inMapInfo.MapPositionToPixel(marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
			RenderMarker(inCtx, inCanvas, marker, textSizePx, position);
		}
	}

	public static void RenderMarker(Context inCtx, Canvas inCanvas, IMapMarker marker, int markerSize, Point position) {
		int backColor = marker.getRGBBackColor();
		// force full Alpha on back color
		backColor = Color.argb(255, Color.red(backColor), Color.green(backColor), Color.blue(backColor));
		int foreColor = marker.getRGBColor();
		// force full Alpha on fore color
		foreColor = Color.argb(255, Color.red(foreColor), Color.green(foreColor), Color.blue(foreColor));
		TextImageDrawable content = null;
		content = new TextImageDrawable(marker.getText(), markerSize, foreColor, null);
		BubbleDrawer drawer = new BubbleDrawer(inCtx, content);
		drawer.Draw(inCanvas, backColor, position.x, position.y);
	}

}
