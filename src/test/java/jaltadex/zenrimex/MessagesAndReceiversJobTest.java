package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.services.UserPendingMessagesService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After login: pending messages fetched by UserPendingMessagesService, a SendLog message makes the
 * survey list send the logs (LogSender), ServerLogManager and GPSLocationManager rows uploaded; and
 * the broadcast receivers of the manifest and of STGApp.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndReceiversJobTest {
	@Rule
	public AppStart.Started mStart = new AppStart.Started();
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void sendLogMessageSendsTheLogsAndRowsAreUploaded() throws Exception {
		mStart.Server().results().queueMessage("Demo", "demo", "SendLog", "");
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(mApp.getString(R.string.preference_key_gps_useGps), true)
				.putBoolean(mApp.getString(R.string.preference_key_gps_sampleGPSDataForPosition), true).commit();
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		SurveyListDisplay list = AppStart.LoginToSurveyList("Demo", "demo", "demo123");
		assertNotNull(list);

		// the login answer told of messages: the app started the service, which Android runs
		Intent started = shadowOf(mApp).getNextStartedService();
		while (started != null && !UserPendingMessagesService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(mApp).getNextStartedService();
		}
		assertNotNull(started);
		Robolectric.buildService(UserPendingMessagesService.class, started).create().startCommand(0, 1);
		assertTrue(AppStart.IdleUntil(() -> GenInfo.GetShouldSendLog(), 10000));

		// the list sends the logs when a sync ends
		assertTrue(shadowOf(list).clickMenuItem(R.id.surveylistdisplay_menu_item_sync_results));
		assertTrue(AppStart.IdleUntil(() -> !GenInfo.GetShouldSendLog(), 30000));
		String index = Files.readString(mStart.Server().dataDir().resolve("uploads/index.txt"));
		Path log = null;
		for (String line : index.split("\n")) {
			String[] f = line.split("\t");
			if (f[2].equals("Log")) {
				log = mStart.Server().results().upload(f[1]);
			}
		}
		assertNotNull(index, log);
		String text = Files.readString(log);
		// the device information, the log files and the traces note, in one piece
		assertTrue(text, text.startsWith("Device information:") && text.contains("Collecting log at: ") && text.contains("Found no Traces.txt"));

		// server log rows
		ServerLogManager.GetInstance().AddServerLog("Probe %1$s", "row 7");
		Path serverLogs = mStart.Server().dataDir().resolve("rows/InsServerLogs.xml");
		assertTrue(AppStart.IdleUntil(() -> Read(serverLogs).contains("Probe row 7"), 20000));

		// GPS rows
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.0853);
		fix.setLongitude(34.7818);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Path locations = mStart.Server().dataDir().resolve("rows/InsMapLocations.xml");
		assertTrue(AppStart.IdleUntil(() -> Read(locations).contains("32.0853"), 20000));
	}

	private static String Read(Path inFile) {
		try {
			return Files.exists(inFile) ? Files.readString(inFile) : "";
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void receiversDoTheirPart() throws Exception {
		assertNotNull(AppStart.LoginToSurveyList("Demo", "demo", "demo123"));
		int from = SubjectLogManager.GetInstance().GetLastLogLineID();

		// low battery: a subject log line with the level
		mApp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW).putExtra(BatteryManager.EXTRA_LEVEL, 7).putExtra(BatteryManager.EXTRA_SCALE, 100));
		AppStart.IdleUntil(() -> false, 200);
		assertTrue(LogSince(from), LogSince(from).contains("Low battery warning received! Battery[0.07]"));

		// time zone change: logged
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() == 5 * 3600000 ? "GMT+03:00" : "GMT+05:00"));
			mApp.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			AppStart.IdleUntil(() -> false, 200);
			assertTrue(LogSince(from), LogSince(from).contains("Device Time Zone has changed"));
		} finally {
			TimeZone.setDefault(zone);
			mApp.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			AppStart.IdleUntil(() -> false, 200);
		}

		// install referrer: user and organisation for the login screen
		mApp.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "bob@Acme"));
		AppStart.IdleUntil(() -> false, 200);
		assertEquals("bob", PreferenceManager.getDefaultSharedPreferences(mApp).getString(mApp.getString(R.string.preference_key_zenrimex_username), ""));
		assertEquals("Acme", PreferenceManager.getDefaultSharedPreferences(mApp).getString(mApp.getString(R.string.preference_key_zenrimex_orgid), ""));
	}

	private static String LogSince(int inLine) {
		RefObject<Integer> from = new RefObject<Integer>(inLine);
		return String.valueOf(SubjectLogManager.GetInstance().GetLogLines(from, 1000));
	}
}
