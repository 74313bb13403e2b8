// Stand-in for Google's map library (Maps add-on v1, com.google.android.maps): only what this project calls.
package com.google.android.maps;

import static stubs.maps.Mercator.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A map with no map service behind it: a plain background with a tile grid, under the overlays
 * the code adds. It keeps the camera (center and zoom, spherical Mercator with 256 px tiles), pans
 * on a drag, and hands a tap to the overlays as a GeoPoint (Overlay.onTap), last overlay first.
 * The api key is not used.
 */
public class MapView extends View {

	private static final int kMinZoom = 1;
	private static final int kMaxZoom = 21;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new MercatorProjection();
	private final Paint mGridPaint = new Paint();
	private final int mTouchSlop;

	private boolean mSatellite;
	private int mZoom = kMinZoom;
	private double mCenterLat;
	private double mCenterLon;
	private int mPendingLatSpanE6 = -1;
	private int mPendingLonSpanE6 = -1;

	private float mDownX;
	private float mDownY;
	private float mLastX;
	private float mLastY;
	private boolean mDragging;

	public MapView(Context context, String apiKey) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGridPaint.setStyle(Paint.Style.STROKE);
		mGridPaint.setStrokeWidth(1);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public void setBuiltInZoomControls(boolean on) {
		// No zoom buttons are drawn by the stand-in.
	}

	public void displayZoomControls(boolean takeFocus) {
		// No zoom buttons are drawn by the stand-in.
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return mSatellite;
	}

	// ////////////////////////////////////
	// Camera, used by MapController

	void SetCenter(int inLatE6, int inLonE6) {
		mCenterLat = ClampLatitude(inLatE6 / 1E6);
		mCenterLon = inLonE6 / 1E6;
		invalidate();
	}

	int SetZoom(int inZoom) {
		mZoom = Math.max(kMinZoom, Math.min(kMaxZoom, inZoom));
		invalidate();
		return mZoom;
	}

	void ZoomToSpan(int inLatSpanE6, int inLonSpanE6) {
		mPendingLatSpanE6 = Math.abs(inLatSpanE6);
		mPendingLonSpanE6 = Math.abs(inLonSpanE6);
		if (getWidth() > 0 && getHeight() > 0) {
			ApplyPendingSpan();
		}
	}

	private void ApplyPendingSpan() {
		if (mPendingLatSpanE6 < 0) {
			return;
		}
		double halfLat = mPendingLatSpanE6 / 2E6;
		double lonSpan = mPendingLonSpanE6 / 1E6;
		int zoom = kMinZoom;
		for (int z = kMaxZoom; z >= kMinZoom; --z) {
			double width = lonSpan / 360.0 * WorldSize(z);
			double height = Math.abs(LatToWorldY(mCenterLat - halfLat, z) - LatToWorldY(mCenterLat + halfLat, z));
			if (width <= getWidth() && height <= getHeight()) {
				zoom = z;
				break;
			}
		}
		mPendingLatSpanE6 = -1;
		mPendingLonSpanE6 = -1;
		SetZoom(zoom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			ApplyPendingSpan();
		}
	}

	// ////////////////////////////////////
	// Drawing and touch

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(mSatellite ? Color.rgb(46, 59, 46) : Color.rgb(242, 239, 233));
		mGridPaint.setColor(mSatellite ? Color.rgb(80, 96, 80) : Color.rgb(210, 205, 195));
		double originX = LonToWorldX(mCenterLon, mZoom) - getWidth() / 2.0;
		double originY = LatToWorldY(mCenterLat, mZoom) - getHeight() / 2.0;
		for (double x = kTileSize - (((originX % kTileSize) + kTileSize) % kTileSize); x < getWidth(); x += kTileSize) {
			canvas.drawLine((float) x, 0, (float) x, getHeight(), mGridPaint);
		}
		for (double y = kTileSize - (((originY % kTileSize) + kTileSize) % kTileSize); y < getHeight(); y += kTileSize) {
			canvas.drawLine(0, (float) y, getWidth(), (float) y, mGridPaint);
		}
		long when = getDrawingTime();
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false, when);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable() || !isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
				mDragging = true;
			}
			if (mDragging) {
				double centerX = LonToWorldX(mCenterLon, mZoom) + (mLastX - x);
				double centerY = LatToWorldY(mCenterLat, mZoom) + (mLastY - y);
				mCenterLon = WorldXToLon(centerX, mZoom);
				mCenterLat = WorldYToLat(centerY, mZoom);
				mLastX = x;
				mLastY = y;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				performClick();
				DispatchTap(x, y);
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

	private void DispatchTap(float inX, float inY) {
		GeoPoint p = FromPixels(inX, inY);
		// The last overlay added is on top, so it is offered the tap first.
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		for (int i = overlays.size() - 1; i >= 0; --i) {
			if (overlays.get(i).onTap(p, this)) {
				break;
			}
		}
	}

	private GeoPoint FromPixels(float inX, float inY) {
		double worldX = LonToWorldX(mCenterLon, mZoom) + inX - getWidth() / 2.0;
		double worldY = LatToWorldY(mCenterLat, mZoom) + inY - getHeight() / 2.0;
		return new GeoPoint((int) Math.round(WorldYToLat(worldY, mZoom) * 1E6), (int) Math.round(WorldXToLon(worldX, mZoom) * 1E6));
	}

	private class MercatorProjection implements Projection {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			Point p = (out != null) ? out : new Point();
			double lat = in.getLatitudeE6() / 1E6;
			double lon = in.getLongitudeE6() / 1E6;
			p.x = (int) Math.round(LonToWorldX(lon, mZoom) - LonToWorldX(mCenterLon, mZoom) + getWidth() / 2.0);
			p.y = (int) Math.round(LatToWorldY(lat, mZoom) - LatToWorldY(mCenterLat, mZoom) + getHeight() / 2.0);
			return p;
		}
	}
}
