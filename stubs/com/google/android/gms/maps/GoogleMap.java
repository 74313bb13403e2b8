// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps;

import static stubs.maps.Mercator.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map with no map service behind it. It holds the markers, lines, areas and camera the code
 * sets and draws them over a plain background with a tile grid (spherical Mercator, 256 px tiles).
 * A tap on a marker goes to the OnMarkerClickListener (when it returns false the camera centres
 * on the marker); a tap elsewhere goes to the OnMapClickListener as a LatLng. A drag pans.
 * The camera target sits in the middle of the area left inside setPadding.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		/**
		 * Returns true when the tap was handled; false lets the map centre on the marker.
		 */
		boolean onMarkerClick(Marker marker);
	}

	private static final float kMinZoom = 2;
	private static final float kMaxZoom = 21;

	private final UiSettings mUiSettings = new UiSettings();
	private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	private final ArrayList<Polyline> mPolylines = new ArrayList<Polyline>();
	private final ArrayList<Polygon> mPolygons = new ArrayList<Polygon>();
	private int mMapType = MAP_TYPE_NORMAL;
	private OnMapClickListener mMapClickListener;
	private OnMarkerClickListener mMarkerClickListener;
	private int mPaddingLeft;
	private int mPaddingTop;
	private int mPaddingRight;
	private int mPaddingBottom;
	private double mTargetLat;
	private double mTargetLon;
	private float mZoom = kMinZoom;
	private MapSurface mView;

	GoogleMap() {
	}

	/**
	 * Used by SupportMapFragment: a new view showing this map.
	 */
	View CreateView(Context inContext) {
		mView = new MapSurface(inContext);
		return mView;
	}

	public void setMapType(int type) {
		mMapType = type;
		Invalidate();
	}

	public int getMapType() {
		return mMapType;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/**
	 * The stand-in has no location layer; the call is accepted.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
		Invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		RemoveFromMap<Marker> onRemove = new RemoveFromMap<Marker>(mMarkers);
		Marker marker = new Marker(options, onRemove);
		onRemove.mItem = marker;
		mMarkers.add(marker);
		Invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		RemoveFromMap<Polyline> onRemove = new RemoveFromMap<Polyline>(mPolylines);
		Polyline polyline = new Polyline(options, onRemove);
		onRemove.mItem = polyline;
		mPolylines.add(polyline);
		Invalidate();
		return polyline;
	}

	public Polygon addPolygon(PolygonOptions options) {
		RemoveFromMap<Polygon> onRemove = new RemoveFromMap<Polygon>(mPolygons);
		Polygon polygon = new Polygon(options, onRemove);
		onRemove.mItem = polygon;
		mPolygons.add(polygon);
		Invalidate();
		return polygon;
	}

	/**
	 * @throws IllegalStateException for a bounds update while the map view has no size
	 */
	public void moveCamera(CameraUpdate update) {
		switch (update.mKind) {
		case CameraUpdate.kTarget:
			mTargetLat = ClampLatitude(update.mTarget.latitude);
			mTargetLon = update.mTarget.longitude;
			break;
		case CameraUpdate.kZoom:
			mZoom = ClampZoom(update.mZoom);
			break;
		case CameraUpdate.kBounds:
			FitBounds(update.mBounds, update.mPadding);
			break;
		default:
			break;
		}
		Invalidate();
	}

	/**
	 * The stand-in moves at once.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	private void FitBounds(LatLngBounds inBounds, int inPadding) {
		if (mView == null || mView.getWidth() == 0 || mView.getHeight() == 0) {
			throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
		}
		double west = LonToWorldX(inBounds.southwest.longitude, 0);
		double east = LonToWorldX(inBounds.northeast.longitude, 0);
		double north = LatToWorldY(inBounds.northeast.latitude, 0);
		double south = LatToWorldY(inBounds.southwest.latitude, 0);
		double width = Math.max(1, mView.getWidth() - mPaddingLeft - mPaddingRight - 2 * inPadding);
		double height = Math.max(1, mView.getHeight() - mPaddingTop - mPaddingBottom - 2 * inPadding);
		double spanX = Math.abs(east - west);
		double spanY = Math.abs(south - north);
		double zoom = kMaxZoom;
		if (spanX > 0) {
			zoom = Math.min(zoom, Math.log(width / spanX) / Math.log(2));
		}
		if (spanY > 0) {
			zoom = Math.min(zoom, Math.log(height / spanY) / Math.log(2));
		}
		mZoom = ClampZoom((float) zoom);
		mTargetLon = WorldXToLon((west + east) / 2, 0);
		mTargetLat = WorldYToLat((north + south) / 2, 0);
	}

	private void Invalidate() {
		if (mView != null) {
			mView.invalidate();
		}
	}

	// ////////////////////////////////////
	// Screen positions

	private float CenterX() {
		return mPaddingLeft + (mView.getWidth() - mPaddingLeft - mPaddingRight) / 2f;
	}

	private float CenterY() {
		return mPaddingTop + (mView.getHeight() - mPaddingTop - mPaddingBottom) / 2f;
	}

	private PointF ToScreen(LatLng inPosition) {
		float x = (float) (LonToWorldX(inPosition.longitude, mZoom) - LonToWorldX(mTargetLon, mZoom)) + CenterX();
		float y = (float) (LatToWorldY(inPosition.latitude, mZoom) - LatToWorldY(mTargetLat, mZoom)) + CenterY();
		return new PointF(x, y);
	}

	private LatLng FromScreen(float inX, float inY) {
		double worldX = LonToWorldX(mTargetLon, mZoom) + inX - CenterX();
		double worldY = LatToWorldY(mTargetLat, mZoom) + inY - CenterY();
		return new LatLng(WorldYToLat(worldY, mZoom), WorldXToLon(worldX, mZoom));
	}

	private void PanBy(float inDx, float inDy) {
		mTargetLon = WorldXToLon(LonToWorldX(mTargetLon, mZoom) + inDx, mZoom);
		mTargetLat = WorldYToLat(LatToWorldY(mTargetLat, mZoom) + inDy, mZoom);
		Invalidate();
	}

	private void HandleTap(float inX, float inY) {
		// The marker added last is drawn on top, so it is hit first.
		for (int i = mMarkers.size() - 1; i >= 0; --i) {
			Marker marker = mMarkers.get(i);
			Bitmap icon = marker.getIconBitmap();
			PointF anchor = ToScreen(marker.getPosition());
			if (inX >= anchor.x - icon.getWidth() / 2f && inX <= anchor.x + icon.getWidth() / 2f && inY >= anchor.y - icon.getHeight() && inY <= anchor.y) {
				if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
					moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				}
				return;
			}
		}
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(FromScreen(inX, inY));
		}
	}

	// ////////////////////////////////////
	// Zoom bounds (the Mercator math is stubs.maps.Mercator)

	private static float ClampZoom(float inZoom) {
		return Math.max(kMinZoom, Math.min(kMaxZoom, inZoom));
	}

	/**
	 * Takes a marker or shape off the map when the code calls its remove().
	 */
	private class RemoveFromMap<T> implements Runnable {
		private final List<T> mList;
		T mItem;

		RemoveFromMap(List<T> inList) {
			mList = inList;
		}

		@Override
		public void run() {
			mList.remove(mItem);
			Invalidate();
		}
	}

	/**
	 * The map's view: draws the map and turns touches into taps and pans.
	 */
	private class MapSurface extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int mTouchSlop;
		private float mDownX;
		private float mDownY;
		private float mLastX;
		private float mLastY;
		private boolean mDragging;

		MapSurface(Context inContext) {
			super(inContext);
			mTouchSlop = ViewConfiguration.get(inContext).getScaledTouchSlop();
			setClickable(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			boolean satellite = (mMapType == MAP_TYPE_SATELLITE);
			canvas.drawColor(satellite ? Color.rgb(46, 59, 46) : Color.rgb(242, 239, 233));
			DrawGrid(canvas, satellite ? Color.rgb(80, 96, 80) : Color.rgb(210, 205, 195));
			for (Polygon polygon : new ArrayList<Polygon>(mPolygons)) {
				Path path = ToPath(polygon.getPoints());
				path.close();
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(polygon.getFillColor());
				canvas.drawPath(path, mPaint);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(polygon.getStrokeColor());
				mPaint.setStrokeWidth(polygon.getStrokeWidth());
				canvas.drawPath(path, mPaint);
			}
			for (Polyline polyline : new ArrayList<Polyline>(mPolylines)) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(polyline.getColor());
				mPaint.setStrokeWidth(polyline.getWidth());
				canvas.drawPath(ToPath(polyline.getPoints()), mPaint);
			}
			for (Marker marker : new ArrayList<Marker>(mMarkers)) {
				Bitmap icon = marker.getIconBitmap();
				PointF anchor = ToScreen(marker.getPosition());
				canvas.drawBitmap(icon, anchor.x - icon.getWidth() / 2f, anchor.y - icon.getHeight(), null);
			}
		}

		private void DrawGrid(Canvas inCanvas, int inColor) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(1);
			mPaint.setColor(inColor);
			double originX = LonToWorldX(mTargetLon, mZoom) - CenterX();
			double originY = LatToWorldY(mTargetLat, mZoom) - CenterY();
			for (double x = kTileSize - (((originX % kTileSize) + kTileSize) % kTileSize); x < getWidth(); x += kTileSize) {
				inCanvas.drawLine((float) x, 0, (float) x, getHeight(), mPaint);
			}
			for (double y = kTileSize - (((originY % kTileSize) + kTileSize) % kTileSize); y < getHeight(); y += kTileSize) {
				inCanvas.drawLine(0, (float) y, getWidth(), (float) y, mPaint);
			}
		}

		private Path ToPath(List<LatLng> inPoints) {
			Path path = new Path();
			boolean first = true;
			for (LatLng point : inPoints) {
				PointF p = ToScreen(point);
				if (first) {
					path.moveTo(p.x, p.y);
					first = false;
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			return path;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = x;
				mDownY = mLastY = y;
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && mUiSettings.GesturesEnabled() && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
					mDragging = true;
				}
				if (mDragging) {
					PanBy(mLastX - x, mLastY - y);
					mLastX = x;
					mLastY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!mDragging) {
					performClick();
					HandleTap(x, y);
				}
				mDragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
			default:
				break;
			}
			return true;
		}

		@Override
		public boolean performClick() {
			return super.performClick();
		}
	}
}
