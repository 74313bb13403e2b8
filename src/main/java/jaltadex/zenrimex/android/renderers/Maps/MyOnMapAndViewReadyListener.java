package jaltadex.zenrimex.android.renderers.Maps;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Waits for two things, in either order: the fragment's map (getMapAsync) and a layout pass that
 * gives the map view its size. Only then is the listener's onMapReady called, once, so code
 * there can read view heights and fit the camera to bounds (which needs a sized view).
 * Created in the fragment's onCreateView with the view it returns.
 */
public class MyOnMapAndViewReadyListener implements ViewTreeObserver.OnGlobalLayoutListener, OnMapReadyCallback {

	public interface OnGlobalLayoutAndMapReadyListener {
		void onMapReady(GoogleMap googleMap);
	}

	private final View mMapView;
	private final OnGlobalLayoutAndMapReadyListener mListener;
	private GoogleMap mMap;
	private boolean mIsViewReady;
	private boolean mIsMapReady;

	public MyOnMapAndViewReadyListener(SupportMapFragment inMapFragment, View inMapView, OnGlobalLayoutAndMapReadyListener inListener) {
		mMapView = inMapView;
		mListener = inListener;

		// A view that already has a size needs no layout pass.
		if (mMapView.getWidth() != 0 && mMapView.getHeight() != 0) {
			mIsViewReady = true;
		} else {
			mMapView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
		inMapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mIsMapReady = true;
		FireIfReady();
	}

	@Override
	public void onGlobalLayout() {
		// A layout pass may leave the view at 0x0 (e.g. while hidden); wait for a real size.
		if (mMapView.getWidth() == 0 || mMapView.getHeight() == 0) {
			return;
		}
		RemoveLayoutListener();
		mIsViewReady = true;
		FireIfReady();
	}

	@SuppressWarnings("deprecation")
	private void RemoveLayoutListener() {
		ViewTreeObserver observer = mMapView.getViewTreeObserver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			observer.removeOnGlobalLayoutListener(this);
		} else {
			observer.removeGlobalOnLayoutListener(this);
		}
	}

	private void FireIfReady() {
		if (mIsViewReady && mIsMapReady) {
			// Cleared so a second map callback cannot fire the listener again.
			mIsMapReady = false;
			mListener.onMapReady(mMap);
		}
	}
}
