// Stand-in for Google's map library (Play services maps v2, com.google.android.gms.maps): only what this project calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A fragment whose view is a GoogleMap. The map is made with the first view and kept for the
 * fragment's life.
 */
public class SupportMapFragment extends Fragment {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<OnMapReadyCallback> mPending = new ArrayList<OnMapReadyCallback>();
	private GoogleMap mMap;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mMap == null) {
			mMap = new GoogleMap();
		}
		View view = mMap.CreateView(inflater.getContext());
		for (OnMapReadyCallback callback : mPending) {
			PostReady(callback);
		}
		mPending.clear();
		return view;
	}

	/**
	 * The callback runs later on the main thread, never inside this call.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (mMap != null) {
			PostReady(callback);
		} else {
			mPending.add(callback);
		}
	}

	private void PostReady(final OnMapReadyCallback inCallback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				inCallback.onMapReady(mMap);
			}
		});
	}
}
