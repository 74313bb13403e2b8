package jaltadex.zenrimex.android.renderers.Maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The map stand-ins hand a tap to the code's listener as a position, as MapSelect and MapSelectV2
 * expect.
 */
// android.app.Application until STGApp can start under Robolectric.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapStandInsTest {

	private static void Tap(View inView, float inX, float inY) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, inX, inY, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, inX, inY, 0);
		inView.dispatchTouchEvent(down);
		inView.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	@Test
	public void legacyMapHandsATapToTheOverlaysAsAGeoPoint() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView map = new MapView(activity, "");
		map.setClickable(true);
		activity.setContentView(map);
		map.getController().setZoom(15);
		map.getController().setCenter(new GeoPoint(32085300, 34781800));
		map.layout(0, 0, 480, 800);

		final ArrayList<GeoPoint> taps = new ArrayList<GeoPoint>();
		map.getOverlays().add(new Overlay() {
			@Override
			public boolean onTap(GeoPoint p, MapView mapView) {
				taps.add(p);
				return true;
			}
		});

		Tap(map, 240, 400);
		assertEquals(1, taps.size());
		assertEquals(32085300, taps.get(0).getLatitudeE6(), 2);
		assertEquals(34781800, taps.get(0).getLongitudeE6(), 2);

		// The projection puts a tapped position back under the finger.
		Tap(map, 100, 150);
		Point p = map.getProjection().toPixels(taps.get(1), null);
		assertEquals(100, p.x, 1);
		assertEquals(150, p.y, 1);
		assertTrue(taps.get(1).getLatitudeE6() > 32085300);
		assertTrue(taps.get(1).getLongitudeE6() < 34781800);
	}

	@Test
	public void legacyMapZoomToSpanBeforeLayoutShowsTheSpan() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView map = new MapView(activity, "");
		// Top is the larger latitude, as MapSelect reads SpanCenter.
		map.getController().zoomToSpan(100000, 200000);
		map.getController().setCenter(new GeoPoint(32050000, 34800000));
		map.layout(0, 0, 480, 800);

		Point nw = map.getProjection().toPixels(new GeoPoint(32100000, 34700000), null);
		Point se = map.getProjection().toPixels(new GeoPoint(32000000, 34900000), null);
		assertTrue(nw.x >= 0 && nw.y >= 0 && se.x <= 480 && se.y <= 800);
		// The closest zoom that fits: one level closer would not.
		assertTrue(se.x - nw.x > 240 || se.y - nw.y > 400);
	}

	/**
	 * Like MapSelectV2's fragment: the listener is made in onCreateView with the map's view.
	 */
	public static class TestMapFragment extends SupportMapFragment implements MyOnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener {
		GoogleMap mMap;
		int mReadyCount;
		int mViewHeightWhenReady;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View mapView = super.onCreateView(inflater, container, savedInstanceState);
			new MyOnMapAndViewReadyListener(this, mapView, this);
			return mapView;
		}

		@Override
		public void onMapReady(GoogleMap googleMap) {
			mMap = googleMap;
			mReadyCount++;
			mViewHeightWhenReady = getView().getHeight();
		}
	}

	@Test
	public void playServicesMapIsReadyAfterLayoutAndHandsTapsToTheListeners() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		container.setId(View.generateViewId());
		activity.setContentView(container);
		TestMapFragment fragment = new TestMapFragment();
		activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, fragment.mReadyCount);
		assertTrue(fragment.mViewHeightWhenReady > 0);
		GoogleMap map = fragment.mMap;
		View view = fragment.getView();

		map.moveCamera(CameraUpdateFactory.zoomTo(15));
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(32.0853, 34.7818)));
		final ArrayList<LatLng> clicks = new ArrayList<LatLng>();
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				clicks.add(point);
			}
		});
		final ArrayList<Marker> markerClicks = new ArrayList<Marker>();
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				markerClicks.add(marker);
				return true;
			}
		});

		float cx = view.getWidth() / 2f;
		float cy = view.getHeight() / 2f;
		Tap(view, cx, cy);
		assertEquals(1, clicks.size());
		assertEquals(32.0853, clicks.get(0).latitude, 1E-6);
		assertEquals(34.7818, clicks.get(0).longitude, 1E-6);

		// A marker's icon hangs above its position; a tap on it goes to the marker listener.
		Marker m = map.addMarker(new MarkerOptions().position(clicks.get(0)).icon(BitmapDescriptorFactory.defaultMarker(95.0f)));
		m.setTag("pin");
		Tap(view, cx, cy - 10);
		assertEquals(1, markerClicks.size());
		assertSame(m, markerClicks.get(0));
		assertEquals(1, clicks.size());

		// Once removed, the same tap reaches the map again.
		m.remove();
		Tap(view, cx, cy - 10);
		assertEquals(1, markerClicks.size());
		assertEquals(2, clicks.size());
		assertTrue(clicks.get(1).latitude > 32.0853);
		assertNotNull(m.getTag());
	}

	@Test
	public void playServicesMapFitsBounds() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		container.setId(View.generateViewId());
		activity.setContentView(container);
		TestMapFragment fragment = new TestMapFragment();
		activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap map = fragment.mMap;
		View view = fragment.getView();

		com.google.android.gms.maps.model.LatLngBounds bounds = new com.google.android.gms.maps.model.LatLngBounds.Builder()
				.include(new LatLng(32.0, 34.7)).include(new LatLng(32.1, 34.9)).build();
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 60));
		final ArrayList<LatLng> clicks = new ArrayList<LatLng>();
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				clicks.add(point);
			}
		});
		Tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
		assertEquals(32.05, clicks.get(0).latitude, 1E-3);
		assertEquals(34.8, clicks.get(0).longitude, 1E-6);
		// The corners are inside the view, 60 px in or more.
		Tap(view, 60, 60);
		assertTrue(clicks.get(1).latitude >= 32.1 - 1E-6 && clicks.get(1).longitude <= 34.7 + 1E-6);
	}
}
