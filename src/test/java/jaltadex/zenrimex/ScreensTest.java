package jaltadex.zenrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.webkit.WebView;

import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.fragments.SurveyHTMLViewerFragment;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.SurveyLoadTest;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.extras.BaseMiscData;
import jaltadex.zenrimex.managers.SurveyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

/**
 * Every screen of the manifest opens from the intent its caller builds, with its layout and its
 * menu; the settings screen saves every setting as the code reads it; log lines carry their
 * arguments; an interview's HTML view is filled from the raw templates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MapSelectScreensTest.ShadowZoomButtonsController.class, AppStart.RealTabHost.class, AppStart.RealTabSpec.class })
public class ScreensTest {
	private static final Guid kSurveyID = new Guid("5e2f3a10-0000-4000-8000-000000000001");

	private Application mApp;
	private final StringBuilder mFailures = new StringBuilder();

	/** The service binding the system makes, and a surveyor logged in from the cache as ZenriMex does. */
	@Before
	public void LogIn() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		AppStart.BindServerService(mApp);
		assertTrue(STGApp.getInstance().Login("demo", "Demo", true, new RefObject<Boolean>(false)));
		STGApp.sAfterLogin = true;
	}

	/** Adds the test survey as a download does and loads it as the survey list does. */
	private void LoadSurvey() throws Exception {
		File file = new File(mApp.getCacheDir(), "download.survey");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(SurveyLoadTest.ReadSurveyFile("logic/small.survey.xml").getBytes("UTF-8"));
		}
		SurveyManager.GetInstance().AddSurvey(kSurveyID, file.getAbsolutePath());
		RefObject<String> error = new RefObject<String>(null);
		UILogic.GetInstance().PrepareToShowSurvey();
		assertTrue(error.argvalue, UILogic.GetInstance().SetCurrentSurvey(kSurveyID, error));
	}

	/**
	 * Opens the screen and its options menu (created and prepared as when it is shown); a failure
	 * is noted with the screen's name and the test goes on to the next screen.
	 */
	private <T extends Activity> T Open(Class<T> inScreen, Intent inIntent, boolean inHasMenu) {
		try {
			T screen = Robolectric.buildActivity(inScreen, inIntent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			if (screen.isFinishing() && inScreen != CmdLine.class) {
				mFailures.append(inScreen.getSimpleName()).append(": closed at once\n");
			}
			Menu menu = new RoboMenu(screen);
			screen.onCreateOptionsMenu(menu);
			screen.onPrepareOptionsMenu(menu);
			if (inHasMenu && menu.size() == 0) {
				mFailures.append(inScreen.getSimpleName()).append(": no menu\n");
			}
			return screen;
		} catch (Throwable t) {
			Throwable cause = t;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			mFailures.append(inScreen.getSimpleName()).append(": ").append(cause).append('\n');
			for (StackTraceElement e : cause.getStackTrace()) {
				if (e.getClassName().startsWith("jaltadex")) {
					mFailures.append("    at ").append(e).append('\n');
				}
			}
			return null;
		}
	}

	private Intent To(Class<? extends Activity> inScreen) {
		return new Intent(mApp, inScreen);
	}

	@Test
	public void screensOpenWithLayoutAndMenu() throws Exception {
		Open(ZenriMex.class, To(ZenriMex.class), true);
		Open(Register.class, To(Register.class), false);
		Open(SurveyListDisplay.class, To(SurveyListDisplay.class), true);
		Intent tasks = To(SurveyListDisplay.class).putExtra("ForceView", true);
		Open(SurveyListDisplay.class, tasks, true);
		Open(TasksFilter.class, To(TasksFilter.class), false);
		Open(TransferSyncs.class, TransferSyncs.GetTransferIntent(Robolectric.buildActivity(Activity.class).setup().get(), new String[0], false), false);
		Open(Preferences.class, To(Preferences.class), true);
		Open(AdminOptions.class, To(AdminOptions.class), false);
		Open(AboutForm.class, To(AboutForm.class), false);
		Open(AudioDiagnostics.class, To(AudioDiagnostics.class), false);
		Open(GPSInfoForm.class, To(GPSInfoForm.class), false);
		Open(LostAttachments.class, To(LostAttachments.class), true);
		for (FileBrowser.eType type : FileBrowser.eType.values()) {
			Open(FileBrowser.class, FileBrowser.GetFileBrowserIntent(mApp, type, null), false);
		}
		Open(NFCReader.class, To(NFCReader.class).putExtra("IsNumeric", true), false);
		Open(MapSelect.class, To(MapSelect.class), false);
		Open(MapSelectV2.class, To(MapSelectV2.class), false);
		Open(MapSelectOSM.class, To(MapSelectOSM.class), false);
		Open(szxing.client.CaptureActivity.class, To(szxing.client.CaptureActivity.class), false);
		Open(CmdLine.class, To(CmdLine.class).setAction("SYNC"), false);
		Open(SupervisorForm.class, To(SupervisorForm.class), true);
		// a device with a back camera, set to the app's own camera screen
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(mApp.getString(R.string.preference_key_cameraLegacy), true).commit();
		Open(VideoCapture.class, VideoCapture.StartVideoCapture(mApp, false, false, new File(mApp.getCacheDir(), "c.mp4"), "17", 0), false);
		Open(jaltadex.zenrimex.LegacyCamera.ImageCaptureLegacy.class, jaltadex.zenrimex.LegacyCamera.ImageCaptureLegacy.GetIntent(new File(mApp.getCacheDir(), "c.jpg"), 0), false);
		Open(VideoViewer.class, To(VideoViewer.class).putExtra("file", new File(mApp.getCacheDir(), "v.mp4").getAbsolutePath()), false);

		LoadSurvey();
		MainForm main = Open(MainForm.class, To(MainForm.class), true);
		Task task = new Task();
		UILogic.CurrentTasks = new ArrayList<Task>();
		UILogic.CurrentTasks.add(task);
		UILogic.CurrentTask = 0;
		Open(MainTaskForm.class, To(MainTaskForm.class), true);
		Activity host = main != null ? main : Robolectric.buildActivity(Activity.class).setup().get();
		SurveyHTMLViewer.ShowSurvey(host, UILogic.GetInstance().GetCurrSurvey().getSurvey());
		Open(SurveyHTMLViewer.class, shadowOf(host).getNextStartedActivity(), false);
		Guid ticket = UILogic.GetInstance().DoStartQuestionForm(host, 0, false, false, null, null, null);
		Open(QuestionForm.class, shadowOf(host).getNextStartedActivity(), true);
		Open(AddAttachment.class, To(AddAttachment.class).putExtra("CSPTicket", ticket), true);
		Open(ImageViewer.class, To(ImageViewer.class).putExtra("CSPTicket", ticket).putExtra("file", new File(mApp.getCacheDir(), "i.png").getAbsolutePath()), false);
		Open(FullScreenSketchForm.class, FullScreenSketchForm.GetSignatureControlWithZoomIntent(mApp, new File(mApp.getCacheDir(), "s.png").getAbsolutePath(), ticket, 100000), false);
		Open(AttachmentViewer.class, AttachmentViewer.GetIntent(mApp, 0, new ArrayList<AttachViewData>(), 0, ticket, null, new RefObject<Integer>(0)), false);

		assertEquals("", mFailures.toString());
	}

	/** A rotation re-creates the results view and its fragment from the saved state. */
	@Test
	public void resultsViewIsRecreatedAfterRotation() throws Exception {
		LoadSurvey();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SurveyHTMLViewer.ShowResult(host, UILogic.GetInstance().GetCurrSurvey().getSurvey(), new SubjectHeader(), false, false, -1);
		SurveyHTMLViewer viewer = Robolectric.buildActivity(SurveyHTMLViewer.class, shadowOf(host).getNextStartedActivity()).setup().recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(viewer.findViewById(R.id.surveyhtmlviewer_wv_html));
	}

	/** After a rotation the survey view still shows the survey. */
	@Test
	public void surveyViewKeepsItsSurveyAfterRotation() throws Exception {
		LoadSurvey();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SurveyHTMLViewer.ShowSurvey(host, UILogic.GetInstance().GetCurrSurvey().getSurvey());
		SurveyHTMLViewer viewer = Robolectric.buildActivity(SurveyHTMLViewer.class, shadowOf(host).getNextStartedActivity()).setup().recreate().get();
		WebView web = (WebView) viewer.findViewById(R.id.surveyhtmlviewer_wv_html);
		String html = LoadedHtml(web);
		assertTrue(html, html.contains("Shop check"));
	}

	/** The page web shows once it has loaded the whole HTML, not the waiting message. */
	private static String LoadedHtml(WebView web) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!shadowOf(web).getLastLoadDataWithBaseURL().data.contains("</html>") || shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Please wait")) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static void Collect(PreferenceGroup inGroup, List<Preference> outAll) {
		for (int i = 0; i < inGroup.getPreferenceCount(); i++) {
			Preference p = inGroup.getPreference(i);
			if (p instanceof PreferenceGroup) {
				Collect((PreferenceGroup) p, outAll);
			} else if (p.getKey() != null) {
				outAll.add(p);
			}
		}
	}

	/**
	 * Changes every setting as a user does on the screen, then runs every getter of GenInfo: a
	 * getter that reads a key under another type resets it to its default, so each saved value
	 * must still be there afterwards; a few read back through their getters.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void preferencesSaveEverySetting() throws Exception {
		Preferences screen = Robolectric.buildActivity(Preferences.class, To(Preferences.class)).setup().get();
		List<Preference> all = new ArrayList<Preference>();
		Collect(screen.getPreferenceScreen(), all);
		assertTrue(all.size() > 60);
		for (Preference p : all) {
			Object value;
			if (p instanceof CheckBoxPreference) {
				value = !((CheckBoxPreference) p).isChecked();
			} else if (p.getKey().equals(mApp.getString(R.string.preference_key_theme))) {
				// a new theme restarts the app (System.exit)
				value = ((ListPreference) p).getValue();
			} else if (p instanceof ListPreference) {
				CharSequence[] values = ((ListPreference) p).getEntryValues();
				value = values[values.length - 1].toString();
			} else {
				int type = ((EditTextPreference) p).getEditText().getInputType() & InputType.TYPE_MASK_CLASS;
				value = type == InputType.TYPE_CLASS_NUMBER ? "7" : "host7";
			}
			Preference.OnPreferenceChangeListener listener = p.getOnPreferenceChangeListener();
			assertTrue(p.getKey(), listener == null || listener.onPreferenceChange(p, value));
			if (p instanceof CheckBoxPreference) {
				((CheckBoxPreference) p).setChecked((Boolean) value);
			} else if (p instanceof ListPreference) {
				((ListPreference) p).setValue((String) value);
			} else {
				((EditTextPreference) p).setText((String) value);
			}
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
		Map<String, Object> saved = new HashMap<String, Object>(prefs.getAll());
		for (Preference p : all) {
			assertNotNull(p.getKey(), saved.get(p.getKey()));
		}

		GenInfo info = GenInfo.GetInstance();
		for (Method m : GenInfo.class.getMethods()) {
			if (m.getDeclaringClass() != Object.class && m.getParameterTypes().length == 0 && m.getReturnType() != void.class
					&& m.getName().matches("(?i)(get|is|doget).*")) {
				try {
					m.invoke(Modifier.isStatic(m.getModifiers()) ? null : info);
				} catch (InvocationTargetException e) {
					mFailures.append(m.getName()).append(": ").append(e.getCause()).append('\n');
				}
			}
		}
		for (Preference p : all) {
			if (!saved.get(p.getKey()).equals(prefs.getAll().get(p.getKey()))) {
				mFailures.append(p.getKey()).append(" read as another type: ").append(saved.get(p.getKey())).append(" became ").append(prefs.getAll().get(p.getKey())).append('\n');
			}
		}
		assertEquals("", mFailures.toString());
		assertEquals("host7", info.GetServerAddress());
		assertEquals(7, info.DoGetSentResultsPackSize());
		assertEquals(Integer.parseInt((String) saved.get(mApp.getString(R.string.preference_key_sync))) * 60 * 1000, info.GetSyncInterval());
	}

	/** Logger and ServerLogManager put the arguments into the ERROR_* formats. */
	@Test
	public void logLinesCarryTheirArguments() throws Exception {
		ShadowLog.clear();
		Logger.LogError(R.string.ERROR_SALS004E, "disk full");
		Logger.LogMessage(R.string.ERROR_STG003I, "demo", "id-1", true);
		String log = LogText();
		assertTrue(log, log.contains("[SALS004E] DE_SubjectActionLog failed: disk full"));
		assertTrue(log, log.contains("demo") && log.contains("id-1") && log.contains("true"));

		ServerLogManager.GetInstance().AddServerLog(R.string.ERROR_SALS005E, "bad order");
		Guid surveyor = UILogic.GetInstance().GetSurveyor().getID();
		long end = System.currentTimeMillis() + 10000;
		while (Database.GetInstance().GetMiscDataCount(null, surveyor) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		List<BaseMiscData> queued = Database.GetInstance().GetMiscDataAndMark(new ArrayList<Integer>(Database.GetInstance().GetMiscDataRange(null, surveyor)), surveyor);
		assertEquals(1, queued.size());
		assertTrue(queued.get(0).DataXML, queued.get(0).DataXML.contains("[SALS005E] DE_SubjectActionLog.compare failed: bad order"));
	}

	private static String LogText() {
		StringBuilder b = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			b.append(item.msg).append('\n');
		}
		return b.toString();
	}

	/**
	 * The full view of the interview the QuestionForm runs: the raw templates' slots hold the
	 * survey's name, the interview's number and the surveyor.
	 */
	@Test
	public void interviewHtmlViewIsFilledFromTheTemplates() throws Exception {
		LoadSurvey();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Guid ticket = UILogic.GetInstance().DoStartQuestionForm(host, 0, false, false, null, null, null);
		Robolectric.buildActivity(QuestionForm.class, shadowOf(host).getNextStartedActivity()).setup();
		AndroidSurvey survey = UILogic.GetInstance().GetCSPParams(ticket).getSurvey();
		Subject subject = survey.getCurrentSubject();
		SurveyHTMLViewer.ShowResult(host, survey.getSurvey(), SubjectHeader.FromSubject(subject), true, false, -1);
		SurveyHTMLViewerFragment.sSubject = subject;
		SurveyHTMLViewer viewer = Robolectric.buildActivity(SurveyHTMLViewer.class, shadowOf(host).getNextStartedActivity()).setup().get();
		WebView web = (WebView) viewer.findViewById(R.id.surveyhtmlviewer_wv_html);
		String html = LoadedHtml(web);
		assertTrue(html, html.contains("<title>Observation " + subject.getIDForClientText() + " - Survey Shop check</title>"));
		assertTrue(html, html.contains("<tr><td>Surveyor</td><td>demo</td></tr>"));
		assertTrue(html, !html.matches("(?s).*\\{\\d+\\}.*"));
	}
}
