package org.osmdroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.renderers.GPSQuestion;
import jaltadex.zenrimex.android.renderers.Maps.IMapInfoProvider;

import java.io.File;
import java.util.ArrayList;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * osmdroid map for MapSelectOSM. It opens on the settings' span, center or first preset point,
 * shows the preset points as the first selection, and lets a tap add a position (one, or up to
 * MultipleLocationsCount when MultipleLocations is set; nothing when IsMapReadOnly). Selected
 * positions are drawn as pins, joined as a path or polygon when AsPath/AsPolygon is set.
 * Tiles come from the offline archives in settings.Files (zip, sqlite, mbtiles or gemf; a zip
 * holds its tiles under "Mapnik/zoom/x/y.png") or, without files, from the online Mapnik source.
 * Overlays in getAdditionalOverlays() are drawn under the pins, in list order.
 */
public class MapFragment extends Fragment implements IMapInfoProvider {

	private static final int kTileSizePx = 256;

	private final GPSQuestion.MapSettings mSettings;
	private final ArrayList<Overlay> mAdditionalOverlays = new ArrayList<Overlay>();
	private final ArrayList<GeoPoint> mSelected = new ArrayList<GeoPoint>();
	private MapView mMapView;

	/**
	 * Used by the system when it recreates the fragment: default settings and no preset points.
	 */
	public MapFragment() {
		this(new GPSQuestion.MapSettings());
	}

	public MapFragment(GPSQuestion.MapSettings inSettings) {
		mSettings = inSettings;
		if (inSettings.Points != null) {
			for (LatLng p : inSettings.Points) {
				mSelected.add(new GeoPoint(p.latitude, p.longitude));
			}
		}
	}

	/**
	 * Add to this list before the fragment's view is created.
	 */
	public ArrayList<Overlay> getAdditionalOverlays() {
		return mAdditionalOverlays;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context ctx = inflater.getContext();
		ResourceProxy proxy = new DefaultResourceProxyImpl(ctx);
		boolean offline = (mSettings.Files != null && mSettings.Files.length > 0);

		mMapView = new MapView(ctx, kTileSizePx, proxy, CreateTileProvider(ctx, offline));
		mMapView.setBuiltInZoomControls(true);
		mMapView.setMultiTouchControls(true);
		mMapView.setUseDataConnection(!offline);

		mMapView.getOverlays().addAll(mAdditionalOverlays);
		mMapView.getOverlays().add(new SelectionOverlay(ctx));

		if (mSettings.SpanCenter != null) {
			// Microdegrees with top as the larger latitude, as GPSQuestion builds it.
			Rect r = mSettings.SpanCenter;
			mMapView.getController().zoomToSpan(r.top - r.bottom, r.right - r.left);
			mMapView.getController().setCenter(new GeoPoint((r.top + r.bottom) / 2, (r.left + r.right) / 2));
		} else {
			mMapView.getController().setZoom(mSettings.Zoom);
			if (mSettings.Center != null) {
				mMapView.getController().setCenter(new GeoPoint(mSettings.Center.latitude, mSettings.Center.longitude));
			} else if (mSelected.size() > 0) {
				mMapView.getController().setCenter(mSelected.get(0));
			}
		}
		return mMapView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The map view releases its tile provider itself when it leaves the window.
		mMapView = null;
	}

	private MapTileProviderBase CreateTileProvider(Context inContext, boolean inOffline) {
		if (!inOffline) {
			return new MapTileProviderBasic(inContext.getApplicationContext());
		}
		ArrayList<IArchiveFile> archives = new ArrayList<IArchiveFile>();
		for (String path : mSettings.Files) {
			if (path != null) {
				File file = new File(path);
				// A missing or unknown file gives no archive and is skipped.
				IArchiveFile archive = file.exists() ? ArchiveFileFactory.getArchiveFile(file) : null;
				if (archive != null) {
					archives.add(archive);
				}
			}
		}
		SimpleRegisterReceiver receiver = new SimpleRegisterReceiver(inContext.getApplicationContext());
		ITileSource source = TileSourceFactory.DEFAULT_TILE_SOURCE;
		MapTileModuleProviderBase archiveProvider = new MapTileFileArchiveProvider(receiver, source, archives.toArray(new IArchiveFile[archives.size()]));
		return new MapTileProviderArray(source, receiver, new MapTileModuleProviderBase[] { archiveProvider });
	}

