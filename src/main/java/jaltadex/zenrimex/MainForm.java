/*
 * Runs the main screen for one survey: a run button, interview counters and four tabs (assigned
 * subjects, conducted interviews, quotas, history), each a ListView paired with an empty-state
 * label. Each resume rebuilds the lists through UpdateView, which recounts interviews from the
 * current AndroidSurvey and fans out to the tab builders, two of which work through AsyncTasks
 * that post their results back on the UI thread. New and reopened interviews pass quota and
 * concurrency checks, open a question form under a request code, and are folded back into the
 * counters in onActivityResult. Sync broadcasts and live-quota reloads trigger further refreshes,
 * and the static UILogic.Mainform_Current_Tab carries the chosen tab across rebuilds.
 */
package jaltadex.zenrimex;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.ConductSurveyParameters;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.controls.QuestionControl;
import jaltadex.zenrimex.android.controls.SyncBar;
import jaltadex.zenrimex.android.renderers.UIHelper;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Assigning;
import jaltadex.zenrimex.logic.InstanceBucket;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectCustomColumns;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.logic.server_client_enums.eSpeicalSubjStoreID;
import jaltadex.zenrimex.managers.AssigningMgr;
import jaltadex.zenrimex.managers.BucketManager;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.ServerServiceManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager.ActionLogHistory;
import jaltadex.zenrimex.managers.UploadManager;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.services.ServerService;
import jaltadex.zenrimex.services.helpers.SyncStateChangedArgs;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

/** Activity that shows the Main Form
 */
public class MainForm extends JaltadexActivity {

	/**
	 * Request codes passed when starting child activities; onActivityResult branches on them to
	 * tell a finished interview form from a finished child survey form.
	 */
	private static final int ACTIVITY_CONDUCT_SURVEY = 0;
	private static final int ACTIVITY_RUN_CHILD = 1;

	/**
	 * Ids for the managed dialogs built in onCreateDialog; showDialog creates each dialog once per
	 * id and reuses it on later calls.
	 */
	private static final int DIALOG_LOCKEDSUBJECT = 0;
	private static final int DIALOG_RESULTS_UPLOADED = 1; // uploaded
	private static final int DIALOG_RESULT_REMOVED = 2;
	private static final int DIALOG_NOQUESTIONS = 3;
	private static final int DIALOG_SURVEY_EXCEPTION = 4; // error
	private static final int DIALOG_USECONTEXTSTART = 5;
	private static final int DIALOG_ALREADYCONDUCTED = 6;
    private static final int DIALOG_SUBJECT_LOAD_ERROR = 7;
    private static final int DIALOG_LOAD_CHILD = 8;
    private static final int DIALOG_LOAD_CHILD_FAILED = 9;
    private static final int DIALOG_QUOTA_FULL = 10;
    private static final int DIALOG_CONCURRENT_LIMIT = 11;


	/**
	 * Bundle key under which onSaveInstanceState stores the selected tab index, read back by
	 * InitUI.
	 */
	private static final String KEY_CURR_TAB = "currTab";

	/**
	 * Set to this activity in onCreated and used by UpdateLabels to read string resources.
	 */
	private Context mContext = null;

	/**
	 * Survey whose interviews the screen shows, taken from UILogic in onCreated; it is nulled on
	 * back press, so UpdateView and the async tasks check it before use.
	 */
	protected AndroidSurvey mAndroidSurvey;
	/**
	 * Ticket returned when a child survey form is started in DoEnterSurveyFinal, handed back to
	 * UILogic when that form returns under ACTIVITY_RUN_CHILD.
	 */
	private Guid mChildTicket;

	/**
	 * Tab index recorded before InitUI replaces the layout, used to reselect that tab when no
	 * saved state is given.
	 */
	private int mLastSelectedTab;

	private Button btn_start_survey = null;

	private TextView tv_results;
	private TextView tv_results_value;
	private TextView tv_resultsFiltered;
	private TextView tv_resultsFiltered_value;
	private TextView tv_resultsGood;
	private TextView tv_resultsGood_value;
	private TextView tv_resultsPartial;
	private TextView tv_resultsPartial_value;
	private TextView tv_resultsSyncing;
	private TextView tv_resultsSyncing_value;
	private TextView tv_surveyname;
	private TextView tv_attachmentCount;
	private TextView tv_attachmentCount_value;

	private ListView mainform_tab_conducted_listview;
	private TextView mainform_tab_conducted_empty;

	private ListView mainform_tab_subjects_listview;
	private TextView mainform_tab_subjects_empty;

	private ListView mainform_tab_quota_listview;
	private TextView mainform_tab_quota_empty;

	private ListView mainform_tab_history_listview;
	private TextView mainform_tab_history_empty;

	/**
	 * Set to EditLast before an existing interview is reopened and back to Done whenever a form
	 * result is handled.
	 */
	protected eNextAction mNextAction = eNextAction.Done;

	/**
	 * True when BuildAssigningsTab hides the Subjects tab; only then may the run button start an
	 * interview without a chosen assigning.
	 */
	private boolean mAnonyonly = false;

	/**
	 * Backing lists for the Conducted, Subjects and Quotas adapters; ArrayAdapter keeps a
	 * reference to the list it is given, so the code clears and refills these same instances and
	 * then binds a new adapter.
	 */
	private ArrayList<SubjectItemV2> mSubjects = null;
	private ArrayList<AssigningItemV2> mAssignings = null;
	private ArrayList<BucketItemV2> mBuckets = null;
	/**
	 * Filled by UpdateHistoryGridTask off the UI thread, with a totals row inserted at index 0.
	 */
	private ArrayList<ActionLogHistory> mHistory = null;

	/**
	 * Interview counters shown in the statistics labels; UpdateView recomputes them from the
	 * subject headers, and ConductNewSurveyResult adds a single new interview to them.
	 */
	private int mFiltered = 0;

	private int mCompleted = 0;

	private int mPartial = 0;

	private TabHost mainform_tabhost;

	/**
	 * Row text size in pixels: the tsize12 dimension times the enlargement factor from GenInfo,
	 * applied with COMPLEX_UNIT_PX so it is not scaled a second time.
	 */
	private float mListsTextSize;

	private SyncBar mSyncBar;

	/**
	 * Registered in onResume and unregistered in onPause, so sync updates reach the screen only
	 * while it is in the foreground.
	 */
	private SyncStateChangedReceiver mSyncReceiver = new SyncStateChangedReceiver();

