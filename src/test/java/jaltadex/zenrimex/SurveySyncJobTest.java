package jaltadex.zenrimex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Survey sync from the survey list: a survey put on the server shows up in the list. */
@RunWith(RobolectricTestRunner.class)
public class SurveySyncJobTest {
	@Rule
	public AppStart.Started mStart = new AppStart.Started();

	@Test
	public void syncFillsTheSurveyList() throws Exception {
		SurveyListDisplay list = AppStart.LoginToSurveyList("Demo", "demo", "demo123");
		assertNotNull(list);
		assertFalse(AppStart.ScreenText(list).contains("Shop visit"));
		AppStart.AddSurvey(mStart.Server());
		assertTrue(shadowOf(list).clickMenuItem(R.id.surveylistdisplay_menu_item_sync_surveys));
		assertTrue(AppStart.ScreenText(list), AppStart.IdleUntil(() -> AppStart.ScreenText(list).contains("Shop visit"), 20000));
	}
}
