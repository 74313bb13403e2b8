package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.managers.FileManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings, admin and information screens opened from where the app opens them, after a login
 * against the survey server replacement: AdminOptions (copy the database, lost attachments,
 * offline syncs), AboutForm, GPSInfoForm, AudioDiagnostics and FileBrowser.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {
	@Rule
	public AppStart.Started mStart = new AppStart.Started();
	private final Application mApp = RuntimeEnvironment.getApplication();
	private SurveyListDisplay mList;

	@Before
	public void setUp() throws Exception {
		mList = AppStart.LoginToSurveyList("Demo", "demo", "demo123");
		assertNotNull(mList);
	}

	/** Opens the screen inCaller started last, checking it is inScreen. */
	private static <T extends Activity> T Next(Activity inCaller, Class<T> inScreen) {
		Intent intent = shadowOf(inCaller).getNextStartedActivity();
		assertNotNull(inScreen.getSimpleName() + " not started", intent);
		assertEquals(inScreen.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(inScreen, intent).setup().get();
		AppStart.IdleUntil(() -> false, 200);
		assertFalse(inScreen.getSimpleName() + " closed", screen.isFinishing());
		return screen;
	}

	/** Options, then the admin functions, as the survey list opens them. */
	private AdminOptions OpenAdminOptions() {
		assertTrue(shadowOf(mList).clickMenuItem(R.id.surveylistdisplay_menu_item_options));
		Preferences preferences = Next(mList, Preferences.class);
		preferences.findViewById(R.id.preference_btn_adminfuncs).performClick();
		return Next(preferences, AdminOptions.class);
	}

	@Test
	public void adminOptionsCopiesTheDatabaseAndListsLostAttachments() throws Exception {
		AdminOptions admin = OpenAdminOptions();

		// copy the database: a backup file and a dialog naming it
		admin.findViewById(R.id.adminoptions_copydb).performClick();
		AppStart.IdleUntil(() -> false, 300);
		String storage = UILogic.GetSDCardDir();
		File backups = new File(storage == null || storage.isEmpty() ? UILogic.GetRootDir() : storage, "Jaltadex/STG/Backup");
		File[] copies = backups.listFiles();
		assertTrue(AppStart.ScreenText(admin), copies != null && copies.length == 1 && copies[0].length() > 0);
		assertTrue(AppStart.ScreenText(admin), AppStart.ScreenText(admin).contains(copies[0].getAbsolutePath()));

		// a recording left in the attachment cache with no interview is listed as lost
		File lost = new File(FileManager.GetInstance().GetAttachCacheDir(), "12_3_rec.3gp");
		Files.write(lost.toPath(), new byte[] { 1, 2, 3 });
		admin.findViewById(R.id.adminoptions_LostAttachments).performClick();
		LostAttachments lostList = Next(admin, LostAttachments.class);
		assertTrue(AppStart.ScreenText(lostList), AppStart.IdleUntil(() -> AppStart.ScreenText(lostList).contains("12_3_rec.3gp"), 5000));
		assertTrue(AppStart.ScreenText(lostList), AppStart.ScreenText(lostList).contains("12_3"));

		// the offline syncs
		admin.findViewById(R.id.adminoptions_restore_offline_sync).performClick();
		Next(admin, OfflineSyncs.class);
	}

	@Test
	public void informationScreensOpenAndDoTheirPart() throws Exception {
		// About: the version and the IDs the server handed out
		assertTrue(shadowOf(mList).clickMenuItem(R.id.surveylistdisplay_menu_item_about));
		AboutForm about = Next(mList, AboutForm.class);
		assertTrue(GenInfo.GetSID() > 0);
		assertTrue(AppStart.ScreenText(about), AppStart.ScreenText(about).contains("SID: " + GenInfo.GetSID() + " "));
		assertTrue(AppStart.ScreenText(about), AppStart.ScreenText(about).contains("Version: "));

		// GPS status from the options: providers shown, the info sent to support reaches the server
		assertTrue(shadowOf(mList).clickMenuItem(R.id.surveylistdisplay_menu_item_options));
		Preferences preferences = Next(mList, Preferences.class);
		preferences.findViewById(R.id.preference_btn_gps_status).performClick();
		GPSInfoForm gps = Next(preferences, GPSInfoForm.class);
		assertTrue(AppStart.ScreenText(gps), AppStart.ScreenText(gps).contains("Available Providers:"));
		gps.findViewById(R.id.gpsInfo_sendToSupport).performClick();
		assertTrue(AppStart.IdleUntil(() -> Uploaded("Available Providers:"), 10000));

		// audio diagnostics from the admin functions
		preferences.findViewById(R.id.preference_btn_adminfuncs).performClick();
		AdminOptions admin = Next(preferences, AdminOptions.class);
		admin.findViewById(R.id.adminoptions_audioDiagnostics).performClick();
		AudioDiagnostics audio = Next(admin, AudioDiagnostics.class);
		// the basic check of the recorder runs on opening and then allows the full test
		assertTrue(AppStart.ScreenText(audio), AppStart.IdleUntil(() -> audio.findViewById(R.id.audio_diagnostics_full).isEnabled(), 10000));
		assertTrue(AppStart.ScreenText(audio), AppStart.ScreenText(audio).contains("AMR_NB BitRate[4750] SamplingRate[8000] Supported[true]"));

		// the file browser picks the folder for an offline sync
		assertTrue(shadowOf(mList).clickMenuItem(R.id.surveylistdisplay_menu_item_sync_results_offline));
		Intent browse = shadowOf(mList).getNextStartedActivity();
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, browse).setup().get();
		assertTrue(AppStart.ScreenText(browser), AppStart.ScreenText(browser).contains(browser.getString(R.string.filebrowser_folder_selection)));
		browser.findViewById(R.id.filebrowser_ok).performClick();
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		assertEquals(new File(UILogic.GetRootDir()).getAbsolutePath(), shadowOf(browser).getResultIntent().getData().getPath());
	}

	/** Whether a chunked upload holding inText reached the server. */
	private boolean Uploaded(String inText) {
		try (Stream<Path> files = Files.list(mStart.Server().dataDir().resolve("uploads"))) {
			return files.anyMatch(f -> {
				try {
					return new String(Files.readAllBytes(f), "UTF-8").contains(inText);
				} catch (Exception e) {
					return false;
				}
			});
		} catch (Exception e) {
			return false;
		}
	}
}