	/**
	 * Builds the whole layout and binds every view field; it runs in onCreated and again on each
	 * configuration change, so it first drops context-menu registration from the old lists and
	 * records the selected tab before setContentView replaces them.
	 */
	private void InitUI(Bundle inSavedInstanceState, boolean inCheckTitle) {
		if (mainform_tab_conducted_listview != null)
			unregisterForContextMenu(mainform_tab_conducted_listview);
		if (mainform_tab_subjects_listview != null)
			unregisterForContextMenu(mainform_tab_subjects_listview);

		if (mainform_tabhost != null)
			mLastSelectedTab = mainform_tabhost.getCurrentTab();
		// Evaluated before setContentView; configuration changes pass false for inCheckTitle, so
		// the custom title is set up only at creation.
		boolean customTitle = inCheckTitle && Utils.AskCustomTitle(this);

		setContentView(R.layout.frm_mainform);

		if (customTitle)
			STGUtils.SetCustomTitle(this);

		((TextView) findViewById(R.id.mainform_tv_device_index)).setText("D" + GenInfo.GetSID());

		btn_start_survey = (Button) findViewById(R.id.mainform_btn_startsurvey);
		btn_start_survey.setOnClickListener(btn_start_survey_onClick);

		// The survey can override the run button caption; a null or empty text keeps the layout's
		// default.
		if (!DotNetToJavaStringHelper.isNullOrEmpty(mAndroidSurvey.getSurvey().GetSurveyUIText(eUIPartsSubType.InterviewStartPageRunButton)))
			btn_start_survey.setText(mAndroidSurvey.getSurvey().GetSurveyUIText(eUIPartsSubType.InterviewStartPageRunButton));

		// Colors are applied only when the survey enables them and each string is non-empty;
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		if (mAndroidSurvey.getSurvey().getRunButtonColorEnabled()) {
			if (!DotNetToJavaStringHelper.isNullOrEmpty(mAndroidSurvey.getSurvey().getRunButtonColor()))
				btn_start_survey.setBackgroundColor(Color.parseColor(mAndroidSurvey.getSurvey().getRunButtonColor()));
			if (!DotNetToJavaStringHelper.isNullOrEmpty(mAndroidSurvey.getSurvey().getRunButtonTextColor()))
				btn_start_survey.setTextColor(Color.parseColor(mAndroidSurvey.getSurvey().getRunButtonTextColor()));
		} else {
			UIHelper.ConvertToTransSLD(btn_start_survey);
		}

		// Hiding statistics removes the four label rows from view; the TextViews are still bound
		// below and UpdateLabels still writes to them.
		if (mAndroidSurvey.getSurvey().getHideInterviewStatistics()) {
			View view = findViewById(R.id.mainform_tv_layout);
			if (view != null)
				view.setVisibility(View.GONE);

			view = findViewById(R.id.mainform_tv_values_layout);
			if (view != null)
				view.setVisibility(View.GONE);

			view = findViewById(R.id.mainform_tv_second_layout);
			if (view != null)
				view.setVisibility(View.GONE);

			view = findViewById(R.id.mainform_tv_second_value_layout);
			if (view != null)
				view.setVisibility(View.GONE);
		}

		mSyncBar = (SyncBar) findViewById(R.id.mainform_syncbar);

		tv_surveyname = (TextView) findViewById(R.id.mainform_tv_surveyname);
		tv_results = (TextView) findViewById(R.id.mainform_tv_conducted);
		tv_resultsFiltered = (TextView) findViewById(R.id.mainform_tv_filteredout);
		tv_resultsGood = (TextView) findViewById(R.id.mainform_tv_completed);
		tv_resultsPartial = (TextView) findViewById(R.id.mainform_tv_notcompleted);
		tv_resultsSyncing = (TextView) findViewById(R.id.mainform_tv_syncing);
		tv_attachmentCount = (TextView) findViewById(R.id.mainform_tv_attachmentCount);

		tv_results_value = (TextView) findViewById(R.id.mainform_tv_conducted_value);
		tv_resultsFiltered_value = (TextView) findViewById(R.id.mainform_tv_filteredout_value);
		tv_resultsGood_value = (TextView) findViewById(R.id.mainform_tv_completed_value);
		tv_resultsPartial_value = (TextView) findViewById(R.id.mainform_tv_notcompleted_value);
		tv_resultsSyncing_value = (TextView) findViewById(R.id.mainform_tv_syncing_value);
		tv_attachmentCount_value = (TextView) findViewById(R.id.mainform_tv_attachmentCount_value);

		mainform_tabhost = (TabHost) findViewById(R.id.mainform_tabhost);
		mainform_tabhost.setup();

		// Tabs are added in this order, which fixes the indices used throughout: 0 Subjects, 1
		// Conducted, 2 Quotas, 3 History.
		setNewTab(this, mainform_tabhost, "Subjects", R.string.mainform_tab_subjects_title, R.id.mainform_tab_subjects);
		setNewTab(this, mainform_tabhost, "Conducted", R.string.mainform_tab_conducted_title, R.id.mainform_tab_conducted);
		setNewTab(this, mainform_tabhost, "Quotas", R.string.mainform_tab_quotas_title, R.id.mainform_tab_quotas);
		setNewTab(this, mainform_tabhost, "History", R.string.mainform_tab_history_title, R.id.mainform_tab_history);

		mainform_tab_subjects_listview = (ListView) findViewById(R.id.mainform_tab_subjects_listview);
		mainform_tab_subjects_empty = (TextView) findViewById(R.id.mainform_tab_subjects_empty);
		// Each list gets a non-selectable column header row; ListView shifts positions so the
		// adapters' getView sees item positions without it, and the context menus read the row's
		// tag rather than a position.
		mainform_tab_subjects_listview.addHeaderView(getLayoutInflater().inflate(R.layout.mainform_tab_assigned_listview_headers, null), null, false);
		mainform_tab_subjects_listview.setHeaderDividersEnabled(true);
		mainform_tab_subjects_listview.setDrawSelectorOnTop(true);

		mainform_tab_conducted_listview = (ListView) findViewById(R.id.mainform_tab_conducted_listview);
		mainform_tab_conducted_empty = (TextView) findViewById(R.id.mainform_tab_conducted_empty);

		mainform_tab_conducted_listview.addHeaderView(getLayoutInflater().inflate(R.layout.mainform_tab_conducted_listview_headers, null), null, false);
		mainform_tab_conducted_listview.setHeaderDividersEnabled(true);
		mainform_tab_conducted_listview.setDrawSelectorOnTop(true);

		mainform_tab_quota_listview = (ListView) findViewById(R.id.mainform_tab_quota_listview);
		mainform_tab_quota_empty = (TextView) findViewById(R.id.mainform_tab_quota_empty);

		mainform_tab_quota_listview.addHeaderView(getLayoutInflater().inflate(R.layout.mainform_tab_quota_listview_headers, null), null, false);
		mainform_tab_quota_listview.setHeaderDividersEnabled(true);
		mainform_tab_quota_listview.setDrawSelectorOnTop(true);

		mainform_tab_history_listview = (ListView) findViewById(R.id.mainform_tab_history_listview);
		mainform_tab_history_empty = (TextView) findViewById(R.id.mainform_tab_history_empty);

		mainform_tab_history_listview.addHeaderView(getLayoutInflater().inflate(R.layout.mainform_tab_history_listview_headers, null), null, false);
		mainform_tab_history_listview.setHeaderDividersEnabled(true);
		mainform_tab_history_listview.setDrawSelectorOnTop(true);

		// Replays the list's layout animation each time its tab is shown, matching on the tags
		// given to setNewTab.
		mainform_tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("Subjects"))
					mainform_tab_subjects_listview.startLayoutAnimation();
				else if (tabId.equals("Conducted"))
					mainform_tab_conducted_listview.startLayoutAnimation();
				else if (tabId.equals("Quotas"))
					mainform_tab_quota_listview.startLayoutAnimation();
				else if (tabId.equals("History"))
					mainform_tab_history_listview.startLayoutAnimation();
			}
		});

		// Only the Conducted and Subjects lists offer long-press menus; onCreateContextMenu tells
		// them apart by view identity.
		registerForContextMenu(mainform_tab_conducted_listview);
		registerForContextMenu(mainform_tab_subjects_listview);

		// Each row fades in over 350 ms while sliding down from one row-height above over 200 ms;
		// the controller starts each following row half the animation's duration after the
		// previous one.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(350);
		set.addAnimation(animation);

		animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		mainform_tab_conducted_listview.setLayoutAnimation(controller);
		mainform_tab_subjects_listview.setLayoutAnimation(controller);
		mainform_tab_quota_listview.setLayoutAnimation(controller);
		mainform_tab_history_listview.setLayoutAnimation(controller);

		mainform_tab_conducted_listview.setDivider(null);
		mainform_tab_subjects_listview.setDivider(null);
		mainform_tab_quota_listview.setDivider(null);
		mainform_tab_history_listview.setDivider(null);

		// The sync bar starts hidden; onResume shows it when a results sync is already running.
		mSyncBar.setVisibility(View.GONE);

		// A saved bundle wins over the recorded tab; on first creation mLastSelectedTab is still
		// 0, the Subjects tab.
		if (inSavedInstanceState != null && inSavedInstanceState.containsKey(KEY_CURR_TAB)) {
			mainform_tabhost.setCurrentTab(inSavedInstanceState.getInt(KEY_CURR_TAB));
		} else {
			mainform_tabhost.setCurrentTab(mLastSelectedTab);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		InitUI(null, false);
		UpdateView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the selected tab is saved; list contents are rebuilt from the survey on resume.
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CURR_TAB, mainform_tabhost.getCurrentTab());
	}

	@Override
	public void onCreated(Bundle savedInstanceState) {
		// The backing lists are created and the current survey fetched before InitUI, which reads
		// survey settings to style the run button and statistics.
		mListsTextSize = GenInfo.getMainFormListsTextEnlargeFactor() * getResources().getDimension(R.dimen.tsize12);
		Utils.ApplySharedTheme(this);
		mSubjects = new ArrayList<SubjectItemV2>();
		mAssignings = new ArrayList<AssigningItemV2>();
		mBuckets = new ArrayList<BucketItemV2>();

		ServerServiceManager.DoToggleSyncTimer();

		mContext = this;

		// get from UILogic
		mAndroidSurvey = UILogic.GetInstance().GetCurrSurvey();
		InitUI(savedInstanceState, true);

		try {
			// A start language of -1 means none; any other ID switches the survey language before
			// the first refresh.
			if (mAndroidSurvey.getSurvey().getStartWithLangID() != -1) {
				mAndroidSurvey.getSurvey().SetCurrentLanguageByID(mAndroidSurvey.getSurvey().getStartWithLangID());
			}
		} catch (java.lang.Exception ex) {
		}
		// Reloads live quotas in the background; the screen is refreshed only if the reload
		// reports true.
		new SyncLiveQuotasTask().execute();
	}

	/**
	 * Adds one tab whose indicator is inflated from tabhost_tab with the given title resource and
	 * whose content is the existing child view contentID.
	 */
	private void setNewTab(Context context, TabHost tabHost, String tag, int title, int contentID) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title));
		tabSpec.setContent(contentID);
		tabHost.addTab(tabSpec);
	}

	private View getTabIndicator(Context context, int title) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabhost_tab, null);
		TextView tv = (TextView) view.findViewById(R.id.tabhost_tab_text);
		tv.setText(title);
		return view;
	}

	void UpdateListsTextSize(TextView inTextView) {
		inTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mListsTextSize);
	}

	@Override
	public void onBackPressed() {
		// Drops the survey and subject list, resets the shared tab index to Conducted (1) and
		// finishes; later callbacks that check for a null survey or a finishing activity then do
		// nothing.
		this.mAndroidSurvey = null;
		this.mSubjects = null;
		UILogic.Mainform_Current_Tab = 1;

		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mSyncReceiver);
		// Stores the selected tab in the shared UILogic index, which UpdateView falls back to when
		// its backup tab has been hidden.
		UILogic.Mainform_Current_Tab = mainform_tabhost.getCurrentTab();
		mSyncBar.HideProgress(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every return to the screen reloads all tabs; the sync bar is shown only when the
		// database check finds no issue and a results sync is in progress, drawn from the last
		// recorded sync state because the receiver was unregistered while paused.
		registerReceiver(mSyncReceiver, SyncStateChangedArgs.filter);

		UpdateView();
		if (!Database.GetInstance().CheckForDBIssue(this)) {
			if (ServerServiceManager.GetInstance().IsSyncingResults())
				mSyncBar.ShowProgress(this, ServerServiceManager.GetInstance().GetLastSyncStateChangedArgs());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.AddDebugTrace("MainForm::onActivityResult start");
		super.onActivityResult(requestCode, resultCode, intent);

		// Always re-enable the "Conduct" button when a form returns
		btn_start_survey.setEnabled(true);

		// For an interview form, UILogic reads the form's result into a ConductSurveyParameters
		// and output variables, then StartQuestionFormResult refreshes the screen and counters.
		if (requestCode == ACTIVITY_CONDUCT_SURVEY) {
			try {
				Guid cspTicket = null;
				RefObject<ConductSurveyParameters> csp = new RefObject<ConductSurveyParameters>(null);
				// The ticket is optional; without the extra, null is passed on to UILogic.
				if (intent != null && intent.hasExtra("cspticket")) {
					cspTicket = new Guid(intent.getStringExtra("cspticket"));
				}


				RefObject<String> deviceIndex = new RefObject<String>(null);
				RefObject<String> status = new RefObject<String>(null);
				RefObject<IVariables> outputParams = new RefObject<IVariables>(null);
				UILogic.GetInstance().DoStartQuestionFormResult(this, UILogic.eQuestionFormFinishStatus.forValue(resultCode), cspTicket,
						true, csp, deviceIndex, status, outputParams);
				StartQuestionFormResult(csp.argvalue);

				// A saved interview with a follow-up child is reopened at once through
				// DoEnterSurvey with the form's output variables, so the concurrency limit still
				// applies before the child opens.
				if (csp.argvalue.outSubject.getHasFollowupChild()) {
					DoEnterSurvey(SubjectHeader.FromSubject(csp.argvalue.outSubject), outputParams.argvalue);
				}
			} catch (Exception ex) {
				// Any failure logs ERROR_MF004E, shows the generic survey error and reloads the
				// lists so they match what was stored.
				Logger.LogError(R.string.ERROR_MF004E, Utils.GetException(ex));
				showDialog(DIALOG_SURVEY_EXCEPTION);
				UpdateView();
			}

			// Debug builds show, and reset, the QuestionControl reference count after each form.
			if (GenInfo.IsDebug()) {
				Toast t = Toast.makeText(UILogic.GetInstance().GetContext(), "RefCount " + QuestionControl.getRefCountAndClear(), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		} else if (requestCode == ACTIVITY_RUN_CHILD) {
			RefObject<ConductSurveyParameters> csp = new RefObject<ConductSurveyParameters>(null);
			try {
				// Read the results from the returning form
				mNextAction = eNextAction.Done;
				// mChildTicket identifies the child form run started in DoEnterSurveyFinal; the
				// result fills csp with the parent and inner subjects.
				UILogic.GetInstance().DoStartChildQuestionFormResult(this, UILogic.eQuestionFormFinishStatus.forValue(resultCode), mChildTicket, csp);
				// Update the parent subject with the child completed status
				if (csp.argvalue.innerSubject != null) {
					// Completion is copied only when it differs. Example: parent incomplete and
					// child completed, so the parent is marked completed and subjects are reloaded
					// before redrawing.
					if (csp.argvalue.innerSubject.getCompleted() != csp.argvalue.ParentSubject.getCompleted()) {
						UILogic.GetInstance().SetSubjectOfCurrentSurveyCompleted(SubjectHeader.FromSubject(csp.argvalue.ParentSubject),
								csp.argvalue.innerSubject.getCompleted());
						mAndroidSurvey.ReloadSubjects(null);
						UpdateView();
					}
				}
				// The parent's excluded flag is cleared after each child run whether or not its
				// completion changed; an exception anywhere above skips this step.
				Database.GetInstance().SetSubjectExcluded(csp.argvalue.ParentSubject.getID(), false);
			} catch (java.lang.Exception ex) {
				ex.printStackTrace();

			}

		}
		Logger.AddDebugTrace("MainForm::onActivityResult end");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds each managed dialog on its first showDialog. The concurrent-limit message is
		// formatted with the survey's limit at that moment and then reused. Dialogs that can
		// follow a click on the disabled run button pass mEnabledConduct so OK enables it again;
		// DIALOG_LOAD_CHILD has no button and cannot be cancelled. An unknown id returns null.
		CustomAlertDialog retVal = null;
		switch (id) {
		case DIALOG_LOCKEDSUBJECT:
			retVal = new CustomAlertDialog(this).SetMessage(R.string.mainform_msg_uploadInProgress).SetTitle(R.string.error)
					.SetPositiveButton(R.string.ok, null);
			break;
		case DIALOG_RESULTS_UPLOADED:
			retVal = new CustomAlertDialog(this).SetMessage(R.string.mainform_msg_uploadInProgress).SetTitle(R.string.error)
					.SetPositiveButton(R.string.ok, null);
			break;
		case DIALOG_RESULT_REMOVED:
			retVal = new CustomAlertDialog(this).SetMessage(R.string.mainform_msg_deleteError).SetTitle(R.string.error)
					.SetPositiveButton(R.string.ok, null);
			break;
		case DIALOG_NOQUESTIONS:
			retVal = new CustomAlertDialog(this).SetMessage(R.string.mainform_msg_noQuestions).SetTitle(R.string.mainform_msg_noQuestionsTitle)
					.SetPositiveButton(R.string.ok, mEnabledConduct);
			break;
		case DIALOG_SURVEY_EXCEPTION:
			retVal = new CustomAlertDialog(this).SetMessage(R.string.mainform_msg_surveyException).SetTitle(R.string.error)
					.SetPositiveButton(R.string.ok, null);
			break;
		case DIALOG_USECONTEXTSTART:
			retVal = new CustomAlertDialog(this).SetMessage(R.string.mainform_msg_useContextStart)
					.SetTitle(R.string.mainform_msg_useContextStartTitle).SetPositiveButton(R.string.ok, mEnabledConduct);
			break;
		case DIALOG_ALREADYCONDUCTED:
			retVal = new CustomAlertDialog(this).SetMessage(R.string.mainform_msg_cannotConduct).SetTitle(R.string.mainform_msg_cannotConductTitle)
					.SetPositiveButton(R.string.ok, mEnabledConduct);
			break;
        case DIALOG_SUBJECT_LOAD_ERROR:
			retVal = new CustomAlertDialog(this).SetMessage(R.string.mainform_msg_subject_load_failed_message).SetTitle(R.string.error)
					.SetPositiveButton(R.string.ok, null);
            break;
        case DIALOG_LOAD_CHILD:
            retVal = new CustomAlertDialog(this).SetProgressIndeterminate(true).SetTitle(R.string.load_survey_loadingSurveyTitle).SetMessage(getString(R.string.load_survey_loadingSurvey))
                    .SetCancelable(false);
            break;
        case DIALOG_LOAD_CHILD_FAILED:
            retVal = new CustomAlertDialog(this).SetMessage(R.string.msg_child_subject_load_failed_message).SetTitle(R.string.error)
                    .SetPositiveButton(R.string.ok, null);
            break;
        case DIALOG_QUOTA_FULL:
			retVal = new CustomAlertDialog(this).SetMessage(R.string.mainform_msg_quota_full_message).SetTitle(R.string.error)
					.SetPositiveButton(R.string.ok, mEnabledConduct);
            break;
        case DIALOG_CONCURRENT_LIMIT:
			retVal = new CustomAlertDialog(this).SetMessage(getString(R.string.mainform_msg_concurrent_limit_message,mAndroidSurvey.getSurvey().getLimitConcurrentInterviewsCount())).SetTitle(R.string.error)
					.SetPositiveButton(R.string.ok, mEnabledConduct);
            break;
		}
		return retVal;
	}

	/**
	 * OK handler for dialogs raised after a click disabled the run button; without it the button
	 * would stay disabled until a form returned.
	 */
	private DialogInterface.OnClickListener mEnabledConduct = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (btn_start_survey != null) {
				btn_start_survey.setEnabled(true);
			}
		}
	};

	private View.OnClickListener btn_start_survey_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Disabling before starting keeps a double tap from launching two interviews;
			// onActivityResult or OK in one of the refusal dialogs enables the button again.
			if (v.isEnabled()) {
				v.setEnabled(false);
				ConductNewSurvey(null);
			}
		}
	};

	void ConductNewSurvey(AssigningItemV2 inItem) {
		// A survey with no questions is refused unless getRunAsDimensions is set.
		if (mAndroidSurvey.getQuestionsCount() <= 0 && !mAndroidSurvey.getSurvey().getRunAsDimensions()) { // no questions
			showDialog(DIALOG_NOQUESTIONS);
		} else {
			// A null item comes from the run button; outside anonymous-only mode the user must
			// pick a subject from the Subjects tab's context menu instead.
			if (!mAnonyonly && inItem == null) { // only Anonyonly can be started with no item
				showDialog(DIALOG_USECONTEXTSTART);
			} else {
				if (inItem == null) {
					inItem = GetSelectedAssigningItem();
				}
				// A non-executable assigning shows the already-conducted dialog.
				if (inItem.CanExecute()) {
					// Quotas need checking when the survey blocks full quotas and has buckets;
					// with that or a concurrent-interview limit, ConductSurveyTask checks first
					// and opens the form from its callback, otherwise the form opens at once.
					if ((mAndroidSurvey.getSurvey().getDoNotStartInterviewIfQuotasAreFull() && mAndroidSurvey.getSurvey().getBucketNames().size() > 0) || mAndroidSurvey.getSurvey().getLimitConcurrentInterviews()) {
						//Has quotas, have to check if FQ or any of the buckets are not full
						new ConductSurveyTask(mAndroidSurvey.getSurvey(), inItem, null, null).execute();
					} else {
						StartQuestionForm(false, false, inItem.GetAssigning(), null);
					}
				} else {
					showDialog(DIALOG_ALREADYCONDUCTED);
				}
			}
		}
	}

	public void ConductNewSurveyResult(ConductSurveyParameters inCSP) {
		// Folds one finished interview into the counters and the Conducted list without a full
		// reload, then refreshes history, labels and quotas. It is skipped when retVal is false,
		// which StartQuestionFormResult sets after a full UpdateView already rebuilt everything,
		// so the interview is not added twice.
		if (inCSP.retVal) {
			Subject subj = inCSP.outSubject;
			// Each interview adds to one counter. Example: filtered out and not completed gives
			// filtered 1, partial 1, completed 1 - 1 - 1 = -1, clamped to 0 below; completed and
			// not filtered gives 0, 0, 1.
			int filtered = subj.getWasFilteredOut() ? 1 : 0;
			int partial = subj.getCompleted() ? 0 : 1;
			int completed = 1 - filtered - partial;

			if (completed < 0) {
				// filtered out and not completed - don't count it as completed
				completed = 0;
			}

			mFiltered += filtered;
			mPartial += partial;
			mCompleted += completed;

			boolean showStopComment = mAndroidSurvey.getSurvey().getShowStopCommentInInterviewList();
			mSubjects.add(new SubjectItemV2(SubjectHeader.FromSubject(subj), showStopComment, false));

			UpdateHistoryGrid();
			UpdateConductedGrid();
			UpdateLabels();
			BuildBucketsTab();

			if (inCSP.StartingChild) {
				inCSP.StartingChild = false;
				showDialog(DIALOG_LOAD_CHILD_FAILED);
			}
		}
	}

	private void StartQuestionForm(boolean inRefreshAuto, boolean isInEdit, Assigning inAssign, IVariables inExternParams) {
		// Only new interviews are logged; edits go through the EnterSurvey log messages.
		if (!isInEdit) {
			Logger.LogMessage(R.string.ERROR_MF001I, this.mAndroidSurvey.getSurvey().mName, this.mAndroidSurvey.getSurvey().getID());
		}
		// new parameters
		ConductSurveyParameters csp = UILogic.GetInstance().CreateCSP(mAndroidSurvey);
		csp.retVal = true;
		csp.inRefreshAuto = inRefreshAuto;

		csp.retVal = true;
		UILogic.GetInstance().DoStartQuestionForm(this, ACTIVITY_CONDUCT_SURVEY, isInEdit, false, inAssign, null, inExternParams, csp);
	}

	void StartQuestionFormResult(ConductSurveyParameters inCSP) {
		mNextAction = eNextAction.Done;
		// Several runs, an automatic refresh request or a cancel all force a full reload, because
		// the single-interview update in ConductNewSurveyResult would not cover them.
		if (inCSP.outRanMany || inCSP.inRefreshAuto || inCSP.outWasCanceled) {
			// refresh the UI to reflect whatever happened in the Question form
			inCSP.outRefreshView = true;
		}
		if (inCSP.outRefreshView) {
			// refresh the UI to reflect whatever happened in the Question form
			UpdateView();
			// Cleared after the full reload so ConductNewSurveyResult does not add the interview a
			// second time.
			inCSP.retVal = false;
		}
		// reload the live quotas when auto sync will not do it
		if (inCSP.outShouldSyncLiveQuotas && (!GenInfo.GetInstance().GetAutoSync() || !GenInfo.GetInstance().GetAutoSyncSubjects())) {
			new SyncLiveQuotasTask().execute();
		}

		ConductNewSurveyResult(inCSP);
	}

	private void UpdateConductedGrid() {
		// Detaches the old adapter first, then either binds a new adapter over mSubjects and shows
		// the list, or shows the empty label when the list is empty or was nulled on back press.
		mainform_tab_conducted_listview.setAdapter(null);
		if (mSubjects != null && mSubjects.size() > 0) {
			ConductedGridAdapter adapter = new ConductedGridAdapter(this, R.layout.surveyheaderline, mSubjects);
			mainform_tab_conducted_listview.setAdapter(adapter);

			mainform_tab_conducted_empty.setVisibility(View.GONE);
			mainform_tab_conducted_listview.setVisibility(View.VISIBLE);
		} else {
			mainform_tab_conducted_listview.setVisibility(View.GONE);
			mainform_tab_conducted_empty.setVisibility(View.VISIBLE);
		}
	}

	private void UpdateQuotaGrid() {
		// Same pattern as UpdateConductedGrid, over the rows UpdateBucketsTabTask put into
		// mBuckets.
		mainform_tab_quota_listview.setAdapter(null);
		if (mBuckets != null && mBuckets.size() > 0) {
			QuotaGridAdapter adapter = new QuotaGridAdapter(this, R.layout.surveyheaderline, mBuckets);
			mainform_tab_quota_listview.setAdapter(adapter);

			mainform_tab_quota_empty.setVisibility(View.GONE);
			mainform_tab_quota_listview.setVisibility(View.VISIBLE);
		} else {
			mainform_tab_quota_listview.setVisibility(View.GONE);
			mainform_tab_quota_empty.setVisibility(View.VISIBLE);
		}
	}

	private void UpdateHistoryGrid() {
		// History is read from the log store off the UI thread; UpdateHistoryGridTask binds it
		// when done.
		new UpdateHistoryGridTask().execute();
	}

	private void UpdateAssigningGrid() {
		// Same pattern as UpdateConductedGrid, over the rows BuildAssigningsTab put into
		// mAssignings.
		mainform_tab_subjects_listview.setAdapter(null);
		if (mAssignings != null && mAssignings.size() > 0) {
			AssigningGridAdapter adapter = new AssigningGridAdapter(this, R.layout.surveyheaderline, mAssignings);
			mainform_tab_subjects_listview.setAdapter(adapter);

			mainform_tab_subjects_empty.setVisibility(View.GONE);
			mainform_tab_subjects_listview.setVisibility(View.VISIBLE);
		} else {
			mainform_tab_subjects_listview.setVisibility(View.GONE);
			mainform_tab_subjects_empty.setVisibility(View.VISIBLE);
		}
	}

	private void BuildAssigningsTab() {
		// The Subjects tab stays visible if any named assigning exists for this survey or an
		// anonymous one has a quota above zero; otherwise its tab header is hidden, anonymous-only
		// mode is set, and the shared tab index leaves tab 0 for Conducted.
		boolean hideTab = true;
		mAssignings.clear();
		Assigning[] assignings = new Assigning[0];
		try {
			// Keep the empty array if the assignings can't be loaded
			assignings = AssigningMgr.GetInstance().GetAssignings(LoginManager.getUserID());
		} catch (Exception ex) {

		}

		// Sorting by subject name happens before anonymous entries are pulled forward; since each
		// is inserted at index 0, two anonymous entries A then B end up as B, A ahead of the
		// sorted named ones.
		Arrays.sort(assignings, 0, assignings.length, new AssigningComparer());

		for (Assigning subject : assignings) {
			// Only assignings whose survey ID matches the current survey are kept.
			if (subject.getSurveyID().compareTo(mAndroidSurvey.getSurvey().getID()) == 0) {
				AssigningItemV2 item = new AssigningItemV2(subject);

				if (item.GetIsAnonymous()) {
					mAssignings.add(0, item);
					if (item.GetAssigning().getQuata() > 0) {
						hideTab = false;
					}
				} else {
					mAssignings.add(item);
					hideTab = false;
				}
			}
		}

		mAnonyonly = hideTab;

		UpdateAssigningGrid();

		if (hideTab) {
			// Hide the Assigning tab
			mainform_tabhost.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
			if (UILogic.Mainform_Current_Tab == 0)
				UILogic.Mainform_Current_Tab = 1;
		}
	}

	private void BuildBucketsTab() {
		// The Quotas tab (index 2) is hidden when the survey says so, moving the shared tab index
		// to Conducted; otherwise bucket counts load asynchronously and the tab may still be
		// hidden later if no bucket has a target.
		if (mAndroidSurvey.getSurvey().getDoNotShowQuotaTab()) {
			mainform_tabhost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
			if (UILogic.Mainform_Current_Tab == 2)
				UILogic.Mainform_Current_Tab = 1;
		} else {
			// If we reach here, we know we've to show the quota tab
			new UpdateBucketsTabTask().execute();
		}
	}

	private void UpdateView() {
		// Full refresh, skipped while finishing: recounts filtered and partial interviews from the
		// subject headers, derives completed as the rest, appends silent (still syncing) headers
		// without counting them, then rebuilds every tab and the labels.
		if (!this.isFinishing()) {
			mFiltered = 0;
			mCompleted = 0;
			mPartial = 0;

			if ((mSubjects != null) && (mAndroidSurvey != null)) {
				boolean showStopComment = mAndroidSurvey.getSurvey().getShowStopCommentInInterviewList();
				mSubjects.clear();
				if (mAndroidSurvey.getSubjectHeadersCount() != 0) {
					for (SubjectHeader subject : mAndroidSurvey.getSubjectHeaders()) {
						mSubjects.add(new SubjectItemV2(subject, showStopComment, false));
						switch (subject.getUIState()) {
						case Filtered:
							mFiltered++;
							break;
						case Partial:
							mPartial++;
							break;
						default:
							break;
						}
					}
					// Example: 10 headers, 2 Filtered and 3 Partial give 10 - 2 - 3 = 5 completed.
					mCompleted = mAndroidSurvey.getSubjectHeadersCount() - mFiltered - mPartial;
				}
				for (SubjectHeader subject : mAndroidSurvey.getSubjectHeadersSilent()) {
					mSubjects.add(new SubjectItemV2(subject, showStopComment, true));
				}
			}

			// The current tab is kept because the builders below may hide tab headers and change
			// the shared index.
			int tabBackup = mainform_tabhost.getCurrentTab();

			UpdateHistoryGrid();
			BuildAssigningsTab();
			UpdateConductedGrid();
			UpdateLabels();
			BuildBucketsTab();

			// A still-visible backup tab is reselected and becomes the shared index; otherwise the
			// index the builders set is used. Hiding the Quotas tab for lack of buckets happens
			// later in UpdateBucketsTabTask, which moves the selection itself.
			if (mainform_tabhost.getTabWidget().getChildTabViewAt(tabBackup).getVisibility() == View.VISIBLE) {
				mainform_tabhost.setCurrentTab(tabBackup);
				UILogic.Mainform_Current_Tab = tabBackup;
			} else {
				mainform_tabhost.setCurrentTab(UILogic.Mainform_Current_Tab);
			}
		}
	}

	void UpdateLabels() {
		// The conducted total is the header count and the syncing total is the number of silent
		// headers; filtered, completed and partial come from the counters UpdateView or
		// ConductNewSurveyResult last set.
		if (mAndroidSurvey != null) {
			// A survey without a name shows an error title and blank conducted fields, leaving the
			// other labels as they were.
			if (mAndroidSurvey.getSurvey().mName == null) {
				this.tv_surveyname.setText(mContext.getString(R.string.mainform_tv_SurveyNameErr));
				this.tv_results.setText("");
				this.tv_results_value.setText("");
			} else {
				this.tv_surveyname.setText(mAndroidSurvey.getSurvey().mName);

				RefObject<Integer> outCount = new RefObject<Integer>(null);
				// The multimedia holder supplies both the label text for this survey and surveyor
				// and, through the out parameter, the attachment count.
				String attachCountFormat = MuMeHolder.MultiMedia().GetAttachCountFormat(this.mAndroidSurvey.getSurvey().getID(), UILogic.GetInstance()
						.GetSurveyor().getID(), outCount);

				this.tv_results.setText(mContext.getString(R.string.mainform_tv_conducted));
				this.tv_resultsFiltered.setText(mContext.getString(R.string.mainform_tv_filteredout));
				this.tv_resultsGood.setText(mContext.getString(R.string.mainform_tv_completed));
				this.tv_resultsPartial.setText(mContext.getString(R.string.mainform_tv_notcompleted));
				this.tv_resultsSyncing.setText(mContext.getString(R.string.mainform_tv_syncing));
				this.tv_attachmentCount.setText(attachCountFormat);

				this.tv_results_value.setText(String.format("%d", this.mAndroidSurvey.getSubjectHeadersCount()));
				this.tv_resultsFiltered_value.setText(String.format("%d", this.mFiltered));
				this.tv_resultsGood_value.setText(String.format("%d", this.mCompleted));
				this.tv_resultsPartial_value.setText(String.format("%d", this.mPartial));
				this.tv_resultsSyncing_value.setText(String.format("%d", this.mAndroidSurvey.getSubjectHeadersSilent().size()));
				this.tv_attachmentCount_value.setText(String.format("%d", outCount.argvalue));
			}

			if (this.mAndroidSurvey.getSubjectHeadersCount() == 0) {
			}
		}

	}

	private AssigningItemV2 GetSelectedAssigningItem() {
		AssigningItemV2 retVal = new AssigningItemV2(new Assigning());
		return retVal;
	}

	/* Called when the context menu for this view is about to be shown. */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The two lists are told apart by identity; any other view keeps only what the base class
		// added.
		if (v == this.mainform_tab_conducted_listview) {
			ShowConductedContext(menu, menuInfo);
		} else if (v == mainform_tab_subjects_listview) {
			ShowAssignedContext(menu, menuInfo);
		}
	}

	private void ShowAssignedContext(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo) {
		// Subjects rows always get the full subjects menu; onContextItemSelected reads the row's
		// AssigningItemV2 tag.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainform_tab_subjects_contextmenu, menu);
	}

	private void ShowConductedContext(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo) {
		// Inflates the Conducted menu only for rows tagged with a SubjectHeader, then removes what
		// the interview's state forbids. Placeholders lose set-completed, continue, modify, view
		// and clear. Completed interviews lose syncing, set-completed and continue, plus modify or
		// view when not permitted; incomplete ones lose syncing and modify, plus set-completed or
		// view when not permitted.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (info.targetView.getTag() != null) {
			if (info.targetView.getTag() instanceof SubjectHeader) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.mainform_tab_conducted_contextmenu, menu);
				SubjectHeader selectedSubject = (SubjectHeader) info.targetView.getTag();

				if (selectedSubject.IsPlaceholder) {
					menu.removeItem(R.id.mainform_tab_conducted_contextmenu_setcompleted);
					menu.removeItem(R.id.mainform_tab_conducted_contextmenu_continue);
					menu.removeItem(R.id.mainform_tab_conducted_contextmenu_modify);
					menu.removeItem(R.id.mainform_tab_conducted_contextmenu_view);
					menu.removeItem(R.id.mainform_tab_conducted_contextmenu_clear);
				} else {
					if (selectedSubject.Completed) {
						menu.removeItem(R.id.mainform_tab_conducted_contextmenu_syncing);
						menu.removeItem(R.id.mainform_tab_conducted_contextmenu_setcompleted);
						menu.removeItem(R.id.mainform_tab_conducted_contextmenu_continue);

						if (!UILogic.GetInstance().CanModifySurvey(selectedSubject, mAndroidSurvey.getSurvey())) {
							menu.removeItem(R.id.mainform_tab_conducted_contextmenu_modify);
						}

						if (mAndroidSurvey.getSurvey().getDisallowViewingInterviews()) {
							menu.removeItem(R.id.mainform_tab_conducted_contextmenu_view);
						}
					} else {
						menu.removeItem(R.id.mainform_tab_conducted_contextmenu_syncing);

						if (!UILogic.GetInstance().CanCompleteSurvey(selectedSubject, mAndroidSurvey.getSurvey())) {
							menu.removeItem(R.id.mainform_tab_conducted_contextmenu_setcompleted);
						}

						if ((mAndroidSurvey.getSurvey().getDisallowViewingInterviews() || !UILogic.GetInstance().CanViewIncompleteSurvey(
								selectedSubject, mAndroidSurvey.getSurvey()))) {
							menu.removeItem(R.id.mainform_tab_conducted_contextmenu_view);
						}

						menu.removeItem(R.id.mainform_tab_conducted_contextmenu_modify);
					}

					// Check permission for clear
					if (mAndroidSurvey.getSurvey().getDisallowDeleteSubjects() || selectedSubject.getIsUploadAfterStopped() ||
						(selectedSubject.Completed && mAndroidSurvey.getSurvey().getAllowDeleteOfIncompleteInterviewsOnly())) {
						menu.removeItem(R.id.mainform_tab_conducted_contextmenu_clear);
					}
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Routes the chosen action using the long-pressed row's tag as set by the adapters: an
		// AssigningItemV2 for Subjects rows, a SubjectHeader for Conducted rows. Continue and
		// modify both go through EnterSurvey and differ only in the logged message.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.mainform_tab_subjects_contextmenu_start:
			ConductNewSurvey((AssigningItemV2) info.targetView.getTag());
			break;
		case R.id.mainform_tab_conducted_contextmenu_clear:
			Clear((SubjectHeader) info.targetView.getTag());
			break;
		case R.id.mainform_tab_conducted_contextmenu_continue:
			EnterSurvey(true, (SubjectHeader) info.targetView.getTag());
			break;
		case R.id.mainform_tab_conducted_contextmenu_modify:
			EnterSurvey(false, (SubjectHeader) info.targetView.getTag());
			break;
		case R.id.mainform_tab_conducted_contextmenu_setcompleted:
			SetCompleted((SubjectHeader) info.targetView.getTag());
			break;
		case R.id.mainform_tab_conducted_contextmenu_view:
			ViewResult((SubjectHeader) info.targetView.getTag());
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	private void ViewResult(SubjectHeader inSubject) {
		SurveyHTMLViewer.ShowResult(this, mAndroidSurvey.getSurvey(), inSubject, false, false, -1);
	}

	private void ViewSurvey() {
		SurveyHTMLViewer.ShowSurvey(this, mAndroidSurvey.getSurvey());
	}

	private void SetCompleted(final SubjectHeader inSubject) {
		// Only the positive button marks the interview completed and reloads the screen; the
		// negative one just closes the dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					UILogic.GetInstance().SetSubjectOfCurrentSurveyCompleted(inSubject, true);
					UpdateView();
					break;
				}
			}
		};
		new CustomAlertDialog(this).SetMessage(R.string.mainform_msg_setCompleted).SetPositiveButton(R.string.yes, dialogClickListener)
				.SetNegativeButton(R.string.no, dialogClickListener).SetTitle(R.string.mainform_msg_setCompletedTitle).show();
	}

	private void Clear(final SubjectHeader inSubjectHeader) {
		// After confirmation the interview is deleted; success reloads the screen, otherwise the
		// out flag picks between the upload-in-progress dialog and the delete-error dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					RefObject<Boolean> outIsUploading = new RefObject<Boolean>(null);
					if (UILogic.GetInstance().DeleteSubjectOfCurrentSurvey(inSubjectHeader, false, outIsUploading)) {
						UpdateView();
					} else if (outIsUploading.argvalue) {
						showDialog(DIALOG_RESULTS_UPLOADED);
					} else {
						showDialog(DIALOG_RESULT_REMOVED);
					}
					break;
				}
			}
		};
		new CustomAlertDialog(this).SetMessage(R.string.mainform_msg_removeSubject).SetPositiveButton(R.string.yes, dialogClickListener)
				.SetNegativeButton(R.string.no, dialogClickListener).SetTitle(R.string.mainform_tab_conducted_contextmenu_clear).show();
	}

	/* Initialize the contents of the options menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// inflate a menu resource providing standard menu items
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainform_menu, menu);
		// The view-survey item is removed when the survey disallows viewing it; the survey may
		// already be null after back press.
		if ((mAndroidSurvey != null) && mAndroidSurvey.getSurvey().getDisallowViewingSurveys()) {
			if (menu.findItem(R.id.mainform_menu_item_viewsurvey) != null)
				menu.removeItem(R.id.mainform_menu_item_viewsurvey);
		}
		return true;
	}

	/* Handles item selections. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		switch (item.getItemId()) {
		case R.id.mainform_menu_item_viewsurvey:
			ViewSurvey();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	private void EnterSurvey(boolean inContinue, SubjectHeader inSubject) {
		// Logs which action was picked, then enters the interview without external variables.
		if (inContinue) {
			Logger.LogMessage(R.string.ERROR_MF002E, this.mAndroidSurvey.getSurvey().mName, this.mAndroidSurvey.getSurvey().getID(), inSubject.ID);
		} else {
			Logger.LogMessage(R.string.ERROR_MF003E, this.mAndroidSurvey.getSurvey().mName, this.mAndroidSurvey.getSurvey().getID(), inSubject.ID);
		}

		DoEnterSurvey(inSubject, null);
	}

	private void DoEnterSurvey(final SubjectHeader inSubjectHeader, IVariables inExternalParams) {
		// Reopened interviews still pass through ConductSurveyTask when quota blocking or a
		// concurrency limit is set, but that task tests quotas only when it has no subject header,
		// so in practice only the concurrency limit can stop them.
		if ((mAndroidSurvey.getSurvey().getDoNotStartInterviewIfQuotasAreFull() && mAndroidSurvey.getSurvey().getBucketNames().size() > 0) || mAndroidSurvey.getSurvey().getLimitConcurrentInterviews()) {
			//Has quotas, have to check if FQ or any of the buckets are not full
			new ConductSurveyTask(mAndroidSurvey.getSurvey(), null, inSubjectHeader, inExternalParams).execute();
		} else {
			DoEnterSurveyFinal(inSubjectHeader, inExternalParams);
		}
	}

	private void DoEnterSurveyFinal(final SubjectHeader inSubjectHeader, IVariables inExternalParams) {
		// Reopens a stored interview, ignoring headers with ID -1. The subject is locked for
		// editing first; a failed lock shows the locked dialog and a load error the load-error
		// dialog. Without a follow-up child the parent form opens in edit mode with automatic
		// refresh, so its result triggers a full reload.
		RefObject<Boolean> outLoadError = new RefObject<Boolean>(false);
		if (inSubjectHeader.ID != -1) {
			if (UILogic.GetInstance().LockSubjectOfCurrentSurveyForEdit(inSubjectHeader, outLoadError)) {
				if (!outLoadError.argvalue) {
					mNextAction = eNextAction.EditLast;
                    RunChildParams runChildParams = new RunChildParams(-1, Guid.Empty, true, inExternalParams);
                    if (inSubjectHeader.getHasFollowupChild()) {
                        // The follow-up child survey ID comes from the custom columns; the first
                        // matching child result, if any, supplies the child subject ID, otherwise
                        // -1 stays, and LoadChildSurveyTask loads the child behind
                        // DIALOG_LOAD_CHILD before opening its form.
                        runChildParams.ChildID = inSubjectHeader.CustomColumns.GetGuid(SubjectCustomColumns.eColumns.FollowupSurveyID, Guid.Empty);
                        // If the column holds no ID, no form is opened.
                        if (!Guid.IsNullOrEmpty(runChildParams.ChildID)) {
                            ArrayList<UILogic.ChildSurveResult> children = UILogic.GetInstance().GetChildSurveyResults(this.mAndroidSurvey, runChildParams.ChildID, true, true);
                            if ((children != null) && children.size() > 0) {
                                runChildParams.SubjectID = children.get(0).SubjectID;
                            }
                            new QuestionForm.LoadChildSurveyTask(this, DIALOG_LOAD_CHILD, mAndroidSurvey, runChildParams, null, new RunChildParams.OnRunChild() {
                                @Override
                                public void Run(AndroidSurvey inSurvey, RunChildParams inParams) {
                                    // Open the child survey
                                    mChildTicket = UILogic.GetInstance().StartChildSurveyForm(MainForm.this, ACTIVITY_RUN_CHILD, inSurvey, inParams);
                                }
                            }, null).execute();
                        }

                    } else {
                        StartQuestionForm(true, true, null, inExternalParams);
                    }
				} else {
					showDialog(DIALOG_SUBJECT_LOAD_ERROR);
				}
			} else {
				showDialog(DIALOG_LOCKEDSUBJECT);
			}
		}
	}

	/**
	 * Runs the quota and concurrency checks off the UI thread before an interview opens. It is
	 * built with an assigning item for a new interview or a subject header for an existing one,
	 * and on the UI thread continues with the matching start path or shows a refusal dialog.
	 */
	private class ConductSurveyTask extends AsyncTask<Void, Void, Void> {

		private final AssigningItemV2 mItem;
		private Survey mSurvey;
		private SubjectHeader mSubjectHeader;
		private IVariables mExternalParams;
		private boolean mQuotasFull;
		private boolean mConcurrentLimit;

		public ConductSurveyTask(Survey inSurvey, AssigningItemV2 inItem, SubjectHeader inSubjectHeader, IVariables inExternalParams) {
			mItem = inItem;
			mSurvey = inSurvey;
			mSubjectHeader = inSubjectHeader;
			mExternalParams = inExternalParams;
			mQuotasFull = false;
			mConcurrentLimit = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Quotas are checked only for new interviews
			if (mSubjectHeader == null && mSurvey.getDoNotStartInterviewIfQuotasAreFull() && mSurvey.getBucketNames().size() > 0) {
				mQuotasFull = !UILogic.GetInstance().HasFreeQuotaToConductSurvey();
			}
			// The concurrency check runs only when quotas are not full, passing the existing
			// interview's ID or -1 for a new one; a quota refusal therefore takes precedence over
			// a concurrency refusal.
			mConcurrentLimit = !mQuotasFull
					&& UILogic.GetInstance().CheckLimitConcurrentInterviews(mSubjectHeader != null ? mSubjectHeader.ID : -1);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// A finishing activity gets neither a dialog nor a form.
			if (!MainForm.this.isFinishing()) {
				if (!mQuotasFull && !mConcurrentLimit) {
					if (mSubjectHeader != null) {
						DoEnterSurveyFinal(mSubjectHeader, mExternalParams);
					} else {
						StartQuestionForm(false, false, mItem.GetAssigning(), null);
					}
				} else if (mQuotasFull) {
					showDialog(DIALOG_QUOTA_FULL);
				} else {
					showDialog(DIALOG_CONCURRENT_LIMIT);
				}
			}
		}
	}

	/**
	 * Binds a conducted interview row. Views are recycled, so the background, tag, texts, icon and
	 * animation are all set again on each call.
	 */
	private class ConductedGridAdapter extends ArrayAdapter<SubjectItemV2> {

		public ConductedGridAdapter(Context context, int textViewResourceId, ArrayList<SubjectItemV2> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			SubjectItemV2 o = getItem(position);
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) MainForm.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mainform_tab_conducted_listview_row, null);
			}
			if (o != null) {
				// Alternate the row backgrounds
				if (position % 2 == 0) {
					v.setBackgroundResource(R.drawable.list_selector_alt);
				} else {
					v.setBackgroundResource(R.drawable.list_selector);
				}
				// The SubjectHeader tag is what the context menu and its handlers read.
				v.setTag(o.getSubject());
				TextView date = (TextView) v.findViewById(R.id.mainform_tab_conducted_listview_row_date);
				TextView subject = (TextView) v.findViewById(R.id.mainform_tab_conducted_listview_row_subject);
				TextView deviceindex = (TextView) v.findViewById(R.id.mainform_tab_conducted_listview_row_deviceindex);
				TextView additional = (TextView) v.findViewById(R.id.mainform_tab_conducted_listview_row_additionalinfo);
				ImageView image = (ImageView) v.findViewById(R.id.mainform_tab_conducted_listview_row_icon);
				if (date != null) {
					date.setText(o.getDate());
					// Bold dates are applied only above API 16, and a failure there is ignored.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
						try {
							date.setTypeface(date.getTypeface(), Typeface.BOLD);
						}
						catch (Exception ex)
						{}
					}
				}

				// A recycled row may still be spinning from a syncing interview, so any animation
				// is cleared before the icon is chosen.
				image.clearAnimation();

				if (subject != null) {
					subject.setText(o.getName());
				}

				if (deviceindex != null) {
					deviceindex.setText(o.getDeviceIndex());
				}

				if (additional != null) {
					additional.setText(o.getData());
				}

				// Icon priority: silent (syncing) first, spinning endlessly once every 2.5 s while
				// attachments upload; then a FilteredOut of 0 or more means filtered out; then not
				// completed; otherwise completed.
				int imageid = R.drawable.icon_completed;
				if (o.mIsSilent) {
					imageid = R.drawable.icon_syncing;
					if (UploadManager.GetInstance().IsSyncingAttachments()) {
						RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						rotate.setDuration(2500);
						rotate.setInterpolator(new LinearInterpolator());
						rotate.setRepeatCount(RotateAnimation.INFINITE);
						image.startAnimation(rotate);
					}
				} else if (o.getSubject().FilteredOut >= 0) {
					imageid = R.drawable.icon_filtred_out;
				} else if (!o.getSubject().Completed) {
					imageid = R.drawable.icon_not_completed;
				}

				image.setImageResource(imageid);
				// Sizes are applied on every bind, so the shared text size reaches recycled rows
				// too.
				UpdateListsTextSize(date);
				UpdateListsTextSize(subject);
				UpdateListsTextSize(deviceindex);
				UpdateListsTextSize(additional);
			}
			return v;
		}
	}

	/**
	 * Binds an assigning row with its name, quota text, executions count and an anonymous or named
	 * icon; the item itself becomes the tag read by the start action.
	 */
	private class AssigningGridAdapter extends ArrayAdapter<AssigningItemV2> {

		public AssigningGridAdapter(Context context, int textViewResourceId, ArrayList<AssigningItemV2> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			AssigningItemV2 o = getItem(position);
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) MainForm.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mainform_tab_assigned_listview_row, null);
			}

			if (o != null) {
				// Alternate the row backgrounds
				if (position % 2 == 0) {
					v.setBackgroundResource(R.drawable.list_selector_alt);
				} else {
					v.setBackgroundResource(R.drawable.list_selector);
				}
				v.setTag(o);
				TextView name = (TextView) v.findViewById(R.id.mainform_tab_assigned_listview_row_name);
				TextView quota = (TextView) v.findViewById(R.id.mainform_tab_assigned_listview_row_quota);
				TextView execute = (TextView) v.findViewById(R.id.mainform_tab_assigned_listview_row_executed);
				ImageView image = (ImageView) v.findViewById(R.id.mainform_tab_assigned_listview_row_icon);
				if (name != null) {
					name.setText(o.GetName());
				}

				if (quota != null) {
					quota.setText(o.GetQuota());
				}

				if (execute != null) {
					execute.setText(o.GetExecutions());
				}

				if (o.GetIsAnonymous()) {
					image.setImageResource(R.drawable.icon_anonymous);
				} else {
					image.setImageResource(R.drawable.icon_company);
				}

			}
			return v;
		}
	}

	/**
	 * Binds a bucket row, keeping its two TextViews in a ViewHolder stored as the row's tag so
	 * recycled rows skip the lookups; the background shows how full the bucket is.
	 */
	private class QuotaGridAdapter extends ArrayAdapter<BucketItemV2> {

		public QuotaGridAdapter(Context context, int textViewResourceId, ArrayList<BucketItemV2> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			BucketItemV2 o = getItem(position);
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) MainForm.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mainform_tab_quota_listview_row, null);
				holder = new ViewHolder();
				holder.Completed = (TextView) v.findViewById(R.id.mainform_tab_quota_listview_row_completed);
				holder.Name = (TextView) v.findViewById(R.id.mainform_tab_quota_listview_row_name);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			if (o != null) {
				v.setBackgroundColor(GetColor(o.GetCurrent(), o.GetTotal()));

				holder.Name.setText(o.GetName());
				holder.Completed.setText(o.GetStats());

				UpdateListsTextSize(holder.Name);
				UpdateListsTextSize(holder.Completed);

			}

			return v;
		}

		/**
		 * Maps bucket fill to a color: grey for 0 of 0, blue when the target is reached exactly,
		 * red-orange when it is exceeded. Below target the red and blue channels fall from 255
		 * toward 55 as the bucket fills, giving a deepening green. Example: 5 of 10 gives 255 - (5
		 * * 200) / 10 = 155, so (155, 255, 155); 0 of 10 gives white.
		 */
		private int GetColor(int inCurrent, int inTotal) {
			int retVal = Color.argb(255, 211, 211, 211);

			if (inCurrent == inTotal) {
				if (inTotal == 0) {
					retVal = Color.argb(255, 211, 211, 211);
				} else {
					retVal = Color.argb(255, 173, 216, 230);
				}
			} else if (inCurrent > inTotal) {
				retVal = Color.argb(255, 250, 128, 114);
			} else {
				int val = (255 - (inCurrent * 200) / inTotal);
				retVal = Color.argb(255, val, 255, val);
			}

			return retVal;
		}

		private class ViewHolder {
			public TextView Name;
			public TextView Completed;
		}

	}

	/**
	 * Binds history rows; position 0 is the totals row UpdateHistoryGridTask inserts and is
	 * labelled Summary, while the others show their Date in the device's date format.
	 */
	private class HistoryGridAdapter extends ArrayAdapter<ActionLogHistory> {

		private java.text.DateFormat mDateFormat;

		public HistoryGridAdapter(Context context, int textViewResourceId, ArrayList<ActionLogHistory> items) {
			super(context, textViewResourceId, items);
			// DateFormat.getDateFormat follows the user's date settings and shows only the date,
			// not the time.
			mDateFormat = DateFormat.getDateFormat(getContext());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			ViewHolder holder;
			ActionLogHistory log = getItem(position);
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) MainForm.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mainform_tab_history_listview_row, null);
				holder = new ViewHolder();
				holder.Conducted = (TextView) v.findViewById(R.id.mainform_tab_history_listview_row_conducted);
				holder.Synced = (TextView) v.findViewById(R.id.mainform_tab_history_listview_row_sycned);
				holder.Canceled = (TextView) v.findViewById(R.id.mainform_tab_history_listview_row_canceled);
				holder.Date = (TextView) v.findViewById(R.id.mainform_tab_history_listview_row_date);
				// Text size is set once when the row is inflated, since recycled rows keep it.
				MainForm.this.UpdateListsTextSize(holder.Conducted);
				MainForm.this.UpdateListsTextSize(holder.Synced);
				MainForm.this.UpdateListsTextSize(holder.Canceled);
				MainForm.this.UpdateListsTextSize(holder.Date);
				v.setTag(holder);

			} else {

				holder = (ViewHolder) v.getTag();
			}

			if (log != null) {
				if (position % 2 == 0) {
					v.setBackgroundResource(R.drawable.list_selector_alt);
				} else {
					v.setBackgroundResource(R.drawable.list_selector);
				}

				holder.Canceled.setText(Integer.toString(log.Canceled));
				holder.Synced.setText(Integer.toString(log.Synced));
				holder.Conducted.setText(Integer.toString(log.Conducted));
				String s;
				if (position == 0) {
					s = "Summary";
				} else {
					s = mDateFormat.format(new Date(log.Date));
				}

				holder.Date.setText(s);

			}
			return v;
		}

		private class ViewHolder {
			TextView Date;
			TextView Conducted;
			TextView Synced;
			TextView Canceled;
		}
	}

	private class SyncStateChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context inContext, Intent inIntent) {
			// Each sync broadcast goes to the sync bar. When a results sync ends, good or bad, or
			// a surveys sync ends well, the screen is reloaded, and after results syncs the live
			// quotas are reloaded too.
			SyncStateChangedArgs args = new SyncStateChangedArgs(inIntent);
			MainForm.this.mSyncBar.OnSyncStatus(MainForm.this, args);
			if (args.State == ServerService.eSyncState.EndSyncResultsGood || args.State == ServerService.eSyncState.EndSyncResultsBad || args.State == ServerService.eSyncState.EndSyncSurveysGood) {
				MainForm.this.UpdateView();
				if (args.State == ServerService.eSyncState.EndSyncResultsGood || args.State == ServerService.eSyncState.EndSyncResultsBad) {
					new SyncLiveQuotasTask().execute(); // reload the live quotas after uploading
				}
			}

		}

	}

	/**
	 * Computes the Quotas tab rows off the UI thread. On the UI thread the new rows replace the
	 * contents of mBuckets, or the tab header is hidden when no rows remain.
	 */
	private class UpdateBucketsTabTask extends AsyncTask<Void, Void, Void> {

		AndroidSurvey mLocalSurvey;
		Hashtable<Integer, Integer> mDBBucketCounts = new Hashtable<Integer, Integer>();
		ArrayList<BucketItemV2> mNewBuckets = null;
		String mUserID;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mUserID = LoginManager.getUserID();
			// The survey is captured here on the UI thread so the background step works on one
			// survey throughout.
			mLocalSurvey = mAndroidSurvey; // Store because it can be that
			// mAndroidSurvey will change while executing

		}

		@Override
		protected Void doInBackground(Void... params) {
			if ((!MainForm.this.isFinishing()) && (mBuckets != null) && (mLocalSurvey != null)) {

				// Database counts are keyed by bucket ID; the survey's setting decides whether
				// captured quotas of incomplete interviews are left out.
				mDBBucketCounts = BucketManager.GetInstance().GetBucketCounts(mLocalSurvey.getUsableSurveyID(),
						mLocalSurvey.getSurvey().getCapturedQuotasIgnoredForIncompleteInterviews());

				mNewBuckets = new ArrayList<BucketItemV2>();
				for (InstanceBucket bucket : mLocalSurvey.getBuckets()) {
					// Only buckets with a target above zero are listed; a bucket missing from the
					// database counts gets 0, which BucketItemV2 adds to its in-memory count.
					if (bucket.getCountTarget() > 0) {
						mNewBuckets.add(new BucketItemV2(bucket, mLocalSurvey.GetBucketName(bucket), mDBBucketCounts.containsKey(bucket.getBucketID()) ? mDBBucketCounts
								.get(bucket.getBucketID()).intValue() : 0));
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if ((!MainForm.this.isFinishing()) && (mBuckets != null) && (mAndroidSurvey != null)) {

				// If the background step skipped its work, mNewBuckets stays null and the previous
				// rows are kept.
				if (mNewBuckets != null) {
					mBuckets.clear();
					mBuckets.addAll(mNewBuckets);
				}
				if (mBuckets.size() == 0) {
					mainform_tab_quota_listview.setAdapter(null);
					// Hide the Quota tab
					mainform_tabhost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
					// Leaving the hidden tab moves the selection to Conducted, both in the shared
					// index and the recorded tab.
					if (UILogic.Mainform_Current_Tab == 2) {
						UILogic.Mainform_Current_Tab = 1;
						mLastSelectedTab = 1;
						mainform_tabhost.setCurrentTab(mLastSelectedTab);
					}
				} else {
					UpdateQuotaGrid();
				}
			}
		}

	}

	/**
	 * Loads the user's action-log history for this survey off the UI thread and prepends a totals
	 * row; the adapter is detached first so stale rows are not shown while loading.
	 */
	private class UpdateHistoryGridTask extends AsyncTask<Void, Void, Void> {

		SubjectLogManager manager;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mainform_tab_history_listview.setAdapter(null);
			manager = SubjectLogManager.GetInstance();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if ((!MainForm.this.isFinishing()) && (mAndroidSurvey != null) && (mAndroidSurvey.getSurvey() != null) && (mAndroidSurvey.getSurveyor() != null)) {
				mHistory = manager.GetHistoryForSurvey(mAndroidSurvey.getSurvey().getID(), mAndroidSurvey.getSurveyor().mUserID);
				if ((mHistory != null) && (mHistory.size() > 0)) {
					// Example: rows with conducted/synced/canceled of 3/2/1 and 4/4/0 give a
					// totals row of 7/6/1 at index 0. An empty or null history gets no totals row
					// and shows the empty label.
					ActionLogHistory summaryRow = new ActionLogHistory(0, 0, 0, 0);
					for (ActionLogHistory row : mHistory) {
						summaryRow.Conducted += row.Conducted;
						summaryRow.Synced += row.Synced;
						summaryRow.Canceled += row.Canceled;
					}
					mHistory.add(0, summaryRow);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (!MainForm.this.isFinishing()) {
				if (mHistory != null && mHistory.size() > 0) {
					HistoryGridAdapter adapter = new HistoryGridAdapter(MainForm.this, R.layout.surveyheaderline, mHistory);
					mainform_tab_history_listview.setAdapter(adapter);
					mainform_tab_history_empty.setVisibility(View.GONE);
					mainform_tab_history_listview.setVisibility(View.VISIBLE);
				} else {
					mainform_tab_history_listview.setVisibility(View.GONE);
					mainform_tab_history_empty.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Orders assignings by subject name; a null on either side, or a comparison that throws,
	 * counts as equal.
	 */
	public class AssigningComparer implements Comparator<Assigning> {
		@Override
		public int compare(Assigning x, Assigning y) {
			int retVal = 0;

			if ((x != null) && (y != null)) {
				try {
					retVal = x.getSubjectName().compareTo(y.getSubjectName());
				} catch (Exception ex) {
					ex.toString();
				}
			}

			return retVal;
		}
	}

	/**
	 * Reloads live quotas for the current survey in the background and reloads the screen only
	 * when the reload returns true.
	 */
	public class SyncLiveQuotasTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return UILogic.ReloadLiveQuotas(mAndroidSurvey);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				UpdateView();
			}
		}
	}

	/**
	 * Wraps an Assigning for the Subjects list and for starting interviews.
	 */
	public class AssigningItemV2 {
		protected Assigning mAssigning;

		public AssigningItemV2(Assigning inAssigning) {
			mAssigning = inAssigning;
		}

		public boolean CanExecute() {
			return mAssigning.getCanExecute();
		}

		public boolean GetIsAnonymous() {
			// An assigning is anonymous when its sub-subject store ID matches the STGAnonymous
			// name, ignoring case.
			return (mAssigning.getSubSubjStoreID().compareToIgnoreCase(eSpeicalSubjStoreID.STGAnonymous.toString()) == 0);
		}

		public String GetName() {
			return GetIsAnonymous() ? "Anonymous" : mAssigning.getSubjectName();
		}

		public String GetQuota() {
			return mAssigning.QuataToString();
		}

		public String GetExecutions() {
			return String.valueOf(mAssigning.getExecutings());
		}

		public Assigning GetAssigning() {
			return mAssigning;
		}

		public int GetExecutings() {
			return mAssigning.getExecutings();
		}

		public void SetExecutings(int inValue) {
			// Writes only when the value differs.
			if (inValue != mAssigning.getExecutings()) {
				mAssigning.setExecutings(inValue);
			}
		}
	}

	/**
	 * Wraps a SubjectHeader for a Conducted row; silent items are interviews still syncing, shown
	 * with the syncing icon and left out of the counters.
	 */
	public class SubjectItemV2 {
		private SubjectHeader mSubject;
		private final boolean mShowStopComment;
		private boolean mIsSilent;

		public SubjectItemV2(SubjectHeader inSubject, boolean inShowStopComment, boolean inIsSilent) {
			mSubject = inSubject;
			mShowStopComment = inShowStopComment;
			mIsSilent = inIsSilent;
		}

		public SubjectHeader getSubject() {
			return mSubject;
		}

		public String getDate() {
			String retVal = "";
			// TimeStamp is shown through its own toString; a null timestamp gives an empty date.
			if (mSubject.TimeStamp != null) {
				retVal = mSubject.TimeStamp.toString();
			}
			return retVal;
		}

		public String getName() {
			String retVal = mSubject.Name;
			// Returned interviews, and ones uploaded after stopping that have a server ID above 0,
			// are prefixed with that ID. Example: ServerID 42 and name abc give (42)abc.
			if (mSubject.getIsReturned() || (mSubject.getIsUploadAfterStopped() && mSubject.ServerID > 0)) {
				retVal = String.format("(%d)%s", mSubject.ServerID, mSubject.Name);
			}
			return retVal;
		}

		public String getData() {
			// Shows the interview's stop comment when the survey asks for it; otherwise the
			// subject data, or an empty string when that is null.
			return mShowStopComment ? mSubject.CustomColumns.GetString(SubjectCustomColumns.eInterviewExtraField.InterviewStopComment)
					: (mSubject.SubjectData == null) ? "" : mSubject.SubjectData;
		}

		public String getDeviceIndex() {
			return mSubject.GetSurveyDisplayDeviceIndex();
		}
	}

	protected enum eNextAction {
		CondcutAnother, EditLast, Done
	}

	/**
	 * One Quotas row: an in-memory bucket, its display name and the count stored in the database
	 * for it.
	 */
	public class BucketItemV2 {

		protected final int kAllGood = 0;
		protected final int kUnderQuota = 1;
		protected final int kOverQuota = 2;

		protected InstanceBucket mBucket;
		private String mBucketName;
		protected final int mDBBucketCount;

		public BucketItemV2(InstanceBucket inBucket, String inBucketName, int inDBBucketCount) {
			mBucket = inBucket;
			mBucketName = inBucketName;
			mDBBucketCount = inDBBucketCount;

		}

		public String GetName() {
			return mBucketName;
		}

		public int GetCurrent() {
			// Current fill is the bucket's own count plus the database count. Example: 3 + 4 with
			// a target of 10 gives 7, and GetStats shows 7 / 10.
			return mBucket.getCountCurr() + mDBBucketCount;
		}

		public int GetTotal() {
			return mBucket.getCountTarget();
		}

		public String GetStats() {
			return String.format("%d / %d", mBucket.getCountCurr() + mDBBucketCount, mBucket.getCountTarget());
		}

		public InstanceBucket GetBucket() {
			return mBucket;
		}
	}
}
