package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Each map screen returns the position tapped on its map, as GPSQuestion reads it: RESULT_OK with
 * one-element "Latitude"/"Longitude" arrays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapSelectScreensTest.ShadowZoomButtonsController.class)
public class MapSelectScreensTest {

	/**
	 * osmdroid 4.3 syncs its zoom buttons on every zoom change; the controller's buttons are not
	 * built under Robolectric, so the sync is skipped here.
	 */
	@Implements(ZoomButtonsController.class)
	public static class ShadowZoomButtonsController {
		@Implementation
		protected void setZoomInEnabled(boolean enabled) {
		}

		@Implementation
		protected void setZoomOutEnabled(boolean enabled) {
		}

		@Implementation
		protected void setVisible(boolean visible) {
		}
	}

	/** A geocoder that finds one address and notes whether it was asked on the main thread. */
	@Implements(Geocoder.class)
	public static class ShadowOneAddressGeocoder {
		static volatile Boolean sOnMainThread;

		@Implementation
		protected List<Address> getFromLocation(double inLatitude, double inLongitude, int inMaxResults) {
			sOnMainThread = Looper.myLooper() == Looper.getMainLooper();
			Address a = new Address(Locale.US);
			a.setAddressLine(0, "1 Main Street");
			a.setLocality("Tel Aviv");
			a.setCountryName("Israel");
			return Collections.singletonList(a);
		}
	}

	/**
	 * Taps the middle of inScreen's map: the address comes back from the geocoder, asked off the
	 * main thread, is shown, and OK returns it.
	 */
	private static void AddressIsLookedUpOffTheMainThread(Class<? extends Activity> inScreen) throws Exception {
		ShadowOneAddressGeocoder.sOnMainThread = null;
		Activity screen = Robolectric.buildActivity(inScreen, MapIntent(inScreen)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View map = ((ViewGroup) screen.findViewById(R.id.gpsInfo_container)).getChildAt(0);
		Tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
		long end = System.currentTimeMillis() + 10000;
		while (!"1 Main Street, Tel Aviv, Israel".equals(ShadowToast.getTextOfLatestToast())) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(Boolean.FALSE, ShadowOneAddressGeocoder.sOnMainThread);
		screen.findViewById(R.id.gpsInfo_doOK).performClick();
		assertEquals("1 Main Street, Tel Aviv, Israel", shadowOf(screen).getResultIntent().getStringArrayExtra("Addresses")[0]);
	}

	private static Intent MapIntent(Class<? extends Activity> inScreen) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), inScreen);
		i.putExtra("LatitudeCenter", 32.0853);
		i.putExtra("LongitudeCenter", 34.7818);
		i.putExtra("Zoom", 15);
		return i;
	}

	private static void Tap(View inView, float inX, float inY) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, inX, inY, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, inX, inY, 0);
		inView.dispatchTouchEvent(down);
		inView.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/**
	 * Taps the middle of the map, presses OK and returns the result's {latitude, longitude}.
	 */
	private static double[] PickMiddle(Activity inScreen, int inContainerId) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View map = ((ViewGroup) inScreen.findViewById(inContainerId)).getChildAt(0);
		assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
		Tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
		// osmdroid takes a tap once the double-tap timeout has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		inScreen.findViewById(R.id.gpsInfo_doOK).performClick();

		assertTrue(inScreen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(inScreen).getResultCode());
		Intent result = shadowOf(inScreen).getResultIntent();
		double[] lat = result.getDoubleArrayExtra("Latitude");
		double[] lon = result.getDoubleArrayExtra("Longitude");
		assertEquals(1, lat.length);
		assertEquals(1, lon.length);
		return new double[] { lat[0], lon[0] };
	}

	@Test
	public void legacyMapReturnsTheTappedPosition() {
		MapSelect screen = Robolectric.buildActivity(MapSelect.class, MapIntent(MapSelect.class)).setup().get();
		double[] p = PickMiddle(screen, R.id.gpsInfo_container);
		assertEquals(32.0853, p[0], 1E-5);
		assertEquals(34.7818, p[1], 1E-5);
	}

	@Test
	@Config(shadows = ShadowOneAddressGeocoder.class)
	public void legacyMapLooksUpTheAddressOffTheMainThread() throws Exception {
		AddressIsLookedUpOffTheMainThread(MapSelect.class);
	}

	@Test
	public void playServicesMapReturnsTheTappedPosition() {
		MapSelectV2 screen = Robolectric.buildActivity(MapSelectV2.class, MapIntent(MapSelectV2.class)).setup().get();
		double[] p = PickMiddle(screen, R.id.gpsInfo_container);
		// The camera centre sits in the middle of the area below the button bar (setPadding), so
		// the middle of the view is a little north of it.
		assertEquals(32.0853, p[0], 2E-3);
		assertTrue(p[0] >= 32.0853);
		assertEquals(34.7818, p[1], 1E-5);
	}

	@Test
	public void playServicesMapTakesClearAndOkBeforeItIsReady() {
		MapSelectV2 screen = Robolectric.buildActivity(MapSelectV2.class, MapIntent(MapSelectV2.class)).create().get();
		screen.findViewById(R.id.gpsInfo_doClear).performClick();
		screen.findViewById(R.id.gpsInfo_doOK).performClick();
		// no pin yet: OK leaves the screen open
		assertTrue(!screen.isFinishing());
	}

	@Test
	public void playServicesMapTakesSwitchBeforeItIsReady() {
		MapSelectV2 screen = Robolectric.buildActivity(MapSelectV2.class, MapIntent(MapSelectV2.class)).create().get();
		screen.findViewById(R.id.gpsInfo_doSwitch).performClick();
		assertTrue(!screen.isFinishing());
	}

	@Test
	@Config(shadows = ShadowOneAddressGeocoder.class)
	public void playServicesMapLooksUpTheAddressOffTheMainThread() throws Exception {
		AddressIsLookedUpOffTheMainThread(MapSelectV2.class);
	}

	@Test
	public void osmMapReturnsTheTappedPosition() {
		MapSelectOSM screen = Robolectric.buildActivity(MapSelectOSM.class, MapIntent(MapSelectOSM.class)).setup().get();
		double[] p = PickMiddle(screen, R.id.map_container);
		assertEquals(32.0853, p[0], 1E-4);
		assertEquals(34.7818, p[1], 1E-4);
	}
}
