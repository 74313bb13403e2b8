package jaltadex.zenrimex;

import static jaltadex.zenrimex.AppStart.Find;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.managers.SurveyorMeasurementsManager;
import jaltadex.zenrimex.services.ServerService;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.helpers.SyncStateChangedArgs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Results upload from the survey list: an interview conducted from MainForm with a file attached
 * goes to the server by the list's sync-results action, and with auto sync on, by ServerService's
 * sync timer when the interview ends; the SyncStateChangedArgs broadcasts reach the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStart.RealTabHost.class, AppStart.RealTabSpec.class })
public class UploadJobTest {
	// the demo organisation, with a 10 MB attachment limit (0 MB refuses every file)
	@Rule
	public AppStart.Started mStart = new AppStart.Started("<ServerUsers>\n"
			+ "  <Org ID=\"6f1c2a7e-3b9d-4c1e-9a51-2d7e0b4c8f10\" Name=\"Demo\" Flags=\"0\" Rights=\"0\" MaxFileSize=\"10\" LoginAttempts=\"-1\" Flags2=\"0\"/>\n"
			+ "  <User ID=\"0b7d9e44-5a61-4f3a-8c2e-71d5a9e3c6b2\" Org=\"Demo\" Name=\"demo\" Password=\"demo123\" Passcode=\"\" Type=\"1\" FirstName=\"Demo\" LastName=\"Surveyor\" ExtRefID=\"\"/>\n"
			+ "</ServerUsers>\n", "", 0);
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final List<ServerService.eSyncState> mStates = new ArrayList<ServerService.eSyncState>();

