package jaltadex.zenrimex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.services.WebService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SurveyServer;

/**
 * The start command: {@code mvn -q test -Dtest=StartTest [-Dstart.port=N] [-Dstart.data=DIR]}.
 * Starts the survey server replacement on 127.0.0.1 (a free port unless start.port is given, data
 * in a temporary folder unless start.data is given), points the app's server setting at it, lets
 * Robolectric create STGApp and the launcher ZenriMex, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public AppStart.Started mStart = new AppStart.Started(null, System.getProperty("start.data", ""), Integer.getInteger("start.port", 0));

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SurveyServer server = mStart.Server();
		ZenriMex login = Robolectric.buildActivity(ZenriMex.class).setup().get();
		// STGApp.onCreate writes the AppVersion row from a background task
		assertTrue(AppStart.IdleUntil(() -> AppVersion() != null, 10000));
		String screen = AppStart.ScreenText(login);
		System.out.println("Survey server replacement: http://127.0.0.1:" + server.port() + "/" + AppStart.URL
				+ "  data: " + server.dataDir());
		System.out.println("Application: " + app.getClass().getName() + ", version " + GenInfo.GetInstance().GetAppVersion()
				+ ", database " + Database.GetInstance().getDatabaseName() + " (AppVersion " + AppVersion() + ")");
		System.out.println("Server setting: " + GenInfo.GetInstance().GetServerAddress() + " path "
				+ GenInfo.GetInstance().GetURL() + " -> " + WebService.GetInstance().GetServerURL());
		System.out.println("Screen of " + login.getClass().getSimpleName() + ":\n" + screen);
		assertTrue(app instanceof STGApp);
		assertFalse(login.isFinishing());
		assertTrue(screen, screen.contains(login.getString(R.string.zenrimex_btn_login)));
	}

	private static String AppVersion() {
		try (Cursor c = Database.GetInstance().getReadableDatabase().rawQuery("select Version from AppVersion", null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