	/**
	 * Pans to the position; the zoom stays.
	 */
	public void CenterTo(GeoPoint inPoint) {
		if (mMapView != null) {
			mMapView.getController().setCenter(inPoint);
		}
	}

	/**
	 * One selected position: pans to it. Several: fits them all. None: nothing.
	 */
	public void Center() {
		if (mMapView == null || mSelected.size() == 0) {
			return;
		}
		if (mSelected.size() == 1) {
			mMapView.getController().setCenter(mSelected.get(0));
		} else {
			BoundingBoxE6 box = BoundingBoxE6.fromGeoPoints(mSelected);
			mMapView.getController().zoomToSpan(box.getLatitudeSpanE6(), box.getLongitudeSpanE6());
			mMapView.getController().setCenter(box.getCenter());
		}
	}

	public void Clear() {
		mSelected.clear();
		if (mMapView != null) {
			mMapView.invalidate();
		}
	}

	/**
	 * The selected positions in selection order (a copy).
	 */
	public ArrayList<GeoPoint> GetSelected() {
		return new ArrayList<GeoPoint>(mSelected);
	}

	@Override
	public Point MapPositionToPixel(double inLatitude, double inLongitude) {
		Point position = new Point();
		if (mMapView != null) {
			mMapView.getProjection().toPixels(new GeoPoint(inLatitude, inLongitude), position);
		}
		return position;
	}

	/**
	 * Draws the selection and turns a confirmed single tap into a selected position.
	 */
	private class SelectionOverlay extends Overlay {
		private final Bitmap mPin;
		private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path mPath = new Path();

		SelectionOverlay(Context inContext) {
			super(inContext);
			mPin = BitmapFactory.decodeResource(inContext.getResources(), R.drawable.pushpin);
			mShapePaint.setColor(Color.BLUE);
			mShapePaint.setStrokeWidth(2);
			// A polygon is filled at alpha 100 of 255 so the map shows through; a path is an outline.
			if (mSettings.AsPolygon) {
				mShapePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				mShapePaint.setAlpha(100);
			} else {
				mShapePaint.setStyle(Paint.Style.STROKE);
			}
		}

		@Override
		protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
			if (shadow) {
				return;
			}
			Point screen = new Point();
			if ((mSettings.AsPath || mSettings.AsPolygon) && mSelected.size() > 0) {
				mPath.rewind();
				boolean first = true;
				for (GeoPoint p : mSelected) {
					mapView.getProjection().toPixels(p, screen);
					if (first) {
						mPath.moveTo(screen.x, screen.y);
						first = false;
					} else {
						mPath.lineTo(screen.x, screen.y);
					}
				}
				canvas.drawPath(mPath, mShapePaint);
			}
			for (GeoPoint p : mSelected) {
				mapView.getProjection().toPixels(p, screen);
				if (mPin != null) {
					// The pin's point is 18% in from the left and 96% down, as in MapSelect.
					canvas.drawBitmap(mPin, screen.x - (int) (0.18 * mPin.getWidth()), screen.y - (int) (0.9577464788732394 * mPin.getHeight()), null);
				}
			}
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
			if (mSettings.IsMapReadOnly) {
				return false;
			}
			// In single mode a tap replaces the position; in multiple mode taps past the count
			// are ignored.
			if (!mSettings.MultipleLocations) {
				mSelected.clear();
			} else if (mSelected.size() >= mSettings.MultipleLocationsCount) {
				return true;
			}
			IGeoPoint p = mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
			mSelected.add(new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6()));
			mapView.invalidate();
			return true;
		}
	}
}
