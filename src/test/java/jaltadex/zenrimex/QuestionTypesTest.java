package jaltadex.zenrimex;

import static jaltadex.zenrimex.AppStart.Find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.KeyboardView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import jaltadex.zenrimex.android.ConductSurveyParameters;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.controls.MyKeybView;
import jaltadex.zenrimex.android.controls.QuestionControl;
import jaltadex.zenrimex.android.controls.TileBitmap.TouchAndPaintImageView;
import jaltadex.zenrimex.android.controls.calendarPicker.CalendarDatePicker;
import jaltadex.zenrimex.android.controls.rangebar.RangeBar;
import jaltadex.zenrimex.android.renderers.AnswerSlider;
import jaltadex.zenrimex.android.renderers.HelperClasses.FilterableSpinner;
import jaltadex.zenrimex.android.renderers.PositionTermsOnImageControl;
import jaltadex.zenrimex.android.renderers.RankScale.RankScaleTopicView;
import jaltadex.zenrimex.android.renderers.RankScale.RankScaleTopicsDropControl;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.SurveyLoadTest;
import jaltadex.zenrimex.managers.AttachmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Every question type in the interview screen (types.survey.xml): the renderers build their
 * answer views, and a slider, a rank scale, a date, a numeric panel, a filtered list and a sketch
 * on a picture take answers, driven by touches and clicks, that are saved with the interview.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionTypesTest {
	private static final Guid kSurveyID = new Guid("5e2f3a10-0000-4000-8000-000000000007");
	private static final Guid kPictureID = new Guid("5e2f3a10-0000-4000-8000-0000000000a1");
	private Activity mMain;
	private QuestionForm mForm;

	@Before
	public void setUp() throws Exception {
		STGApp.sAfterLogin = true;
		mMain = Robolectric.buildActivity(Activity.class).setup().get();
		// the picture that question 25 sketches on
		File picture = new File(AttachmentManager.GetInstance().GetAttachment(kPictureID, null));
		picture.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff88cc88);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Writes the survey file, loads it and opens the interview screen on a new interview. */
	private ConductSurveyParameters Start() throws Exception {
		return Start(null);
	}

	/** inAfterLoad, when given, runs on the loaded survey before the interview starts. */
	private ConductSurveyParameters Start(Runnable inAfterLoad) throws Exception {
		return Start(SurveyLoadTest.ReadSurveyFile("logic/types.survey.xml"), inAfterLoad);
	}

	/** inSurvey is the text of the survey file. */
	private ConductSurveyParameters Start(String inSurvey, Runnable inAfterLoad) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), kSurveyID + ".survey");
		Files.write(file.toPath(), inSurvey.getBytes("UTF-8"));
		RefObject<String> error = new RefObject<String>(null);
		assertTrue(error.argvalue, UILogic.GetInstance().SetCurrentSurvey(kSurveyID, error));
		if (inAfterLoad != null) {
			inAfterLoad.run();
		}
		Guid ticket = UILogic.GetInstance().DoStartQuestionForm(mMain, 1, false, false, null, null, null);
		Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
		mForm = Robolectric.buildActivity(QuestionForm.class, intent).setup().get();
		Idle();
		return UILogic.GetInstance().GetCSPParams(ticket);
	}

	@Test
	public void eachTypeRendersItsAnswerViews() throws Exception {
		Start();
		assertEquals("[American>AdvancedRadioGroup][MultiSelect>CheckBox][Rating>CheckedTextView][Scale>SeekBar]"
				+ "[Matrix>TableLayout][MultiTopics>AdvancedRadioGroup][MultiTopicsSelect>CheckBox]", Questions());
		Tap(">");
		assertEquals("[FreeText>EditText][Numeric>EditText][DateTime>TimePicker][Counters>][MultiText>EditText]"
				+ "[MultiNumeric>EditText][NoQuestion>][ListSource>CheckBox][PositionTopicsOnImage>PositionTermsOnImageControl]",
				Questions());
		Tap(">");
		assertEquals("[Pick a colour>AnswerSlider][Rank the drinks>RankScaleTopicView]", Questions());
		Tap(">");
		assertEquals("[When?>CalendarDatePicker]", Questions());
		Tap(">");
		assertEquals("[How many?>EditText][Which colour?>AdvancedRadioGroup]", Questions());
		assertNotNull(Find(Panel(), MyKeybView.class));
		Tap(">");
		assertEquals("[Mark the spot>TouchAndPaintImageView]", Questions());
	}

	@Test
	public void widgetsTakeAnswersThatAreSaved() throws Exception {
		ConductSurveyParameters csp = Start();
		Tap(">");
		Tap(">");

		// the slider: drag its pin to the right end (the third answer)
		RangeBar bar = (RangeBar) Find(Panel(), RangeBar.class);
		Drag(bar, bar.getWidth() / 2f, bar.getWidth() - 1f, bar.getHeight() / 2f);
		assertEquals("Green", ((AnswerSlider) Find(Panel(), AnswerSlider.class)).getSelectedAnswer().getText());

		// the rank scale: hold a drink and drop it on the first rank
		RankScaleTopicView tea = (RankScaleTopicView) Find(Panel(), RankScaleTopicView.class);
		View rank = Find(Panel(), RankScaleTopicsDropControl.class);
		LongPressAndDrop(tea, rank);
		Tap(">");

		// the date: one day up, one month up and one year down on the pickers
		CalendarDatePicker picker = (CalendarDatePicker) Find(Panel(), CalendarDatePicker.class);
		org.joda.time.DateTime before = picker.getDate();
		picker.findViewById(R.id.day).findViewById(R.id.np__increment).performClick();
		picker.findViewById(R.id.month).findViewById(R.id.np__increment).performClick();
		picker.findViewById(R.id.year).findViewById(R.id.np__decrement).performClick();
		Idle();
		org.joda.time.LocalDate picked = picker.getDate().toLocalDate();
		assertEquals(before.plusDays(1).plusMonths(1).minusYears(1).toLocalDate(), picked);
		Tap(">");

		// the numeric panel: 4, 0, 7 on the keys
		MyKeybView keyboard = (MyKeybView) Find(Panel(), MyKeybView.class);
		EditText number = (EditText) Find(Panel(), EditText.class);
		for (int code : new int[] { 4, 999, 7 }) {
			PressKey(keyboard, code);
		}
		assertEquals("407", number.getText().toString());

		// the auto-complete list: "gr" leaves Green and Grey; Grey is chosen
		EditText filter = (EditText) Find(((ViewGroup) Panel()).getChildAt(1), EditText.class);
		filter.setText("gr");
		Idle();
		assertEquals("[Green][Grey]", Texts(((ViewGroup) Panel()).getChildAt(1), RadioButton.class));
		Click(((ViewGroup) Panel()).getChildAt(1), "Grey");
		Tap(">");

		// the sketch: a stroke across the picture
		TouchAndPaintImageView sketch = (TouchAndPaintImageView) Find(Panel(), TouchAndPaintImageView.class);
		Drag(sketch, sketch.getWidth() / 4f, sketch.getWidth() / 2f, sketch.getHeight() / 2f);
		Tap(">");

		assertTrue(mForm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mForm).getResultCode());
		// the date as UTC midnight in 100 ns ticks since 1601; the rank scale as the rank answer
		// of each drink (-1 unranked); the sketch as its stroke's points
		long ticks = (picked.toDateTimeAtStartOfDay(org.joda.time.DateTimeZone.UTC).getMillis() + 11644473600000L) * 10000L;
		// the stroke's points are in picture pixels: one horizontal line of five points (where it
		// lies depends on the view's size on this screen)
		String saved = SavedAnswers(csp);
		assertTrue(saved, saved.startsWith("{16={\"Time\":0,\"Order\":[],\"Topics\":[]}, 20=202, 21=210,-1,, 22=" + ticks
				+ ", 23=407, 24=243, 25="));
		assertTrue(saved, saved.matches(".*, 25=(\\d+,(\\d+);)(\\d+,\\2;){4}\\|\\}"));
	}

	/** The calculator: after the clear key the left box is empty, and Switch keeps it active. */
	@Test
	public void calculatorSwitchAfterClearKeepsTheLeftBox() throws Exception {
		// "How many?" shown as a calculator (ShowAsCalc, 0x800) instead of a numeric panel
		Start(() -> ReflectionHelpers.setField(UILogic.GetInstance().GetCurrSurvey().getSurvey().getQuestions().GetQuestionByID(23),
				"mRenderingFlags", 96 | 0x800));
		for (int i = 0; i < 4; i++) {
			Tap(">");
		}
		MyKeybView keyboard = (MyKeybView) Find(Panel(), MyKeybView.class);
		PressKey(keyboard, -3);
		Panel().findViewById(R.id.question_numeric_calc_switch).performClick();
		Idle();
		PressKey(keyboard, 5);
		assertEquals("5", ((EditText) Panel().findViewById(R.id.question_numeric_calc_left)).getText().toString());
	}

	/** A slider opened on an earlier answer that is no longer selectable shows no selection. */
	@Test
	public void sliderOnANotSelectableAnswerSelectsNothing() throws Exception {
		Start();
		Tap(">");
		Tap(">");
		jaltadex.zenrimex.android.renderers.AndroidQuestion colour = ((QuestionControl) ((ViewGroup) Panel()).getChildAt(0)).getPocketQuestion();
		colour.getAnswers().FindByID(201).setNotSelectable(true);
		AnswerSlider slider = new AnswerSlider(mForm);
		slider.initTextual(colour, 201);
		assertEquals(null, slider.getSelectedAnswer());
	}

	/** A date on the Buddhist calendar still shows its month, day and year pickers. */
	@Test
	public void buddhistDateShowsItsPickers() throws Exception {
		Start(() -> ReflectionHelpers.setField(UILogic.GetInstance().GetCurrSurvey().getSurvey().getQuestions().GetQuestionByID(22),
				"mCalendarType", jaltadex.zenrimex.logic.eCalendarType.Buddhist));
		for (int i = 0; i < 3; i++) {
			Tap(">");
		}
		ViewGroup pickers = (ViewGroup) Find(Panel(), CalendarDatePicker.class).findViewById(R.id.pickers);
		assertEquals(3, pickers.getChildCount());
	}

	/** A device whose date pattern Android cannot order: the date still shows its three pickers. */
	@Test
	@Config(shadows = UnorderedDateFormat.class)
	public void unorderedDatePatternShowsThePickers() throws Exception {
		Start();
		for (int i = 0; i < 3; i++) {
			Tap(">");
		}
		ViewGroup pickers = (ViewGroup) Find(Panel(), CalendarDatePicker.class).findViewById(R.id.pickers);
		assertEquals(3, pickers.getChildCount());
	}

	@Implements(android.text.format.DateFormat.class)
	public static class UnorderedDateFormat {
		@Implementation
		protected static char[] getDateFormatOrder(android.content.Context inContext) {
			throw new IllegalArgumentException("Bad pattern character");
		}
	}

	/** A picture loaded by the legacy decoder (no question) leaves no file open. */
	@Test
	public void legacyImageLoadClosesThePicture() throws Exception {
		String picture = AttachmentManager.GetInstance().GetAttachment(kPictureID, null);
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			assertNotNull(UIHelper.GetImageAdvanced(mMain, null, null, picture, false, 0).getBitmap());
		}
		int opened = new File("/proc/self/fd").list().length - open;
		assertTrue("files left open: " + opened, opened < 50);
	}

	/** A custom question shows the whole HTML page of its zip, also one longer than one read of the zip gives. */
	@Test
	public void customQuestionShowsItsWholePage() throws Exception {
		StringBuilder html = new StringBuilder("<html><body>");
		Random random = new Random(1);
		while (html.length() < 200000) {
			html.append(Long.toString(random.nextLong(), 36)).append(' ');
		}
		html.append("</body></html>");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "custom.zip")))) {
			out.putNextEntry(new ZipEntry("page/index.html"));
			out.write(html.toString().getBytes("UTF-8"));
		}
		// "Mark the spot" (question 25, the last page) as a custom question (RenderingFlags
		// CustomQuestion) from that zip: columns 25-63 empty, 64 CustomQuestionClassName, 65 CustomQuestionDllName
		String survey = SurveyLoadTest.ReadSurveyFile("logic/types.survey.xml");
		String packed = survey.substring(survey.indexOf("<SQs><ElemStr>") + 14, survey.indexOf("</ElemStr></SQs>"));
		String questions = Survey.GZipHelper.DecompressFromBase64(packed);
		String question = questions.substring(questions.indexOf("<SQ><QuestionID>25<"), questions.indexOf("</SQ>", questions.indexOf("<SQ><QuestionID>25<")));
		questions = questions.replace(question, question.replace("<RenderingFlags>32<", "<RenderingFlags>" + (0x20 | 0x4000) + "<")
				+ new String(new char[39]).replace("\0", "<C/>") + "<C>page/index.html</C><C>/custom.zip</C>");
		Start(survey.replace(packed, Survey.GZipHelper.CompressToBase64(questions)), null);
		for (int i = 0; i < 5; i++) {
			Tap(">");
		}
		WebView page = (WebView) Panel().findViewById(R.id.custom_question_webview);
		assertEquals(html.toString(), shadowOf(page).getLastLoadDataWithBaseURL().data);
	}

	/** FilterableSpinner picks through its dialog: typing filters the list, a tap selects. */
	@Test
	public void filterableSpinnerPicksThroughItsDialog() throws Exception {
		FilterableSpinner spinner = new FilterableSpinner(mMain);
		spinner.setAdapter(new ArrayAdapter<String>(mMain, android.R.layout.simple_spinner_item, new String[] { "Red", "Blue", "Green", "Grey" }));
		mMain.setContentView(spinner);
		spinner.performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		((EditText) dlg.findViewById(R.id.filterable_spinner_dialog_search)).setText("GR");
		ListView list = (ListView) dlg.findViewById(R.id.filterable_spinner_dialog_list);
		Idle();
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		Idle();
		assertEquals("Grey", spinner.getSelectedItem());
		assertFalse(dlg.isShowing());
	}

	/** The answers of the submitted interview as the database holds them, by question ID. */
	private static String SavedAnswers(ConductSurveyParameters inCSP) {
		Subject saved = Database.GetInstance().GetSubject(kSurveyID, UILogic.GetInstance().GetSurveyor().getID(), inCSP.outSubjectID, false);
		assertNotNull(saved);
		assertTrue(saved.getCompleted());
		TreeMap<Integer, String> answers = new TreeMap<Integer, String>();
		for (SubjectAnswer answer : saved.getSubjectAnswers()) {
			if (answer.getHasData()) {
				answers.put(answer.getQuestionID(), answer.getAnsForCodeGen());
			}
		}
		return answers.toString();
	}

	// ------------------------------------------------------------------
	// The screen

	private static void Idle() {
		// the navigator drops taps less than 500 ms apart
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private View Panel() {
		return mForm.findViewById(R.id.questionform_mainpanel);
	}

	/** Each question of the page as [text>class of its first shown answer view]. */
	private String Questions() {
		assertFalse("the interview ended", mForm.isFinishing());
		StringBuilder b = new StringBuilder();
		ViewGroup panel = (ViewGroup) Panel();
		for (int i = 0; i < panel.getChildCount(); i++) {
			QuestionControl control = (QuestionControl) panel.getChildAt(i);
			b.append('[').append(control.getPocketQuestion().getLogicQuestion().getText()).append('>');
			View answer = null;
			for (Class<?> c : new Class<?>[] { AnswerSlider.class, RankScaleTopicView.class, CalendarDatePicker.class,
					TouchAndPaintImageView.class, PositionTermsOnImageControl.class, android.widget.TimePicker.class,
					android.widget.TableLayout.class, android.widget.SeekBar.class, android.widget.CheckedTextView.class,
					jaltadex.zenrimex.android.renderers.AdvancedRadioGroup.class, android.widget.CheckBox.class, EditText.class }) {
				if (answer == null) {
					answer = Find(control.getChildAt(control.getChildCount() - 3), c);
				}
			}
			b.append(answer == null ? "" : answer.getClass().getSimpleName()).append(']');
		}
		return b.toString();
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

	private static void Click(View inIn, String inText) {
		ArrayList<View> found = new ArrayList<View>();
		inIn.findViewsWithText(found, inText, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Idle();
	}

	/** A finger put down at (inFromX, inY) of the view, moved to inToX and lifted. */
	private void Drag(View inView, float inFromX, float inToX, float inY) {
		int[] at = new int[2];
		inView.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		Send(down, MotionEvent.ACTION_DOWN, at[0] + inFromX, at[1] + inY);
		for (int i = 1; i <= 4; i++) {
			Send(down, MotionEvent.ACTION_MOVE, at[0] + inFromX + (inToX - inFromX) * i / 4, at[1] + inY);
		}
		Send(down, MotionEvent.ACTION_UP, at[0] + inToX, at[1] + inY);
		Idle();
	}

	/** Holds a finger on inView until the long press, moves it onto inTarget and lifts it. */
	private void LongPressAndDrop(View inView, View inTarget) {
		int[] from = new int[2], to = new int[2];
		inView.getLocationInWindow(from);
		inTarget.getLocationInWindow(to);
		float x = from[0] + inView.getWidth() / 2f, y = from[1] + inView.getHeight() / 2f;
		float tx = to[0] + inTarget.getWidth() / 2f, ty = to[1] + inTarget.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		Send(down, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Send(down, MotionEvent.ACTION_MOVE, (x + tx) / 2, (y + ty) / 2);
		Send(down, MotionEvent.ACTION_MOVE, tx, ty);
		Send(down, MotionEvent.ACTION_UP, tx, ty);
		Idle();
	}

	/** A tap on the key of the on-screen keyboard that sends inCode. */
	private void PressKey(KeyboardView inKeyboard, int inCode) {
		int[] at = new int[2];
		inKeyboard.getLocationInWindow(at);
		for (android.inputmethodservice.Keyboard.Key key : inKeyboard.getKeyboard().getKeys()) {
			if (key.codes[0] == inCode) {
				float x = at[0] + inKeyboard.getPaddingLeft() + key.x + key.width / 2f;
				float y = at[1] + inKeyboard.getPaddingTop() + key.y + key.height / 2f;
				long down = SystemClock.uptimeMillis();
				Send(down, MotionEvent.ACTION_DOWN, x, y);
				Send(down, MotionEvent.ACTION_UP, x, y);
				Idle();
				return;
			}
		}
		throw new AssertionError("no key " + inCode);
	}

	/** A touch at a window point, through the window's views as the screen delivers it. */
	private void Send(long inDown, int inAction, float inX, float inY) {
		View root = mForm.getWindow().getDecorView();
		// a finger on the screen puts the window in touch mode
		ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "ensureTouchMode", ClassParameter.from(boolean.class, true));
		MotionEvent e = MotionEvent.obtain(inDown, SystemClock.uptimeMillis(), inAction, inX, inY, 0);
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The texts of the shown views of inClass under inView, each in brackets. */
	private static String Texts(View inView, Class<?> inClass) {
		StringBuilder b = new StringBuilder();
		Texts(inView, inClass, b);
		return b.toString();
	}

	private static void Texts(View inView, Class<?> inClass, StringBuilder ioText) {
		if (inView.isShown()) {
			if (inClass.isInstance(inView)) {
				ioText.append('[').append(((TextView) inView).getText()).append(']');
			}
			if (inView instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) inView).getChildCount(); i++) {
					Texts(((ViewGroup) inView).getChildAt(i), inClass, ioText);
				}
			}
		}
	}
}
