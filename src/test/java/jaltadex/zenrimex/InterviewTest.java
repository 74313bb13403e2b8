package jaltadex.zenrimex;

import static jaltadex.zenrimex.AppStart.Find;
import static jaltadex.zenrimex.AppStart.PageTexts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimLabel;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableAndroidSurvey;
import jaltadex.zenrimex.android.ConductSurveyParameters;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SurveyLoadTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Interviews run in the interview screen as the app starts them: the survey file is loaded by
 * UILogic.SetCurrentSurvey (AndroidSurvey.InitSurvey, ExecuteEngine.Init), QuestionForm is built
 * from the intent UILogic.DoStartQuestionForm makes, the test taps the navigator and fills the
 * widgets, and the submitted interview is read back from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class InterviewTest {
	private Activity mMain;
	private QuestionForm mForm;

	@Before
	public void setUp() {
		// the screens open only after a login
		STGApp.sAfterLogin = true;
		mMain = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Writes the survey file, loads it and opens the interview screen on a new interview. */
	private ConductSurveyParameters Start(String inResource, Guid inSurveyID) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), inSurveyID + ".survey");
		Files.write(file.toPath(), SurveyLoadTest.ReadSurveyFile(inResource).getBytes("UTF-8"));
		RefObject<String> error = new RefObject<String>(null);
		assertTrue(error.argvalue, UILogic.GetInstance().SetCurrentSurvey(inSurveyID, error));
		Guid ticket = UILogic.GetInstance().DoStartQuestionForm(mMain, 1, false, false, null, null, null);
		Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
		mForm = Robolectric.buildActivity(QuestionForm.class, intent).setup().get();
		Idle();
		return UILogic.GetInstance().GetCSPParams(ticket);
	}

	@Test
	public void interviewRunsItsRulesScriptAndIterationsAndIsSaved() throws Exception {
		Guid surveyID = new Guid("5e2f3a10-0000-4000-8000-000000000001");
		ConductSurveyParameters csp = Start("logic/small.survey.xml", surveyID);
		assertEquals("[About the visit]", Page());

		// a required answer left empty is refused
		Tap(">");
		assertEquals("[Which shop?][]", Page());
		Tap(">");
		assertEquals("[Which shop?][Please select an answer.][]", Page());

		// South: the jump rule goes to the rating (first iteration), past the visits; back returns
		Choose(2);
		Tap(">");
		assertEquals("[Rate the product][Taste][Good][Bad][Price][Good][Bad]", Page());
		Tap("<");
		assertEquals("[Which shop?][South]", Page());

		// North: StartSurvey set the visits to 4 and OnAnswerChanged turns 4 into 7, which the
		// script's validation (InArray with DVar arguments) refuses
		Choose(1);
		Tap(">");
		assertEquals("[How many visits?][7]", Page());
		Tap(">");
		assertEquals("[How many visits?][Too many visits][7]", Page());
		Edit().setText("3");
		Tap(">");

		// the products chapter runs its three iterations
		String[] comments = { "fresh", "cheap", "late" };
		for (String comment : comments) {
			assertEquals("[Each product]", Page());
			Tap(">");
			assertEquals("[Rate the product][Taste][Good][Bad][Price][Good][Bad]", Page());
			Tap(">");
			assertEquals("[Comments][Be brief][]", Page());
			Edit().setText(comment);
			Tap(">");
		}
		assertTrue(mForm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mForm).getResultCode());

		assertEquals("{10=100, 11=3, 132:0;=fresh, 132:1;=cheap, 132:2;=late}", SavedAnswers(surveyID, csp));
	}

	/** User logic asking the values of the selected answers of an unanswered question gets none. */
	@Test
	public void noSelectedAnswersGiveNoUserLogicValues() throws Exception {
		Start("logic/small.survey.xml", new Guid("5e2f3a10-0000-4000-8000-000000000001"));
		assertEquals(0, UILogic.GetInstance().GetCurrSurvey().GetULValues().GetSelectedAnsULStr(1).length);
	}

	/** The iteration copy of a question the rules hide is hidden too. */
	@Test
	public void iterationCopyOfAHiddenQuestionIsHidden() throws Exception {
		Start("logic/small.survey.xml", new Guid("5e2f3a10-0000-4000-8000-000000000001"));
		ExecuteQuestion rating = UILogic.GetInstance().GetCurrSurvey().GetQuestionByIdx(2, false);
		rating.setRulesVisible(false);
		assertFalse(rating.GetIterationExecuteQuestion("2:1;").getRulesVisible());
	}

	/**
	 * UILogic makes a ScriptableAndroidSurvey for a survey run as Dimensions: each page is what
	 * its compiled script (see dims.survey.xml) asks next.
	 */
	@Test
	public void dimensionsScriptAsksItsQuestionsAndIsSaved() throws Exception {
		Guid surveyID = new Guid("5e2f3a10-0000-4000-8000-000000000002");
		ConductSurveyParameters csp = Start("logic/dims.survey.xml", surveyID);
		assertEquals("[How many visits?][]", Page());
		Edit().setText("1");
		Tap(">");
		// not more than 2: the If skips the reason
		assertEquals("[Comments][]", Page());
		Tap("<");
		assertEquals("[How many visits?][1]", Page());
		Edit().setText("5");
		Tap(">");
		assertEquals("[Why so often?][]", Page());
		Edit().setText("work");
		Tap(">");
		assertEquals("[Comments][]", Page());
		Edit().setText("none");
		Tap(">");
		assertTrue(mForm.isFinishing());
		assertEquals("{10=5, 11=work, 12=none}", SavedAnswers(surveyID, csp));
	}

	/** A sample field a script reads by name reports that name. */
	@Test
	public void dimensionsSampleFieldHasItsName() throws Exception {
		Start("logic/dims.survey.xml", new Guid("5e2f3a10-0000-4000-8000-000000000002"));
		assertEquals("Region", Runner().getIOM().getSampleRecord().getItem("Region").getName());
	}

	/** A label made from a plain string and given a text with a placeholder shows the insert set for it. */
	@Test
	public void dimensionsLabelTextSetLaterTakesItsInserts() throws Exception {
		Start("logic/dims.survey.xml", new Guid("5e2f3a10-0000-4000-8000-000000000002"));
		DimLabel label = new DimLabel(Runner());
		label.setText("Hello {name}");
		label.getInserts().getItem("name").setText("Ann");
		assertEquals("Hello Ann", label.getText());
	}

	/** The answers of the submitted interview as the database holds them, by question ID and iteration. */
	private static String SavedAnswers(Guid inSurveyID, ConductSurveyParameters inCSP) {
		Subject saved = Database.GetInstance().GetSubject(inSurveyID, UILogic.GetInstance().GetSurveyor().getID(), inCSP.outSubjectID, false);
		assertNotNull(saved);
		assertTrue(saved.getCompleted());
		TreeMap<String, String> answers = new TreeMap<String, String>();
		for (SubjectAnswer answer : saved.getSubjectAnswers()) {
			if (answer.getHasData()) {
				answers.put(answer.getQuestionID() + answer.getIterationValue(), answer.getAnsForCodeGen());
			}
		}
		return answers.toString();
	}

	/** The script runner of the Dimensions interview Start opened. */
	private static DimScriptRunner Runner() {
		return ((ScriptableAndroidSurvey) UILogic.GetInstance().GetCurrSurvey()).getRunner();
	}

	// ------------------------------------------------------------------
	// The screen

	private static void Idle() {
		// the navigator drops taps less than 500 ms apart
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Taps the navigator button showing inText. */
	private void Tap(String inText) {
		ArrayList<View> found = new ArrayList<View>();
		mForm.getWindow().getDecorView().findViewsWithText(found, inText, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && view.isShown() && inText.contentEquals(((Button) view).getText())) {
				view.performClick();
				Idle();
				return;
			}
		}
		throw new AssertionError("no button " + inText);
	}

	/** Chooses the inIndex-th item of the page's combo (0 is the blank item). */
	private void Choose(int inIndex) {
		((Spinner) Find(mForm.findViewById(R.id.questionform_mainpanel), Spinner.class)).setSelection(inIndex);
		Idle();
	}

	private EditText Edit() {
		return (EditText) Find(mForm.findViewById(R.id.questionform_mainpanel), EditText.class);
	}

	/** The texts shown on the page, each in brackets. */
	private String Page() {
		assertFalse("the interview ended", mForm.isFinishing());
		StringBuilder b = new StringBuilder();
		PageTexts(mForm.findViewById(R.id.questionform_mainpanel), b);
		return b.toString();
	}

}
