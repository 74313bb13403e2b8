package jaltadex.zenrimex;

import static jaltadex.zenrimex.AppStart.Find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import jaltadex.zenrimex.android.DAL.SubjectSync;
import jaltadex.zenrimex.android.controls.eTasksFilter;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.managers.OfflineSyncManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The surveyor's and supervisor's jobs from the login against the survey server replacement: the
 * intent API (CmdLine), the interviews of a survey in MainForm, the tasks the server assigned, and
 * the supervisor's import, approval and transfer of an offline sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStart.RealTabHost.class, AppStart.RealTabSpec.class })
public class SurveyorJobsTest {
	@Rule
	public AppStart.Started mStart = new AppStart.Started();
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppStart.AddSurvey(mStart.Server());
	}

	/** Another app calls CmdLine with an action and the demo user; returns the finished CmdLine. */
	private CmdLine Call(String inAction, String... inExtras) {
		Intent intent = new Intent(mApp, CmdLine.class).setAction(inAction).putExtra("STGUser_Name", "demo")
				.putExtra("STGUser_Pass", "demo123").putExtra("STGUser_Org", "Demo");
		for (int i = 0; i < inExtras.length; i += 2) {
			intent.putExtra(inExtras[i], inExtras[i + 1]);
		}
		CmdLine cmd = Robolectric.buildActivity(CmdLine.class, intent).setup().get();
		AppStart.IdleUntil(() -> cmd.isFinishing() || shadowOf(cmd).peekNextStartedActivity() != null, 20000);
		return cmd;
	}

	@Test
	public void cmdLineSyncsAndStartsASurveyForAnotherApp() throws Exception {
		CmdLine sync = Call("SYNC");
		assertTrue(sync.isFinishing());
		Intent result = shadowOf(sync).getResultIntent();
		assertEquals(result.getStringExtra("STG_ERROR"), Activity.RESULT_OK, shadowOf(sync).getResultCode());
		assertTrue(result.getBooleanExtra("STG_SUCCESS", false));
		assertFalse(result.getBooleanExtra("STG_RESULTSFAILED_SY", true));
		assertFalse(result.getBooleanExtra("STG_SURVEYSFAILED_SY", true));

		CmdLine unknown = Call("STARTSURVEY", "STGSSP_SurveyName", "No such survey");
		assertTrue(unknown.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(unknown).getResultCode());
		assertFalse(shadowOf(unknown).getResultIntent().getBooleanExtra("STG_SUCCESS", true));
		assertEquals("Could not find survey", shadowOf(unknown).getResultIntent().getStringExtra("STG_ERROR"));

		// a known survey: the interview runs and its submission goes back to the caller
		AppStart.LoadClassesOfSurvey(AppStart.SURVEY_ID);
		CmdLine start = Call("STARTSURVEY", "STGSSP_SurveyID", AppStart.SURVEY_ID.toString());
		Intent question = shadowOf(start).getNextStartedActivity();
		assertNotNull(AppStart.ScreenText(start), question);
		assertEquals(QuestionForm.class.getName(), question.getComponent().getClassName());
		QuestionForm form = Robolectric.buildActivity(QuestionForm.class, question).setup().get();
		AppStart.IdleUntil(() -> false, 600);
		Tap(form, ">");
		Choose(form, "North");
		Tap(form, ">");
		((EditText) Find(form.findViewById(R.id.questionform_mainpanel), EditText.class)).setText("clean");
		Tap(form, ">");
		assertTrue(AppStart.ScreenText(form), form.isFinishing());
		shadowOf(start).receiveResult(question, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		AppStart.IdleUntil(start::isFinishing, 5000);
		result = shadowOf(start).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
		assertTrue(result.getBooleanExtra("STG_SUBJECTSUBMIT_SS", false));
		assertNotNull(result.getStringExtra("STG_DEVICEINDEX_SS"));
	}

	/** The caller of SYNC learns that an interview waiting for the upload did not reach the server. */
	@Test
	public void cmdLineSyncReportsAFailedUploadToAnotherApp() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(mApp.getString(R.string.preference_key_stg_autoSync), false).commit();
		assertNotNull(AppStart.LoginToSurveyList("Demo", "demo", "demo123"));
		AppStart.LoadClassesOfSurvey(AppStart.SURVEY_ID);
		InterviewFromCmdLine("North", "waiting");

		mStart.Server().stop();
		CmdLine sync = Call("SYNC");
		assertTrue(sync.isFinishing());
		Intent result = shadowOf(sync).getResultIntent();
		assertTrue(result.getBooleanExtra("STG_RESULTSFAILED_SY", false));
		assertFalse("the caller is told the sync succeeded", result.getBooleanExtra("STG_SUCCESS", true));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sync).getResultCode());
	}

	@Test
	public void mainFormShowsContinuesAndDeletesASavedInterview() throws Exception {
		AllowSave();
		SurveyListDisplay list = AppStart.LoginToSurveyList("Demo", "demo", "demo123");
		assertNotNull(list);
		assertTrue(AppStart.ScreenText(list), AppStart.IdleUntil(() -> AppStart.ScreenText(list).contains("Shop visit"), 10000));
		AppStart.LoadClassesOfSurvey(AppStart.SURVEY_ID);
		ListView surveys = (ListView) list.findViewById(R.id.surveylistdisplay_control_layout_surveys_list);
		surveys.performItemClick(surveys.getChildAt(0), 0, 0);
		assertTrue(AppStart.IdleUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 20000));
		MainForm main = Robolectric.buildActivity(MainForm.class, shadowOf(list).getNextStartedActivity()).setup().get();
		AppStart.IdleUntil(() -> false, 300);

		// a new interview answered up to the comments and saved from the back button's question
		main.findViewById(R.id.mainform_btn_startsurvey).performClick();
		SaveInterviewInPart(main);

		// listed under the conducted interviews and shown as HTML with its answer
		TabHost tabs = (TabHost) main.findViewById(R.id.mainform_tabhost);
		tabs.setCurrentTab(1);
		AppStart.IdleUntil(() -> Interview(main) != null, 5000);
		assertNotNull(AppStart.ScreenText(main), Interview(main));
		assertTrue(main.onContextItemSelected(ContextItem(main, R.id.mainform_tab_conducted_contextmenu_view)));
		Intent html = shadowOf(main).getNextStartedActivity();
		assertEquals(SurveyHTMLViewer.class.getName(), html.getComponent().getClassName());
		SurveyHTMLViewer viewer = Robolectric.buildActivity(SurveyHTMLViewer.class, html).setup().get();
		WebView web = (WebView) viewer.findViewById(R.id.surveyhtmlviewer_wv_html);
		assertTrue(AppStart.IdleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
				&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("North"), 10000));

		// continued on its page, and saved again
		assertTrue(main.onContextItemSelected(ContextItem(main, R.id.mainform_tab_conducted_contextmenu_continue)));
		assertTrue(AppStart.IdleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 20000));
		Intent started = shadowOf(main).getNextStartedActivity();
		QuestionForm continued = Robolectric.buildActivity(QuestionForm.class, started).setup().get();
		assertTrue(AppStart.ScreenText(continued), AppStart.IdleUntil(() -> AppStart.ScreenText(continued).contains("Comments"), 10000));
		continued.onBackPressed();
		ClickInDialog(continued, continued.getString(R.string.questionform_note_save));
		assertTrue(AppStart.IdleUntil(continued::isFinishing, 5000));
		Return(main, started, continued);
		AppStart.IdleUntil(() -> Interview(main) != null, 5000);
		assertNotNull(AppStart.ScreenText(main), Interview(main));

		// deleted
		assertTrue(main.onContextItemSelected(ContextItem(main, R.id.mainform_tab_conducted_contextmenu_clear)));
		ClickInDialog(main, main.getString(R.string.yes));
		assertTrue(AppStart.ScreenText(main), AppStart.IdleUntil(() -> Interview(main) == null, 5000));
	}

	/** Hands the finished interview screen's result back to the screen that started it. */
	/** An interview started by CmdLine STARTSURVEY, answered (area inArea, remark inRemark) and submitted. */
	private void InterviewFromCmdLine(String inArea, String inRemark) {
		CmdLine start = Call("STARTSURVEY", "STGSSP_SurveyID", AppStart.SURVEY_ID.toString());
		Intent question = shadowOf(start).getNextStartedActivity();
		QuestionForm form = Robolectric.buildActivity(QuestionForm.class, question).setup().get();
		AppStart.IdleUntil(() -> false, 600);
		Tap(form, ">");
		Choose(form, inArea);
		Tap(form, ">");
		((EditText) Find(form.findViewById(R.id.questionform_mainpanel), EditText.class)).setText(inRemark);
		Tap(form, ">");
		shadowOf(start).receiveResult(question, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertTrue(AppStart.IdleUntil(start::isFinishing, 5000));
	}

	/** The interview that inCaller started, answered up to the comments and saved from the back button's question. */
	private static void SaveInterviewInPart(Activity inCaller) {
		assertTrue(AppStart.ScreenText(inCaller), AppStart.IdleUntil(() -> shadowOf(inCaller).peekNextStartedActivity() != null, 20000));
		Intent started = shadowOf(inCaller).getNextStartedActivity();
		QuestionForm form = Robolectric.buildActivity(QuestionForm.class, started).setup().get();
		AppStart.IdleUntil(() -> false, 600);
		Tap(form, ">");
		Choose(form, "North");
		Tap(form, ">");
		form.onBackPressed();
		ClickInDialog(form, form.getString(R.string.questionform_note_save));
		assertTrue(AppStart.IdleUntil(form::isFinishing, 5000));
		Return(inCaller, started, form);
	}

	private static void Return(Activity inCaller, Intent inStarted, Activity inFinished) {
		shadowOf(inCaller).receiveResult(inStarted, shadowOf(inFinished).getResultCode(), shadowOf(inFinished).getResultIntent());
		AppStart.IdleUntil(() -> false, 500);
	}

	/** The row of the (only) conducted interview in MainForm, or null. */
	private static View Interview(MainForm inMain) {
		ListView conducted = (ListView) inMain.findViewById(R.id.mainform_tab_conducted_listview);
		for (int i = 0; i < conducted.getChildCount(); i++) {
			if (conducted.getChildAt(i).getTag() instanceof SubjectHeader) {
				return conducted.getChildAt(i);
			}
		}
		return null;
	}

	/** The conducted interview's context menu item inID, as a long press on its row offers it. */
	private static MenuItem ContextItem(MainForm inMain, int inID) {
		View row = Interview(inMain);
		ListView conducted = (ListView) inMain.findViewById(R.id.mainform_tab_conducted_listview);
		int position = conducted.getPositionForView(row);
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, conducted.getItemIdAtPosition(position));
		return new RoboMenuItem(inID) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/** The texts of the dialogs showing, newest first. */
	private static String Dialogs() {
		StringBuilder b = new StringBuilder();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				Collect(dialogs.get(i).getWindow().getDecorView(), b);
			}
		}
		return b.toString();
	}

	private static void Collect(View inView, StringBuilder ioText) {
		if (inView instanceof TextView && inView.isShown()) {
			ioText.append(((TextView) inView).getText()).append('\n');
		} else if (inView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) inView).getChildCount(); i++) {
				Collect(((ViewGroup) inView).getChildAt(i), ioText);
			}
		}
	}

	/** Presses the button showing inText in the newest showing dialog that has one. */
	private static void ClickInDialog(Activity inOwner, String inText) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (!dialogs.get(i).isShowing()) {
				continue;
			}
			ArrayList<View> found = new ArrayList<View>();
			dialogs.get(i).getWindow().getDecorView().findViewsWithText(found, inText, View.FIND_VIEWS_WITH_TEXT);
			for (View view : found) {
				if (view instanceof TextView && view.isShown() && inText.contentEquals(((TextView) view).getText())) {
					view.performClick();
					AppStart.IdleUntil(() -> false, 300);
					return;
				}
			}
		}
		throw new AssertionError("no button " + inText + " in\n" + AppStart.ScreenText(inOwner) + Dialogs());
	}

	/**
	 * A surveyor's completed interviews exported offline to two .std files, imported together by a
	 * supervisor in SupervisorForm (each reported under its own name) and one approved there; the
	 * supervisor's transfer screen opens.
	 */
	@Test
	public void supervisorImportsAnOfflineSyncAndApprovesIt() throws Exception {
		AddSupervisor();
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(mApp.getString(R.string.preference_key_stg_autoSync), false).commit();
		SurveyListDisplay list = AppStart.LoginToSurveyList("Demo", "demo", "demo123");
		assertNotNull(list);
		AppStart.LoadClassesOfSurvey(AppStart.SURVEY_ID);
		// two interviews, each saved offline to its own file
		List<File> std = new ArrayList<File>();
		for (int round = 0; round < 2; round++) {
			InterviewFromCmdLine("South", "closed");

			// exported offline into the folder the file browser returns
			assertTrue(shadowOf(list).clickMenuItem(R.id.surveylistdisplay_menu_item_sync_results_offline));
			Intent browse = shadowOf(list).getNextStartedActivity();
			FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, browse).setup().get();
			browser.findViewById(R.id.filebrowser_ok).performClick();
			shadowOf(list).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
			File folder = new File(shadowOf(browser).getResultIntent().getData().getPath());
			assertTrue(AppStart.ScreenText(list), AppStart.IdleUntil(() -> SyncFile(folder, std) != null, 20000));
			std.add(SyncFile(folder, std));
			AppStart.IdleUntil(() -> false, 1000);
			// the supervisor's device has never seen this sync (here both run on one device)
			RefObject<SubjectSync> sync = new RefObject<SubjectSync>(null);
			assertTrue(OfflineSyncManager.GetInstance().GetFileSubjectSync(std.get(round), sync));
			OfflineSyncManager.GetInstance().RemoveSync(sync.argvalue.SyncKey);
		}
		STGApp.getInstance().Logout();

		// the supervisor imports it
		// a new user on this device: the app asks to log in online
		ZenriMex login = Robolectric.buildActivity(ZenriMex.class).setup().get();
		AppStart.Login(login, "Demo", "boss", "boss123");
		String online = login.getString(R.string.zenrimex_msg_userCredentialsNotFound);
		assertTrue(AppStart.ScreenText(login), AppStart.IdleUntil(() -> AppStart.ScreenText(login).contains(online), 10000));
		ClickInDialog(login, login.getString(R.string.yes));
		assertTrue(AppStart.ScreenText(login), AppStart.IdleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000));
		SurveyListDisplay supervisorList = Robolectric.buildActivity(SurveyListDisplay.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf(supervisorList).clickMenuItem(R.id.surveylistdisplay_menu_item_supervisor_sync));
		SupervisorForm supervisor = Robolectric.buildActivity(SupervisorForm.class, shadowOf(supervisorList).getNextStartedActivity()).setup().get();
		assertFalse(AppStart.ScreenText(supervisor), supervisor.isFinishing());
		assertTrue(shadowOf(supervisor).clickMenuItem(R.id.supervisor_form_menu_import));
		Intent pick = shadowOf(supervisor).getNextStartedActivity();
		assertEquals(FileBrowser.class.getName(), pick.getComponent().getClassName());
		shadowOf(supervisor).receiveResult(pick, Activity.RESULT_OK, new Intent(Intent.ACTION_PICK).putExtra("Files", new String[] { std.get(0).getAbsolutePath(), std.get(1).getAbsolutePath() }));
		// each file in turn, the last picked first, is reported imported under its own name
		String ask = supervisor.getString(R.string.offline_sync_manager_dialog_import_offline_title);
		for (int i = std.size() - 1; i >= 0; i--) {
			String imported = supervisor.getString(R.string.supervisor_form_dialog_import_success_message, std.get(i).getName());
			assertTrue(Dialogs(), AppStart.IdleUntil(() -> Dialogs().contains(ask), 20000));
			ClickInDialog(supervisor, supervisor.getString(R.string.ok));
			assertTrue(Dialogs(), AppStart.IdleUntil(() -> Dialogs().contains(imported), 20000));
			ClickInDialog(supervisor, supervisor.getString(R.string.ok));
		}
		ListView rows = (ListView) supervisor.findViewById(R.id.supervisor_form_list_view);
		assertTrue(AppStart.ScreenText(supervisor), AppStart.IdleUntil(() -> rows.getChildCount() > 0 && rows.getChildAt(0).getTag() != null, 5000));

		// opened for approval and approved
		AppStart.LoadClassesOfSurvey(AppStart.SURVEY_ID);
		int row = 0;
		while (!rows.getChildAt(row).findViewById(R.id.supervisor_form_row_details).isShown()) {
			row++;
		}
		rows.performItemClick(rows.getChildAt(row), row, 0);
		assertTrue(AppStart.ScreenText(supervisor), AppStart.IdleUntil(() -> shadowOf(supervisor).peekNextStartedActivity() != null, 20000));
		Intent approve = shadowOf(supervisor).getNextStartedActivity();
		assertEquals(SurveyHTMLViewer.class.getName(), approve.getComponent().getClassName());
		SurveyHTMLViewer viewer = Robolectric.buildActivity(SurveyHTMLViewer.class, approve).setup().get();
		WebView web = (WebView) viewer.findViewById(R.id.surveyhtmlviewer_wv_html);
		assertTrue(AppStart.IdleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
				&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("closed"), 10000));
		viewer.findViewById(R.id.surveyhtmlviewer_approve).performClick();
		AppStart.IdleUntil(() -> false, 300);
		ClickInDialog(viewer, viewer.getString(R.string.ok));
		assertTrue(AppStart.ScreenText(viewer), AppStart.IdleUntil(viewer::isFinishing, 5000));
		shadowOf(supervisor).receiveResult(approve, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		String approved = supervisor.getString(R.string.supervisor_state_Approved);
		assertTrue(AppStart.ScreenText(supervisor), AppStart.IdleUntil(() -> AppStart.ScreenText(supervisor).contains(approved), 5000));

		// the transfer of sync files
		assertTrue(shadowOf(supervisor).clickMenuItem(R.id.supervisor_form_menu_transfer));
		Intent transfer = shadowOf(supervisor).getNextStartedActivity();
		assertEquals(TransferSyncs.class.getName(), transfer.getComponent().getClassName());
		TransferSyncs transferSyncs = Robolectric.buildActivity(TransferSyncs.class, transfer).setup().get();
		AppStart.IdleUntil(() -> false, 300);
		assertTrue(AppStart.ScreenText(transferSyncs), ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	/** An offline sync file written in inFolder and not in inKnown, or null. */
	private static File SyncFile(File inFolder, List<File> inKnown) {
		File[] files = inFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".std") && !inKnown.contains(new File(dir, name)));
		return files != null && files.length > 0 ? files[0] : null;
	}

	/** Restarts the server with a supervisor "boss" (password boss123) next to the surveyor. */
	private void AddSupervisor() throws Exception {
		Path users = mStart.Server().dataDir().resolve("users.xml");
		Files.write(users, new String(Files.readAllBytes(users), "UTF-8").replace("</ServerUsers>",
				"<User ID=\"1c2d3e4f-5a6b-4c7d-8e9f-0a1b2c3d4e5f\" Org=\"Demo\" Name=\"boss\" Password=\"boss123\" Passcode=\"\" Type=\"2\" FirstName=\"Boss\" LastName=\"Supervisor\" ExtRefID=\"\"/></ServerUsers>").getBytes("UTF-8"));
		mStart.Restart();
	}

	/** Changes the test survey on the server: inFind replaced by inReplace. */
	private void ChangeSurvey(String inFind, String inReplace) throws Exception {
		Path file = mStart.Server().dataDir().resolve("surveys").resolve("start.xml");
		Files.write(file, new String(Files.readAllBytes(file), "UTF-8").replace(inFind, inReplace).getBytes("UTF-8"));
	}

	/** The survey's Flags column (29) set to 0: the surveyor may save an interview and go on later. */
	private void AllowSave() throws Exception {
		ChangeSurvey("<Version>1</Version></Survey>", "<Version>1</Version><NextChapterID/><DefaultChapterDesc/><Flags>0</Flags></Survey>");
	}

	/** A task batch of two tasks for every user. */
	private void AddTasks() throws Exception {
		ChangeSurvey("</Root>", "<Server><TaskBatchs><TaskBatch><BatchID>7</BatchID><Version>1</Version><Name>Week 1</Name><Tasks>"
				+ "<Task><TaskID>70</TaskID><Name>North shop</Name><LocationText>North</LocationText><UserID></UserID></Task>"
				+ "<Task><TaskID>71</TaskID><Name>South shop</Name><LocationText>South</LocationText><UserID></UserID></Task>"
				+ "</Tasks></TaskBatch></TaskBatchs></Server></Root>");
	}

	@Test
	public void tasksFromTheServerAreListedFilteredAndStarted() throws Exception {
		AddTasks();
		SurveyListDisplay list = AppStart.LoginToSurveyList("Demo", "demo", "demo123");
		assertNotNull(list);
		assertTrue(shadowOf(list).clickMenuItem(R.id.surveylistdisplay_menu_item_switch));
		assertTrue(AppStart.ScreenText(list), AppStart.IdleUntil(() -> AppStart.ScreenText(list).contains("South shop"), 10000));
		assertTrue(AppStart.ScreenText(list), AppStart.ScreenText(list).contains("North shop"));

		// hiding the future tasks (none of these) and showing them again keeps both listed
		CompoundButton hideFuture = (CompoundButton) list.findViewById(R.id.surveylistdisplay_hide_future_tasks);
		for (int i = 0; i < 2; i++) {
			hideFuture.toggle();
			assertTrue(AppStart.ScreenText(list), AppStart.IdleUntil(() -> AppStart.ScreenText(list).contains("South shop") && AppStart.ScreenText(list).contains("North shop"), 5000));
		}

		// filter by task name
		list.findViewById(R.id.surveylistdisplay_filter).performClick();
		Intent filterIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(TasksFilter.class.getName(), filterIntent.getComponent().getClassName());
		TasksFilter filter = Robolectric.buildActivity(TasksFilter.class, filterIntent).setup().get();
		ChooseFilter(filter, eTasksFilter.TaskName.getName(), "North shop");
		AppStart.IdleUntil(() -> false, 200);
		filter.onBackPressed();
		// back on the list: it is resumed again
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
		assertTrue(AppStart.ScreenText(list), AppStart.IdleUntil(() -> !AppStart.ScreenText(list).contains("South shop"), 10000));
		assertTrue(AppStart.ScreenText(list), AppStart.ScreenText(list).contains("North shop"));

		// the task opens and starts its interview
		AppStart.LoadClassesOfSurvey(AppStart.SURVEY_ID);
		ListView tasks = (ListView) list.findViewById(R.id.surveylistdisplay_control_layout_tasks_list);
		tasks.performItemClick(tasks.getChildAt(0), 0, 0);
		Intent taskIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(MainTaskForm.class.getName(), taskIntent.getComponent().getClassName());
		MainTaskForm task = Robolectric.buildActivity(MainTaskForm.class, taskIntent).setup().get();
		assertTrue(AppStart.ScreenText(task), AppStart.ScreenText(task).contains("70"));
		task.findViewById(R.id.maintaskform_btn_start).performClick();
		assertTrue(AppStart.ScreenText(task), AppStart.IdleUntil(() -> shadowOf(task).peekNextStartedActivity() != null, 20000));
		Intent question = shadowOf(task).getNextStartedActivity();
		assertEquals(QuestionForm.class.getName(), question.getComponent().getClassName());
		QuestionForm form = Robolectric.buildActivity(QuestionForm.class, question).setup().get();
		assertTrue(AppStart.ScreenText(form), AppStart.IdleUntil(() -> AppStart.ScreenText(form).contains("About the visit"), 10000));

		// the finished interview completes the task: it goes up with the interview and leaves the list
		Tap(form, ">");
		Choose(form, "North");
		Tap(form, ">");
		((EditText) Find(form.findViewById(R.id.questionform_mainpanel), EditText.class)).setText("done");
		Tap(form, ">");
		assertTrue(AppStart.ScreenText(form), form.isFinishing());
		shadowOf(task).receiveResult(question, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// (the filter is cleared, and the list reloaded, until it shows the tasks left after the upload)
		View clear = list.findViewById(R.id.surveylistdisplay_clear_filter);
		assertTrue(AppStart.IdleUntil(() -> (!AppStart.ScreenText(list).contains("North shop") && AppStart.ScreenText(list).contains("South shop"))
				|| !clear.performClick(), 30000));
		String interview = mStart.Server().results().interview(1);
		String tasksSent = interview.substring(interview.indexOf("<Tasks>"), interview.indexOf("</Tasks>"));
		assertTrue(interview, interview.contains("LocalSubjectID=\"1\"") && tasksSent.contains("<TaskID>70</TaskID>")
				&& tasksSent.contains("<Status>4</Status>") && tasksSent.contains("<SubjectID>1</SubjectID>"));
	}

	/**
	 * A task whose interview was saved part way is set as completed from its form: the form
	 * returns RESULT_OK, so the task list turns its sync timer on for the change.
	 */
	@Test
	public void taskWithASavedInterviewSetAsCompletedReturnsItsChange() throws Exception {
		AllowSave();
		AddTasks();
		SurveyListDisplay list = AppStart.LoginToSurveyList("Demo", "demo", "demo123");
		assertNotNull(list);
		assertTrue(shadowOf(list).clickMenuItem(R.id.surveylistdisplay_menu_item_switch));
		assertTrue(AppStart.ScreenText(list), AppStart.IdleUntil(() -> AppStart.ScreenText(list).contains("South shop"), 10000));
		AppStart.LoadClassesOfSurvey(AppStart.SURVEY_ID);

		// the task's interview answered in part and saved
		ListView tasks = (ListView) list.findViewById(R.id.surveylistdisplay_control_layout_tasks_list);
		tasks.performItemClick(tasks.getChildAt(0), 0, 0);
		Intent taskIntent = shadowOf(list).getNextStartedActivity();
		MainTaskForm task = Robolectric.buildActivity(MainTaskForm.class, taskIntent).setup().get();
		task.findViewById(R.id.maintaskform_btn_start).performClick();
		SaveInterviewInPart(task);
		assertTrue(task.isFinishing());
		shadowOf(list).receiveResult(taskIntent, shadowOf(task).getResultCode(), null);

		// opened again, set as completed from its menu and confirmed: the list is told of the change
		tasks.performItemClick(tasks.getChildAt(0), 0, 0);
		Intent again = shadowOf(list).getNextStartedActivity();
		MainTaskForm reopened = Robolectric.buildActivity(MainTaskForm.class, again).setup().get();
		assertTrue(shadowOf(reopened).clickMenuItem(R.id.maintaskform_menu_item_set_as_completed));
		ClickInDialog(reopened, reopened.getString(R.string.yes));
		assertTrue(AppStart.ScreenText(reopened), reopened.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reopened).getResultCode());
	}

	@Test
	public void tasksFilterShowsTheChosenStatusAgain() throws Exception {
		SurveyListDisplay list = AppStart.LoginToSurveyList("Demo", "demo", "demo123");
		assertNotNull(list);
		assertTrue(shadowOf(list).clickMenuItem(R.id.surveylistdisplay_menu_item_switch));
		list.findViewById(R.id.surveylistdisplay_filter).performClick();
		TasksFilter filter = Robolectric.buildActivity(TasksFilter.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ChooseFilter(filter, eTasksFilter.Status.getName(), "Completed");
		AppStart.IdleUntil(() -> false, 200);
		filter.onBackPressed();

		// opened again: the status chosen
		list.findViewById(R.id.surveylistdisplay_filter).performClick();
		TasksFilter again = Robolectric.buildActivity(TasksFilter.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("Completed", FilterSpinner(again, eTasksFilter.Status.getName()).getSelectedItem().toString());
	}

	/** Selects inItem in the spinner of the filter row labelled inLabel. */
	private static void ChooseFilter(TasksFilter inFilter, String inLabel, String inItem) {
		Spinner spinner = FilterSpinner(inFilter, inLabel);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (inItem.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i);
			}
		}
	}

	/** The spinner of the filter row labelled inLabel. */
	private static Spinner FilterSpinner(TasksFilter inFilter, String inLabel) {
		TableLayout table = (TableLayout) inFilter.findViewById(R.id.tasksFilter_control_table);
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			if (inLabel.contentEquals(((TextView) row.getChildAt(0)).getText())) {
				return (Spinner) row.getChildAt(1);
			}
		}
		throw new AssertionError("no filter " + inLabel);
	}

	// ------------------------------------------------------------------
	// The interview screen

	/** Taps the navigator button showing inText. */
	private static void Tap(Activity inForm, String inText) {
		ArrayList<View> found = new ArrayList<View>();
		inForm.getWindow().getDecorView().findViewsWithText(found, inText, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && view.isShown() && inText.contentEquals(((Button) view).getText())) {
				view.performClick();
				AppStart.IdleUntil(() -> false, 600);
				return;
			}
		}
		throw new AssertionError("no button " + inText + " in\n" + AppStart.ScreenText(inForm));
	}

	/** Taps the answer showing inText. */
	private static void Choose(Activity inForm, String inText) {
		ArrayList<View> found = new ArrayList<View>();
		inForm.findViewById(R.id.questionform_mainpanel).findViewsWithText(found, inText, View.FIND_VIEWS_WITH_TEXT);
		assertFalse(AppStart.ScreenText(inForm), found.isEmpty());
		found.get(0).performClick();
		AppStart.IdleUntil(() -> false, 100);
	}

}
