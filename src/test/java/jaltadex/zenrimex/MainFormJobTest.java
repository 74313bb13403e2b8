package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** MainForm: a survey opened from the survey list starts a new interview in QuestionForm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStart.RealTabHost.class, AppStart.RealTabSpec.class })
public class MainFormJobTest {
	@Rule
	public AppStart.Started mStart = new AppStart.Started();

	@Before
	public void setUp() throws Exception {
		AppStart.AddSurvey(mStart.Server());
	}

	@Test
	public void newInterviewOpensQuestionForm() throws Exception {
		SurveyListDisplay list = AppStart.LoginToSurveyList("Demo", "demo", "demo123");
		assertNotNull(list);
		assertTrue(AppStart.IdleUntil(() -> AppStart.ScreenText(list).contains("Shop visit"), 10000));
		AppStart.LoadClassesOfSurvey(AppStart.SURVEY_ID);
		ListView surveys = (ListView) list.findViewById(R.id.surveylistdisplay_control_layout_surveys_list);
		surveys.performItemClick(surveys.getChildAt(0), 0, 0);
		assertTrue(AppStart.ScreenText(list), AppStart.IdleUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 20000));
		Intent main = shadowOf(list).getNextStartedActivity();
		assertEquals(MainForm.class.getName(), main.getComponent().getClassName());
		MainForm form = Robolectric.buildActivity(MainForm.class, main).setup().get();
		AppStart.IdleUntil(() -> false, 300);
		form.findViewById(R.id.mainform_btn_startsurvey).performClick();
		assertTrue(AppStart.ScreenText(form), AppStart.IdleUntil(() -> shadowOf(form).peekNextStartedActivity() != null, 20000));
		Intent question = shadowOf(form).getNextStartedActivity();
		assertEquals(QuestionForm.class.getName(), question.getComponent().getClassName());
		QuestionForm interview = Robolectric.buildActivity(QuestionForm.class, question).setup().get();
		assertFalse(interview.isFinishing());
		assertTrue(AppStart.ScreenText(interview), AppStart.IdleUntil(() -> AppStart.ScreenText(interview).contains("About the visit"), 20000));
	}
}
