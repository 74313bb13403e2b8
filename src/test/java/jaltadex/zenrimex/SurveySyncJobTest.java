package jaltadex.zenrimex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SurveyServer;

/** Survey sync from the survey list: a survey put on the server shows up in the list. */
@RunWith(RobolectricTestRunner.class)
public class SurveySyncJobTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private SurveyServer mServer;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		mServer = AppStart.StartServer(mTmp.getRoot(), 0);
		AppStart.PointAt(app, mServer);
		AppStart.BindServerService(app);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void syncFillsTheSurveyList() throws Exception {
		SurveyListDisplay list = AppStart.LoginToSurveyList("Demo", "demo", "demo123");
		assertNotNull(list);
		assertFalse(AppStart.ScreenText(list).contains("Shop visit"));
		AppStart.AddSurvey(mServer);
		assertTrue(shadowOf(list).clickMenuItem(R.id.surveylistdisplay_menu_item_sync_surveys));
		assertTrue(AppStart.ScreenText(list), AppStart.IdleUntil(() -> AppStart.ScreenText(list).contains("Shop visit"), 20000));
	}
}