	@Before
	public void setUp() throws Exception {
		AppStart.AddSurvey(mStart.Server());
		mApp.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context inContext, Intent inIntent) {
				synchronized (mStates) {
					mStates.add(new SyncStateChangedArgs(inIntent).State);
				}
			}
		}, SyncStateChangedArgs.filter);
	}

	@Test
	public void interviewsAndAttachmentsGoUpByTheTimerAndManually() throws Exception {
		SurveyListDisplay list = AppStart.LoginToSurveyList("Demo", "demo", "demo123");
		assertNotNull(list);
		assertTrue(AppStart.IdleUntil(() -> AppStart.ScreenText(list).contains("Shop visit"), 10000));
		// the list listens to the sync broadcasts
		boolean listens = false;
		for (BroadcastReceiver receiver : shadowOf(mApp).getReceiversForIntent(new Intent(SyncStateChangedArgs.filter.getAction(0)))) {
			listens |= receiver.getClass().getEnclosingClass() == SurveyListDisplay.class;
		}
		assertTrue(listens);

		// east of UTC, the surveyor's measurement row of yesterday's last minute (DeviceTime is
		// local wall-clock ms) is purged when an interview starts
		TimeZone zone = TimeZone.getDefault();
		DateTimeZone jodaZone = DateTimeZone.getDefault();
		byte[] photo = Bytes(150 * 1024, 1), photo2 = Bytes(3000, 2);
		String interview;
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
			DateTimeZone.setDefault(DateTimeZone.forOffsetHours(3));
			SurveyorMeasurementsManager.SurveyorMeasurement yesterday = new SurveyorMeasurementsManager.SurveyorMeasurement();
			yesterday.UserID = WebService.GetUserID();
			yesterday.SurveyID = AppStart.SURVEY_ID;
			yesterday.LastUniqueNum = Guid.NewGuid();
			yesterday.DeviceTime = LocalDate.now().minusDays(1).atTime(23, 59).toInstant(ZoneOffset.UTC).toEpochMilli();
			assertTrue(Database.GetInstance().AddSurveyorMeasurement(yesterday));

			// the sync timer: ending an interview starts ServerService's sync at once
			Conduct(list, "North", "fresh", photo);
			assertTrue(Count() + " " + States(), AppStart.IdleUntil(() -> Count() == 1 && States().contains(ServerService.eSyncState.EndSyncResultsGood)
					&& Attachment(1) != null && Attachment(1).length == photo.length, 30000));
			assertTrue(States().toString(), States().indexOf(ServerService.eSyncState.StartSyncResults) < States().indexOf(ServerService.eSyncState.SetProgressSyncResults));
			assertArrayEquals(photo, Attachment(1));
			interview = Files.readString(mStart.Server().results().interviews().get(0));
			assertTrue(interview, interview.contains("<Data>100</Data><QuestionID>10</QuestionID>") && interview.contains("<Data>fresh</Data><QuestionID>11</QuestionID>"));
			assertFalse(interview, interview.contains("SecondsFromLastInterview"));

			// manual, with auto sync off: the list's sync-results action
			SetAutoSync(false);
			Conduct(list, "South", "late", photo2);
		} finally {
			TimeZone.setDefault(zone);
			DateTimeZone.setDefault(jodaZone);
		}
		AppStart.IdleUntil(() -> false, 1000);
		assertEquals(1, Count());
		mStates.clear();
		assertTrue(shadowOf(list).clickMenuItem(R.id.surveylistdisplay_menu_item_sync_results));
		assertTrue(Count() + " " + States(), AppStart.IdleUntil(() -> Count() == 2 && States().contains(ServerService.eSyncState.EndSyncResultsGood)
				&& Attachment(2) != null && Attachment(2).length == photo2.length, 30000));
		assertArrayEquals(photo2, Attachment(2));
		interview = Files.readString(mStart.Server().results().interviews().get(1));
		assertTrue(interview, interview.contains("<Data>101</Data><QuestionID>10</QuestionID>") && interview.contains("<Data>late</Data><QuestionID>11</QuestionID>"));
		// the second interview of the day: the seconds from the first
		assertTrue(interview, interview.contains("\"ePrivateValues_SecondsFromLastInterview\":\""));
	}

	private int Count() {
		try {
			return mStart.Server().results().interviews().size();
		} catch (Exception e) {
			return -1;
		}
	}

	private byte[] Attachment(int inID) {
		try {
			return mStart.Server().results().attachment(inID);
		} catch (Exception e) {
			return null;
		}
	}

	private List<ServerService.eSyncState> States() {
		synchronized (mStates) {
			return new ArrayList<ServerService.eSyncState>(mStates);
		}
	}

	private void SetAutoSync(boolean inOn) {
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(mApp.getString(R.string.preference_key_stg_autoSync), inOn).commit();
	}

	private static byte[] Bytes(int inLength, long inSeed) {
		byte[] retVal = new byte[inLength];
		new Random(inSeed).nextBytes(retVal);
		return retVal;
	}

	/** Opens the survey from the list, starts a new interview in MainForm, attaches a file, answers and submits. */
	private void Conduct(SurveyListDisplay inList, String inShop, String inComment, byte[] inAttachment) throws Exception {
		while (shadowOf(inList).getNextStartedActivity() != null) {
		}
		AppStart.LoadClassesOfSurvey(AppStart.SURVEY_ID);
		inList.OnOpenSurvey(AppStart.SURVEY_ID);
		assertTrue(AppStart.IdleUntil(() -> shadowOf(inList).peekNextStartedActivity() != null, 20000));
		Intent mainIntent = shadowOf(inList).getNextStartedActivity();
		assertEquals(MainForm.class.getName(), mainIntent.getComponent().getClassName());
		MainForm main = Robolectric.buildActivity(MainForm.class, mainIntent).setup().get();
		Idle();
		main.findViewById(R.id.mainform_btn_startsurvey).performClick();
		Idle();
		Intent formIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		QuestionForm form = Robolectric.buildActivity(QuestionForm.class, formIntent).setup().get();
		Idle();

		// the screen going off and on while the interview is open is logged (STGApp's receiver)
		// (a device always has a screen timeout setting)
		Settings.System.putInt(mApp.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		int line = SubjectLogManager.GetInstance().GetLastLogLineID();
		mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Idle();
		String lines = SubjectLogManager.GetInstance().GetLogLines(new RefObject<Integer>(line), 10);
		assertTrue(lines, lines.contains("\"Action\":" + SubjectLogManager.eSubjectLogAction.DeviceSleep.getValue() + ",")
				&& lines.contains("\"Action\":" + SubjectLogManager.eSubjectLogAction.DeviceWakeUp.getValue() + ",") && !lines.contains("Failed writing"));

		// the attachment, through AddAttachment's "add file"
		File file = new File(mApp.getFilesDir(), "photo" + inAttachment.length + ".jpg");
		Files.write(file.toPath(), inAttachment);
		assertTrue(shadowOf(form).clickMenuItem(R.id.questionform_menu_item_attachment));
		AddAttachment add = Robolectric.buildActivity(AddAttachment.class, shadowOf(form).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf(add).clickMenuItem(R.id.addattachment_menu_item_addFile));
		Intent browse = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("Files", new String[] { file.getAbsolutePath() }));
		add.finish();
		Idle();

		assertTrue(AppStart.ScreenText(form).contains("About the visit"));
		Tap(form, ">");
		assertTrue(AppStart.ScreenText(form), AppStart.ScreenText(form).contains("Which shop?"));
		Choose(form, inShop);
		Tap(form, ">");
		((EditText) Find(form.findViewById(R.id.questionform_mainpanel), EditText.class)).setText(inComment);
		Tap(form, ">");
		assertTrue(form.isFinishing());
		shadowOf(main).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Idle();
		main.finish();
		Idle();
	}

	private static void Idle() {
		// the navigator drops taps less than 500 ms apart
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static void Tap(Activity inForm, String inText) {
		ArrayList<View> found = new ArrayList<View>();
		inForm.getWindow().getDecorView().findViewsWithText(found, inText, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && view.isShown() && inText.contentEquals(((Button) view).getText())) {
				view.performClick();
				Idle();
				return;
			}
		}
		throw new AssertionError("no button " + inText + " in " + AppStart.ScreenText(inForm));
	}

	/** Picks the answer showing inText: its button, or its item in the page's combo. */
	private static void Choose(Activity inForm, String inText) {
		ArrayList<View> found = new ArrayList<View>();
		inForm.findViewById(R.id.questionform_mainpanel).findViewsWithText(found, inText, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof CompoundButton && view.isShown()) {
				view.performClick();
				Idle();
				return;
			}
		}
		Spinner combo = (Spinner) Find(inForm.findViewById(R.id.questionform_mainpanel), Spinner.class);
		for (int i = 0; i < combo.getCount(); i++) {
			if (inText.equals(String.valueOf(combo.getItemAtPosition(i)))) {
				combo.setSelection(i);
			}
		}
		Idle();
	}

}
