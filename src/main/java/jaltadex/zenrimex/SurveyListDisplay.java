/*
 * Hosts two swappable lists, surveys and tasks, in a ViewSwitcher and serves as the hub from which
 * the user opens or runs surveys, starts tasks, changes options and syncs by hand. The flag
 * mCurrentPageIsTasks decides which child is shown and which list BindData refreshes, and it
 * survives recreation through the saved-state bundle. Manual survey downloads, result uploads and
 * log sending run as AsyncTasks that stop the background sync timer first and re-enable it when
 * done, while the result and progress they produce reach the screen through dialogs, toasts and a
 * broadcast receiver. That receiver is registered only between onResume and onPause, so sync-state
 * broadcasts update the sync bar and lists only while the screen is in front.
 */
package jaltadex.zenrimex;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import jaltadex.zenrimex.android.ConductSurveyParameters;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.LoadSurvey;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.controls.ISurveyListListner;
import jaltadex.zenrimex.android.controls.SurveysListView;
import jaltadex.zenrimex.android.controls.SyncBar;
import jaltadex.zenrimex.android.controls.TasksListView;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Assigning;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSyncType;
import jaltadex.zenrimex.managers.AssigningMgr;
import jaltadex.zenrimex.managers.DownloadManager;
import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.OfflineSyncManager;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.ServerServiceManager;
import jaltadex.zenrimex.managers.SurveyHeaderInfo;
import jaltadex.zenrimex.managers.TaskManager;
import jaltadex.zenrimex.managers.UploadManager;
import jaltadex.zenrimex.services.ServerConnection;
import jaltadex.zenrimex.services.ServerService;
import jaltadex.zenrimex.services.helpers.AuthInfoHeader;
import jaltadex.zenrimex.services.helpers.SyncStateChangedArgs;
import jaltadex.zenrimex.services.proxy.eUserType;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;

import java.util.ArrayList;

/**
 * Receives open, run, invalid-survey, start-task and filter callbacks from both list views,
 * because InitUI registers this activity as the listener on each of them.
 */
public class SurveyListDisplay extends JaltadexActivity implements ISurveyListListner {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to
	 * decide how to handle each returned result.
	 */
	private static final int ACTIVITY_REQUEST_LOAD_SURVEY = 0;
	private static final int ACTIVITY_REQUEST_LOAD_TASK = 1;
	private static final int ACTIVITY_REQUEST_LOAD_OPTIONS = 2;
	private static final int ACTIVITY_REQUEST_RUN_SURVEY = 3;
	private static final int ACTIVITY_REQUEST_SYNC_OFFLINE_SELECT_FOLDER = 4;
	private static final int ACTIVITY_REQUEST_SYNC_OFFLINE_SELECT_FILE = 5;

	// Dialogs
	private static final int DIALOG_LOAD_SURVEY = 0;
	/**
	 * Dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_SYNC_SURVEYS = 1;
	private static final int DIALOG_SYNC_RESULTS = 2;
	private static final int DIALOG_SYNC_ERROR = 3;
	private static final int DIALOG_SYNC_ERROR_SYNCING = 4;
	private static final int DIALOG_CLOSE = 5;
	private static final int DIALOG_SYNC_ERROR_NOSD = 10;
	private static final int DIALOG_SEND_TO_SUPPORT = 11;
	private static final int DIALOG_SYNC_ERROR_NOT_LOGGED_IN = 12;
	private static final int DIALOG_SYNC_ERROR_NO_NETWORK = 13;
	private static final int DIALOG_SYNC_ERROR_RESTRICTED = 14;
	private static final int DIALOG_INVALID_SURVEY = 15;
	private static final int DIALOG_SYNC_ERROR_WITH_MESSAGE = 16;

	// Context
	private SurveysListView surveysList;
	private TasksListView tasksList;
	private ProgressBar mLoading;
	/**
	 * True shows child 1 of the ViewSwitcher (tasks) and makes BindData refresh the tasks list,
	 * while false shows child 0 (surveys); FlipPages toggles it after each switch.
	 */
	private boolean mCurrentPageIsTasks = false; // else surveys are current
	/**
	 * Bundle key under which onSaveInstanceState stores the current page and InitUI reads it back.
	 */
	private String KEY_CURRENT_PAGE_IS_TASKS = "CurrentPageIsTasks";
	/**
	 * Built by LoadSurvey or RunSurvey just before showDialog(DIALOG_LOAD_SURVEY); onCreateDialog
	 * returns this field for that id, so it must be assigned first.
	 */
	private LoadSurvey mLoadSurveyDialog;
	/**
	 * Ticket returned by DoStartQuestionForm when a survey run starts; it is handed back to
	 * DoStartQuestionFormResult when that run returns in RunSurveyResult.
	 */
	private Guid mExecutionTicket;

	/**
	 * Progress panel updated from sync-state broadcasts; onResume reshows it from the last stored
	 * sync state if a sync is still running.
	 */
	SyncBar mSyncBar;
	/**
	 * Registered in onResume and unregistered in onPause, so sync broadcasts are handled only
	 * while this screen is resumed.
	 */
	private SyncStateChangedReceiver mReceiver = new SyncStateChangedReceiver();
	/**
	 * Intent extra whose boolean value, when present, picks the tasks page (true) or the surveys
	 * page (false) in InitUI, overriding the choice made in onCreated.
	 */
	public static final String kForceView = "ForceView";
	/**
	 * Created at the end of onCreated and used only to post the reopening of the options menu.
	 */
	private Handler mHandler;
	/**
	 * Set by onActivityResult, which runs before onResume, so that the next onResume skips
	 * SwitchSyncContext once and clears the flag.
	 */
	boolean mDontSwitchContext; // set when we come back from an activity
	/**
	 * Selects which menu resource onPrepareOptionsMenu inflates; the more item sets it and
	 * onOptionsMenuClosed clears it.
	 */
	private boolean mShowMore = false;
	/**
	 * Passed by onResume as the attachment-validation flag; only a surveys-page bind clears it, so
	 * while the tasks page stays current every resume still binds with validation.
	 */
	private boolean mInitialBind = true;
	/**
	 * Text inserted into the DIALOG_SYNC_ERROR_WITH_MESSAGE dialog when onCreateDialog builds it;
	 * each manual sync clears it at start and sets it just before showing that dialog.
	 */
	private String mSyncErrorMessage = "";

	/**
	 * Forwards every state to the sync bar, and for every end-of-sync state (results, surveys or
	 * version, good or bad) gives a pending support log a chance to be sent; any exception from
	 * the send is ignored.
	 */
	public void OnSyncStatus(SyncStateChangedArgs e) {
		mSyncBar.OnSyncStatus(this, e);
		// when sync is finished, we want to give a chance for any debug logs to
		// be sent
		try {
			switch (e.State) {
			case EndSyncResultsGood:
			case EndSyncResultsBad:
			case EndSyncSurveysGood:
			case EndSyncSurveysBadVersion:
			case EndSyncSurveysBad:
			case EndSyncSurveysBadNoLogin:
			case EndSyncSurveysVeryBad:
			case EndSyncVerNoUpdate:
			case EndSyncVerUpdateNotDone:
			case EndSyncVerUpdating:
			case EndSyncVerException:
			case EndSyncVerUpdateBadNoLogin:
				HandleSendLog();
				break;
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Rebuilds the whole layout, which replaces the list views, and then binds them again without
	 * attachment validation; a null bundle means the page comes from mCurrentPageIsTasks unless
	 * the launching intent carries kForceView.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.AddDebugTrace("SurveyListDisplay::onConfigurationChanged");
		InitUI(null, false);
		BindData(false);
	}

	/**
	 * Inflates the layout, binds the view fields and settles the visible page, where the field
	 * value is overridden by the kForceView extra and that by a saved bundle. The custom title is
	 * queried before setContentView and applied after it, and only when inCheckTitle is true, so a
	 * configuration change does not query it again.
	 */
	private void InitUI(Bundle inSavedInstanceState, boolean inCheckTitle) {
		boolean customTitle = false;
		if (inCheckTitle) {
			customTitle = Utils.AskCustomTitle(this);
		}
		setContentView(R.layout.frm_surveylistdisplay);
		if (customTitle)
			STGUtils.SetCustomTitle(this);
		// service actions animation
		AnimationSet set = new AnimationSet(true);
		// Each list row fades in over 650 ms while sliding down from one row-height above its
		// place over 350 ms.
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(650);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(350);
		set.addAnimation(animation);
		mSyncBar = (SyncBar) findViewById(R.id.surveylistdisplay_progressPnl);
		// The 0.5 delay starts each child row half an animation duration after the previous one,
		// so the rows appear one after another rather than together.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		ViewSwitcher vs;
		vs = (ViewSwitcher) findViewById(R.id.surveylistdisplay_switcher);
		surveysList = (SurveysListView) findViewById(R.id.surveylistdisplay_layout_surveys);
		tasksList = (TasksListView) findViewById(R.id.surveylistdisplay_layout_tasks);
		mLoading = (ProgressBar) findViewById(R.id.surveylistdisplay_loading);
		mSyncBar.setVisibility(View.GONE);
		TextView tvDeviceIndex = (TextView) findViewById(R.id.surveylistdisplay_tv_device_index);
		// Shows the device index with a "D" prefix, for example "D7" when GetSID returns 7.
		tvDeviceIndex.setText("D" + GenInfo.GetSID());

		if (getIntent() != null && getIntent().hasExtra(kForceView)) {
			mCurrentPageIsTasks = getIntent().getBooleanExtra(kForceView,
					false);
		}

		if (inSavedInstanceState != null)
			mCurrentPageIsTasks = inSavedInstanceState
					.getBoolean(KEY_CURRENT_PAGE_IS_TASKS);

		if (mCurrentPageIsTasks) {
			vs.setDisplayedChild(1);
		} else {
			vs.setDisplayedChild(0);
		}

		surveysList.setLayoutAnimation(controller);
		tasksList.setLayoutAnimation(controller);

		surveysList.setSurveyListListner(this);
		tasksList.setSurveyListListner(this);

	}

	@Override
	public void onCreated(Bundle savedInstanceState) {
		// Turns on GPS tracking and picks the start page before InitUI runs, because InitUI reads
		// mCurrentPageIsTasks; outside debug builds the tasks page is chosen when the client is
		// set to go to tasks or when uncompleted tasks exist. A version sync runs only when
		// auto-sync is on and the server connection is up.
		Utils.PrintDebugMemroyStatus();
		Utils.ApplySharedTheme(this);
		GPSLocationManager.GetInstance().EnableGPSTracking();
		// start on the tasks page when required or when tasks are pending
		if (!GenInfo.IsDebug()) {
			if (GenInfo.getClientGoesToTasks()
					|| TaskManager.GetInstance().GetHasUncompletedTasks()) {
				mCurrentPageIsTasks = true;
			}
		}
		InitUI(savedInstanceState, true);
		ServerServiceManager.DoToggleSyncTimer();
		// version sync
		if (GenInfo.GetInstance().GetAutoSyncVersion()
				&& ServerConnection.GetInstance().IsConnected()) {
			VersionSyncer syncer = new VersionSyncer(SurveyListDisplay.this);
			syncer.Sync(true);
		}
		Utils.PrintDebugMemroyStatus();
		mHandler = new Handler();

	}

	@Override
	protected void onPause() {
		// Unregisters the receiver that onResume registered and hides the sync progress, which
		// onResume restores if a sync is still running.
		super.onPause();
		// unregister our receiver
		unregisterReceiver(this.mReceiver);
		mSyncBar.HideProgress(this);
	}

	@Override
	protected void onResume() {
		// Allows synchronizing again and switches the sync context unless returning from a loaded
		// survey or task. It then registers the sync receiver and binds the current page; when the
		// database check reports no issue, it shows progress for a running sync and otherwise
		// tries to send a pending support log.
		super.onResume();

		UILogic.GetInstance().PreventSynchronizing(false);
		if (mDontSwitchContext) {
			mDontSwitchContext = false;
		} else {
			UILogic.GetInstance().SwitchSyncContext(false);
		}

		IntentFilter intentFilter = SyncStateChangedArgs.filter;
		registerReceiver(this.mReceiver, intentFilter);

		BindData(mInitialBind);

		if (!Database.GetInstance().CheckForDBIssue(this)) {
			if (ServerServiceManager.GetInstance().IsSyncingSurveys()
					|| ServerServiceManager.GetInstance().IsSyncingResults()) {
				mSyncBar.ShowProgress(this, ServerServiceManager.GetInstance()
						.GetLastSyncStateChangedArgs());

			} else {
				HandleSendLog();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores which page is showing so InitUI can restore it after the activity is recreated.
		outState.putBoolean(KEY_CURRENT_PAGE_IS_TASKS, mCurrentPageIsTasks);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Send logs to support
	 */
	private void HandleSendLog() {
		// Starts the send only when a pending-log flag is set; SendToSupportTask clears that flag
		// when it finishes.
		if (GenInfo.GetShouldSendLog()) {
			new SendToSupportTask().execute();
		}

	}

	/**
	 * Disable GPS Tracking and close page
	 */
	public void FinishPage() {
		// Reached from the yes button of the close dialog; turns off GPS tracking and the sync
		// timer before the activity finishes.
		GPSLocationManager.GetInstance().DisableGPSTracking();
		ServerServiceManager.DoStopSyncTimer();
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly but asks for confirmation through the logout dialog, whose
		// yes button calls FinishPage.
		this.showDialog(DIALOG_CLOSE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Handles each request code, then always rebinds the current page without attachment
		// validation. Result code 666 from options is passed to this activity's caller and the
		// screen finishes; a chosen offline folder starts an offline upload into that path, and
		// the "Files" array from the multi-file browser is handed to the transfer screen.
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case ACTIVITY_REQUEST_LOAD_SURVEY:
			mDontSwitchContext = true;
			LoadSurveyResult();
			break;
		case ACTIVITY_REQUEST_LOAD_TASK:
			mDontSwitchContext = true;
			if (resultCode == RESULT_OK) {
				// need to turn on the sync timer
				ServerServiceManager.DoToggleSyncTimer();
			}
			break;
		case ACTIVITY_REQUEST_RUN_SURVEY:
			RunSurveyResult(resultCode);
			break;
		case ACTIVITY_REQUEST_LOAD_OPTIONS:
			ServerServiceManager.DoToggleSyncTimer();
			// Options returned 666, so this activity reports the same code to its own caller and
			// finishes.
			if (resultCode == 666) {
				this.setResult(666);
				this.finish();
			}
			break;
		case ACTIVITY_REQUEST_SYNC_OFFLINE_SELECT_FOLDER:
			if (resultCode == RESULT_OK) {
				// Offline upload writes into the folder path taken from the returned data Uri.
				String folder = intent.getData().getPath();
				new SyncResultsTask(eSyncType.UploadOffline, folder).execute();
			}
			break;
		case ACTIVITY_REQUEST_SYNC_OFFLINE_SELECT_FILE:
			if (resultCode == RESULT_OK) {
				String[] paths = intent.getStringArrayExtra("Files");
				startActivity(TransferSyncs.GetTransferIntent(this, paths,
						false));
			}
			break;

		}
		BindData(false);
	}

	private void RunSurveyResult(int resultCode) {
		// Maps the result code to a finish status and hands it with the stored ticket to UILogic,
		// which fills the out references. The list is rebound only when the returned parameters
		// report success; any exception, including one from a null result, is swallowed, and
		// onActivityResult binds again anyway.
		try {
			RefObject<ConductSurveyParameters> csp = new RefObject<ConductSurveyParameters>(
					null);
			RefObject<String> deviceIndex = new RefObject<String>(null);
			RefObject<String> status = new RefObject<String>(null);
			RefObject<IVariables> outputParams = new RefObject<IVariables>(null);
			UILogic.GetInstance().DoStartQuestionFormResult(this,
					UILogic.eQuestionFormFinishStatus.forValue(resultCode),
					mExecutionTicket, true, csp, deviceIndex, status,
					outputParams);
			if (csp.argvalue.retVal) {
				BindData(false);
			}

		} catch (Exception ex) {
		}
	}

	private void BindData(boolean inValidateAttachments) {
		// The tasks list binds on the calling thread, while the surveys list is loaded in the
		// background by LoadDataTask; only this surveys branch clears mInitialBind.
		Logger.AddDebugTrace("SurveyListDisplay::BindData - start");
		// load surveys data
		// BIND TASKS
		if (mCurrentPageIsTasks) {
			this.tasksList.BindData(inValidateAttachments);
		} else {
			mInitialBind = false;
			new LoadDataTask(inValidateAttachments).execute();
		}
		Logger.AddDebugTrace("SurveyListDisplay::BindData - end");
	}

	private void LoadTask(int inPosition) {
		// The chosen task index is passed through the static UILogic.CurrentTask rather than the
		// intent, so it must be set before MainTaskForm starts.
		UILogic.CurrentTask = inPosition;
		Intent i = new Intent(this, MainTaskForm.class);
		startActivityForResult(i, ACTIVITY_REQUEST_LOAD_TASK);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		mShowMore = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilds the menu each time it opens. The more menu shows supervisor sync only to
		// supervisors, and for other users shows the two offline items when supervisor sync is
		// enabled; the main menu's switch item names the page it will switch to and is hidden on
		// the surveys page when the client hides tasks.
		MenuInflater inflater = getMenuInflater();
		menu.clear();
		MenuItem item;
		if (mShowMore) {
			inflater.inflate(R.menu.surveylistdisplay_menu_more, menu);
			if (LoginManager.GetInstance().getUserType() == eUserType.Supervisor) {
				item = menu.findItem(R.id.surveylistdisplay_menu_item_supervisor_sync);
				item.setVisible(true);
			} else {
				item = menu.findItem(R.id.surveylistdisplay_menu_item_sync_results_offline);
				item.setVisible(GenInfo.getEnableSyncToSupervisor());
				item = menu.findItem(R.id.surveylistdisplay_menu_item_sync_results_offline_transfer);
				item.setVisible(GenInfo.getEnableSyncToSupervisor());
			}

		} else {
			inflater.inflate(R.menu.surveylistdisplay_menu, menu);
			item = menu.findItem(R.id.surveylistdisplay_menu_item_switch);
			if (mCurrentPageIsTasks) {
				item.setTitle(R.string.surveylistdisplay_menu_item_switch_survey);
				item.setIcon(R.drawable.ic_menu_survey);
			} else {
				item.setTitle(R.string.surveylistdisplay_menu_item_switch_tasks);
				item.setIcon(R.drawable.ic_menu_task);
				item.setVisible(!GenInfo.getClientHideTask());
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every id handled here and defers other ids to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.surveylistdisplay_menu_item_more:
			// Posting defers the reopen until the current menu dispatch has finished, so the menu
			// closing, which clears mShowMore in onOptionsMenuClosed, happens before this sets it
			// again.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mShowMore = true;
					openOptionsMenu();
				}
			});
			break;
		case R.id.surveylistdisplay_menu_item_switch:
			// Flips to the other page, then binds it, because BindData refreshes the list that
			// mCurrentPageIsTasks now names.
			FlipPages();
			BindData(false);
			break;
		case R.id.surveylistdisplay_menu_item_options:
			Intent openPreferences = new Intent(SurveyListDisplay.this,
					Preferences.class);
			startActivityForResult(openPreferences,
					ACTIVITY_REQUEST_LOAD_OPTIONS);
			break;
		case R.id.surveylistdisplay_menu_item_about:
			Intent myIntent = new Intent(SurveyListDisplay.this, AboutForm.class);
			startActivity(myIntent);
			break;
		case R.id.surveylistdisplay_menu_item_sync_surveys:
			new SyncSurveysTask().execute();
			break;
		case R.id.surveylistdisplay_menu_item_sync_results:
			new SyncResultsTask(eSyncType.UploadOnline, null).execute();
			break;
		case R.id.surveylistdisplay_menu_item_sync_results_offline:
			startActivityForResult(FileBrowser
					.GetFileBrowserIntent(
							this,
							FileBrowser.eType.FolderSelection,
							OfflineSyncManager.SYNC_FILE_TYPES),
					ACTIVITY_REQUEST_SYNC_OFFLINE_SELECT_FOLDER);
			break;
		case R.id.surveylistdisplay_menu_item_sync_results_offline_transfer:
			startActivityForResult(FileBrowser
					.GetFileBrowserIntent(
							this,
							FileBrowser.eType.FileSelectionMultiple,
							OfflineSyncManager.SYNC_FILE_TYPES),
					ACTIVITY_REQUEST_SYNC_OFFLINE_SELECT_FILE);
			break;
		case R.id.surveylistdisplay_menu_item_supervisor_sync:
			SupervisorForm.StartActivity(this, null, false);
			break;
		case R.id.surveylistdisplay_menu_item_logout:
			this.showDialog(DIALOG_CLOSE);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void openOptionsMenu() {
		// On screens whose size bucket is above LARGE, for example XLARGE, the configuration is
		// made to report LARGE while the superclass opens the panel and is then restored, so the
		// panel code sees a large screen; the whole screenLayout value is replaced for that
		// moment.
		Configuration config = getResources().getConfiguration();
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	private void FlipPages() {
		// Going from tasks to surveys, the incoming page slides down from one parent-height above
		// while the outgoing one slides down and out. Going the other way, the incoming page rises
		// from below while the outgoing one leaves upward.
		ViewSwitcher vs = (ViewSwitcher) findViewById(R.id.surveylistdisplay_switcher);

		AnimationSet setIn = new AnimationSet(true);
		AnimationSet setOut = new AnimationSet(true);

		Animation animationIn;
		Animation animationOut;
		if (mCurrentPageIsTasks) {
			animationIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			animationOut = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f);
		} else {
			animationIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			animationOut = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f);
		}

		// Both moves last 600 ms and the incoming one waits 300 ms, so the new page finishes at
		// 900 ms, after the old one has gone.
		animationIn.setDuration(600);
		animationOut.setDuration(600);
		animationIn.setStartOffset(300);

		setIn.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		setOut.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.accelerate_interpolator));

		setIn.addAnimation(animationIn);
		setOut.addAnimation(animationOut);

		vs.setInAnimation(setIn);
		vs.setOutAnimation(setOut);

		// With two children, showNext always shows the other page, and the flag is inverted to
		// match.
		vs.showNext();
		mCurrentPageIsTasks = !mCurrentPageIsTasks;
	}

	/**
	 * Set whenever DIALOG_SYNC_SURVEYS is built so SyncSurveysTask can drive its bars; because
	 * that task removes the dialog when it finishes, each sync builds and stores a new one.
	 */
	CustomAlertDialog mSyncSurveysDlg;

	@Override
	protected Dialog onCreateDialog(int id) {
		// A fresh dialog is prepared for most ids and configured in the switch; DIALOG_LOAD_SURVEY
		// instead returns the prebuilt loader, and an unknown id returns the empty dialog.
		CustomAlertDialog retVal = new CustomAlertDialog(this);
		switch (id) {
		case DIALOG_LOAD_SURVEY:
			retVal = mLoadSurveyDialog;
			break;
		case DIALOG_SYNC_SURVEYS:
			retVal = new CustomAlertDialog(SurveyListDisplay.this);
			mSyncSurveysDlg = retVal;
			// style and gravity of the additional progress bars
			retVal.SetAdditionalBars(4, 19);
			retVal.SetTitle(R.string.surveylistdisplay_syncingSurveysTitle)
					.SetMessage(
							getString(R.string.surveylistdisplay_syncingSurveys));

			break;
		case DIALOG_SYNC_RESULTS:
			retVal.SetProgressIndeterminate(true)
					.SetTitle(R.string.surveylistdisplay_syncingResultsTitle)
					.SetMessage(
							getString(R.string.surveylistdisplay_syncingResults));
			break;
		case DIALOG_SYNC_ERROR_SYNCING:
			retVal.SetMessage(
					R.string.surveylistdisplay_syncingErrorSyncing).SetPositiveButton(R.string.ok, null).SetTitle(
					R.string.error);
			break;
		case DIALOG_SYNC_ERROR:
			retVal.SetMessage(R.string.version_syncer_syncingError).SetPositiveButton(R.string.ok, null).SetTitle(
					R.string.error);
			break;
		case DIALOG_SYNC_ERROR_NO_NETWORK:
			retVal.SetMessage(
					R.string.surveylistdisplay_syncingError_no_network).SetPositiveButton(R.string.ok, null).SetTitle(
					R.string.error);
			break;
		case DIALOG_SYNC_ERROR_RESTRICTED:
			retVal.SetMessage(
					R.string.surveylistdisplay_syncingError_restricted_device).SetPositiveButton(R.string.ok,
					null).SetTitle(R.string.error);
			break;
		case DIALOG_SYNC_ERROR_NOT_LOGGED_IN:
			retVal.SetMessage(
					R.string.surveylistdisplay_syncingError_not_logged_in).SetPositiveButton(R.string.ok, null).SetTitle(
					R.string.error);
			break;
		case DIALOG_SYNC_ERROR_NOSD:
			retVal.SetMessage(R.string.version_syncer_syncingVersion_nosd)
					.SetPositiveButton(R.string.ok, null).SetTitle(R.string.error);
			break;
		case DIALOG_CLOSE:
			// The yes button runs FinishPage, and no simply closes the dialog.
			retVal = retVal
					.SetMessage(R.string.surveylistdisplay_logoutMessage)
					.SetPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									FinishPage();
								}
							}).SetNegativeButton(R.string.no, null)
					.SetTitle(R.string.surveylistdisplay_logoutTitle)
					.SetIcon(R.drawable.ic_dialog_warning);
			break;
		case DIALOG_SEND_TO_SUPPORT:
			// Not cancelable and has no buttons, so it stays until SendToSupportTask.onPostExecute
			// removes it.
			retVal.SetMessage(R.string.surveylistdisplay_sendToSupport_message)
					.SetCancelable(false).SetTitle(
							R.string.surveylistdisplay_sendToSupport_title);

			break;
		case DIALOG_INVALID_SURVEY:
			retVal.SetMessage(
					R.string.surveylistdisplay_invalid_survey).SetPositiveButton(R.string.ok, null).SetTitle(
					R.string.error);
			break;
		case DIALOG_SYNC_ERROR_WITH_MESSAGE:
			// The message is formatted from mSyncErrorMessage at the moment the dialog is built,
			// so that field must be set before showDialog.
			retVal.SetMessage(
					getString(
							R.string.version_syncer_syncingError_message,
							mSyncErrorMessage)).SetDialogID(DIALOG_SYNC_ERROR_WITH_MESSAGE)
					.SetPositiveButton(R.string.ok, null).SetTitle(R.string.error);
			break;
		default:
			break;
		}
		return retVal;
	}

	private void LoadSurvey(Guid inSurveyID) {
		// The success runnable opens MainForm for result, handled as ACTIVITY_REQUEST_LOAD_SURVEY,
		// and the error callback shows the load error; the loader must be stored before showDialog
		// because onCreateDialog returns the field.
		mLoadSurveyDialog = new LoadSurvey(this, DIALOG_LOAD_SURVEY,
				inSurveyID, true, new Runnable() {
					public void run() {
						SurveyListDisplay.this.startActivityForResult(
								new Intent(SurveyListDisplay.this,
										MainForm.class),
								ACTIVITY_REQUEST_LOAD_SURVEY);
					}
				}, new ParaRunnable<String>(null) {

					@Override
					public void PaRun(String inError) {
						ShowLoadError(inError);
					}
				});
		showDialog(DIALOG_LOAD_SURVEY);
	}

	private void ShowLoadError(String inError) {
		// Nothing is shown while the activity is finishing; a null or empty error falls back to
		// "Could not load survey".
		if (!isFinishing()) {
		new CustomAlertDialog(SurveyListDisplay.this).SetTitle(
				this.getString(R.string.app_name))
				.SetMessage(
						DotNetToJavaStringHelper.isNullOrEmpty(inError) ? "Could not load survey"
								: inError).SetIcon(R.drawable.ic_dialog_warning)
				.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
		}
	}

	public void RunSurvey(Guid inSurveyID) {
		// After the survey loads, the first assignment for it is looked up. When that assignment
		// maps to a subject id other than -1 and the subject lock succeeds, the form opens in edit
		// mode. When the lock sets the load-error flag, a failure message replaces the form. With
		// no assignment, the form starts with edit off and a null assignment.
		mLoadSurveyDialog = new LoadSurvey(this, DIALOG_LOAD_SURVEY,
				inSurveyID, true, new ParaRunnable<Guid>(inSurveyID) {

					@Override
					public void PaRun(Guid inSurveyID) {
						boolean edit = false;
						Assigning assign = AssigningMgr.GetInstance()
								.GetFirstAssignment(inSurveyID);
						RefObject<Boolean> outLoadError = new RefObject<Boolean>(
								false);
						if (assign != null) {
							int subjectID = AssigningMgr.GetInstance()
									.GetSubjectIDForAssigning(assign);
							if (subjectID != -1) {
								if (UILogic.GetInstance()
										.LockSubjectOfCurrentSurveyForEdit(
												inSurveyID, subjectID,
												outLoadError)) {
									edit = true;
								}
							}
						}
						// The returned ticket is kept so RunSurveyResult can match the form's
						// result.
						if (outLoadError.argvalue == false)
							mExecutionTicket = UILogic
									.GetInstance()
									.DoStartQuestionForm(
											SurveyListDisplay.this,
											ACTIVITY_REQUEST_RUN_SURVEY,
											edit, false, assign, null, null);
						else {
							// Failed to load
							ShowLoadError(getResources()
									.getString(
											R.string.mainform_msg_subject_load_failed_message));
						}
					}
				}, new ParaRunnable<String>(null) {

					@Override
					public void PaRun(String inError) {
						ShowLoadError(inError);
					}
				});
		showDialog(DIALOG_LOAD_SURVEY);
	}

	public void LoadSurveyResult() {
		if (mLoadSurveyDialog == null)
			return;
		if (!mLoadSurveyDialog.retVal)
			return;
	}

	/**
	 * Shows the loading spinner, builds the survey rows off the UI thread and binds them back on
	 * it, hiding the spinner.
	 */
	private class LoadDataTask extends
			AsyncTask<Void, Void, ArrayList<SurveyHeaderInfo>> {
		public LoadDataTask(boolean inValidateAttachments) {
			this.mValidateAttachments = inValidateAttachments;
		}

		private final boolean mValidateAttachments;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<SurveyHeaderInfo> doInBackground(Void... voids) {
			return surveysList.CreateData(mValidateAttachments);
		}

		@Override
		protected void onPostExecute(ArrayList<SurveyHeaderInfo> inData) {
			super.onPostExecute(inData);
			mLoading.setVisibility(View.GONE);
			surveysList.BindData(inData);
		}
	}

	/**
	 * Uploads results by hand, online or into an offline folder, and also serves as the OK
	 * listener for the offline-success and partial-offline dialogs, which then open the transfer
	 * screen for the offline path when supervisor sync is enabled.
	 */
	private class SyncResultsTask extends AsyncTask<Void, Void, Boolean>
			implements DialogInterface.OnClickListener {

		/**
		 * Filled by UILogic.SyncResults; the error value chooses the dialog in onPostExecute and
		 * the message text feeds some of them.
		 */
		private RefObject<String> outErrorMsg = new RefObject<String>("");
		private RefObject<UILogic.eSyncError> outSyncError = new RefObject<UILogic.eSyncError>(
				null);
		private final UILogic.SyncData mSyncData;

		public SyncResultsTask(eSyncType inSyncType, String inOfflinePath) {
			// The offline path is null for online uploads; the progress reporter forwards upload
			// percentages as sync-state broadcasts.
			this.mSyncData = new UILogic.SyncData(Guid.Empty, UILogic.GetInstance()
					.GetSurveyor(), inSyncType, inOfflinePath);
			this.mSyncData.SyncResultsProgress = new ServerSyncResultsProgress();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_SYNC_RESULTS);
			mSyncErrorMessage = "";
		}

		@Override
		protected Boolean doInBackground(Void... v) {
			// When stopping the sync timer returns false, this is treated as another sync already
			// running and no upload starts. The finally block always broadcasts EndSyncResultsGood
			// and clears the manual flag, so the sync bar closes whatever the outcome, and the
			// receiver then rebinds.
			boolean retVal = false;
			try {
				if (ServerServiceManager.DoStopSyncTimer()) {
					ServerServiceManager.GetInstance().SetManualSyncingResults(
							true);
					DoReportProgress(
							ServerService.eSyncState.StartSyncResults, 0);
					retVal = UILogic.GetInstance().SyncResults(this.mSyncData,
							this.outSyncError, this.outErrorMsg);
				} else {
					this.outSyncError.argvalue = UILogic.eSyncError.ErrorCurrentlySyncing;
				}
			} catch (Exception e) {
				this.outSyncError.argvalue = UILogic.eSyncError.ErrorGeneral;
				Logger.LogError(R.string.ERROR_SLD005E,
						Utils.GetException(e));
			} finally {
				DoReportProgress(
						ServerService.eSyncState.EndSyncResultsGood, 0);
				ServerServiceManager.GetInstance().SetManualSyncingResults(
						false);
			}

			return retVal;
		}

		@Override
		public void onClick(DialogInterface inDialog, int which) {
			if (GenInfo.getEnableSyncToSupervisor()) {
				SurveyListDisplay.this.startActivity(TransferSyncs
						.GetTransferIntent(SurveyListDisplay.this,
								new String[] { this.mSyncData.OfflinePath },
								false));
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Removes the progress dialog so the next sync builds a new one, and stops if the
			// activity is finishing, which also skips re-enabling the timer. On success, warnings
			// appear in a non-cancelable dialog; a clean offline upload gets a dialog whose OK
			// opens transfer, and a clean online one gets a centered toast. On failure, each error
			// maps to its dialog.
			removeDialog(DIALOG_SYNC_RESULTS);
			if (isFinishing())
				return;
			if (result) {
				BindData(false);
				CustomAlertDialog dialog = new CustomAlertDialog(
						SurveyListDisplay.this).SetCancelable(false)
						.SetTitle(R.string.error);
				switch (outSyncError.argvalue) {
				case WarningNothingToSync:
					dialog.SetMessage(
							R.string.surveylistdisplay_syncingError_nothing_to_sync)
							.SetPositiveButton(R.string.ok, null);
					break;
				case WarningAttachment:
					dialog.SetMessage(outErrorMsg.argvalue).SetPositiveButton(
							R.string.ok, null);
					break;
				case WarningOfflinePartialHadTasks:
					dialog.SetMessage(
							R.string.surveylistdisplay_syncingError_offline_tasks_partial)
							.SetPositiveButton(R.string.ok, this);
					break;
				case WarningNothingToSyncBecauseOfTasks:
					dialog.SetMessage(
							R.string.surveylistdisplay_syncingError_offline_tasks_nothing)
							.SetPositiveButton(R.string.ok, null);
					break;
				default:
					if (this.mSyncData.SyncDetails.SyncType == eSyncType.UploadOffline) {
						dialog.SetMessage(
								R.string.surveylistdisplay_syncingResults_success)
								.SetPositiveButton(R.string.ok, this)
								.SetTitle(R.string.app_name);

					} else {
						dialog = null;
						Toast t = Toast.makeText(UILogic.GetInstance()
								.GetContext(),
								R.string.surveylistdisplay_syncingResults_success, Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
					break;
				}
				if (dialog != null) {
					dialog.show();
				}
			} else {
				switch (outSyncError.argvalue) {
				case ErrorCurrentlySyncing:
					showDialog(DIALOG_SYNC_ERROR_SYNCING);
					break;
				case ErrorNoCredits:
					CustomAlertDialog dialog = new CustomAlertDialog(
							SurveyListDisplay.this)
							.SetMessage(outErrorMsg.argvalue)
							.SetPositiveButton(R.string.ok, null)
							.SetTitle(R.string.error);
					dialog.show();
					break;
				case ErrorNoNetwork:
					showDialog(DIALOG_SYNC_ERROR_NO_NETWORK);
					break;
				case ErrorRestrictedDevice:
					showDialog(DIALOG_SYNC_ERROR_RESTRICTED);
					break;
				case ErrorNotLoggedIn:
					try {
						showDialog(DIALOG_SYNC_ERROR_NOT_LOGGED_IN);
						Logger.LogError(R.string.ERROR_SUP003E);
						ServerLogManager
								.GetInstance()
								.AddServerLog(
										"Error syncing results, user not logged in");
					} catch (Exception e) {
						showDialog(DIALOG_SYNC_ERROR);
					}
					break;
				case ErrorShowMessage:
					mSyncErrorMessage = outErrorMsg.argvalue;
					showDialog(DIALOG_SYNC_ERROR_WITH_MESSAGE);
					break;
				default:
					showDialog(DIALOG_SYNC_ERROR);
					break;
				}
			}
			// Re-enables the background sync timer that doInBackground stopped.
			ServerServiceManager.DoEnableSyncTimer();
		}

		private void DoReportProgress(
				ServerService.eSyncState inSyncState, int inProgress) {
			try {
				if (!isFinishing()) {
					Intent intent = SyncStateChangedArgs.GetIntent(
							inSyncState, true, null, inProgress, -1);
					ServerServiceManager.GetInstance()
							.SetLastSyncStateChangedArgs(
									new SyncStateChangedArgs(intent));
					SurveyListDisplay.this.sendBroadcast(intent);

				}
			} catch (Exception e) {
				// report nothing!
			}
		}

		/**
		 * Passes each upload percentage on as a SetProgressSyncResults broadcast.
		 */
		private class ServerSyncResultsProgress extends
				UploadManager.OnServerSyncResultsProgressBase {

			@Override
			public void ReportProgress(int inPercent) {
				DoReportProgress(
						ServerService.eSyncState.SetProgressSyncResults,
						inPercent);
			}

		}
	}

	/**
	 * Downloads survey updates from the server by hand, showing progress in the
	 * DIALOG_SYNC_SURVEYS dialog and reporting the outcome through flags and the auth header it
	 * receives.
	 */
	private class SyncSurveysTask extends AsyncTask<Void, Object, Boolean> {
		private boolean mCurrentlySyncing = false;
		private boolean mNoInternet = false;
		private RefObject<AuthInfoHeader> outAuthInfoHeader = new RefObject<AuthInfoHeader>(
				null);
		/**
		 * Primary reports publish two values (count, total), and secondary reports publish four
		 * (primary count, index, secondary count, text); onProgressUpdate tells them apart by
		 * length.
		 */
		private DownloadManager.OnServerSyncProgressBase mOnServerSyncProgress = new DownloadManager.OnServerSyncProgressBase() {

			@Override
			public void ReportPrimary(int inCount, int inTotal) {
				SyncSurveysTask.this.publishProgress(inCount, inTotal);
			}

			@Override
			public void ReportSecondary(int inPrimaryCount, int inIndex,
					int inSecondaryCount, String inText) {
				SyncSurveysTask.this.publishProgress(inPrimaryCount, inIndex,
						inSecondaryCount, inText);
			}

		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mSyncErrorMessage = "";
			showDialog(DIALOG_SYNC_SURVEYS);
			// Marks a manual survey sync as running; doInBackground clears the flag in its finally
			// block.
			ServerServiceManager.GetInstance().SetManualSyncingSurveys(true);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// For example, (3, 10) sets the bar maximum to 10 and its position to 3, while (3, 1,
			// 100, "x") sets the primary bar to 3 and passes -1 instead of 100 for the secondary
			// value. Any cast or dialog exception is ignored.
			try {
				if (values.length > 2) {
					mSyncSurveysDlg.SetProgress((Integer) values[0]);
					mSyncSurveysDlg
							.SetAdditionalBarsProgress(
									(Integer) values[1],
									((Integer) values[2] == 100) ? -1
											: (Integer) values[2],
									(String) values[3]);
				} else {
					mSyncSurveysDlg.StartProgress((Integer) values[1]);
					mSyncSurveysDlg.SetProgress((Integer) values[0]);
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected Boolean doInBackground(Void... v) {
			// Three failure paths leave distinct traces: a false timer stop sets
			// mCurrentlySyncing, no connection sets mNoInternet, and an exception is logged; a
			// finishing activity leaves the result true, but onPostExecute then returns early.
			boolean retVal = true;
			try {
				if (!isFinishing()) {
					try {
						if (ServerServiceManager.DoStopSyncTimer()) {
							if (ServerConnection.GetInstance()
									.GetConnectionState() == ServerConnection.eConnectionState.Connected) {
								retVal = DownloadManager
										.CallPollServerBlocks(
												SurveyListDisplay.this,
												this.mOnServerSyncProgress,
												this.outAuthInfoHeader);
							} else {
								retVal = false;
								this.mNoInternet = true;
							}
						} else {
							this.mCurrentlySyncing = true;
							retVal = false;
						}
					} catch (Exception e) {
						retVal = false;
						Logger.LogError(R.string.ERROR_SLD003E,
								Utils.GetException(e));

					}
				}
			} finally {
				ServerServiceManager.GetInstance()
						.SetManualSyncingSurveys(false);
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Success applies pending upload updates, rebinds with attachment validation and shows
			// a centered toast. Failure is reported in order of precedence: a running sync, then
			// no network, then the login error in the auth header, then a generic error. A
			// server-supplied message is shown only when the header asks for it and it is not
			// empty.
			removeDialog(DIALOG_SYNC_SURVEYS);
			if (isFinishing()) {
				return;
			}
			if (result) {
				UILogic.GetInstance().PerformUploadToServerUpdates();
				BindData(true);
				Toast t = Toast.makeText(UILogic.GetInstance().GetContext(),
						R.string.surveylistdisplay_syncingSurveys_success,
						Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else {
				if (this.mCurrentlySyncing) {
					showDialog(DIALOG_SYNC_ERROR_SYNCING);
				} else {
					try {
						if (this.mNoInternet) {
							showDialog(DIALOG_SYNC_ERROR_NO_NETWORK);
						} else if (outAuthInfoHeader.argvalue != null) {
							switch (this.outAuthInfoHeader.argvalue
									.GetLoginError()) {
							case NotLoggedIn:
								showDialog(DIALOG_SYNC_ERROR_NOT_LOGGED_IN);
								break;
							case RestrictedDevice:
								showDialog(DIALOG_SYNC_ERROR_RESTRICTED);
								break;
							default:
								if (this.outAuthInfoHeader.argvalue
										.GetShowErrorMessage()
										&& !DotNetToJavaStringHelper
												.isNullOrEmpty(this.outAuthInfoHeader.argvalue
														.GetErrorMessage())) {
									mSyncErrorMessage = this.outAuthInfoHeader.argvalue
											.GetErrorMessage();
									showDialog(DIALOG_SYNC_ERROR_WITH_MESSAGE);
								} else {
									showDialog(DIALOG_SYNC_ERROR);
								}
								break;
							}
							// Logs a local error and a server log entry for every failure that
							// carried an auth header, whichever dialog was shown.
							Logger.LogError(R.string.ERROR_SLD008E);
							ServerLogManager
									.GetInstance()
									.AddServerLog(
											"Error syncing surveys, user not logged in");
						} else {
							showDialog(DIALOG_SYNC_ERROR);
						}
					} catch (Exception e) {
						showDialog(DIALOG_SYNC_ERROR);
					}
				}
			}
			// Re-enables the sync timer stopped in doInBackground; this is skipped when the
			// activity was finishing.
			ServerServiceManager.DoEnableSyncTimer();
		}
	}

	/**
	 * Send the local log to the server async
	 */
	private class SendToSupportTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks the screen with a non-cancelable dialog and stops the sync timer while the
			// logs are sent.
			showDialog(DIALOG_SEND_TO_SUPPORT);
			ServerServiceManager.DoStopSyncTimer();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Sends the database, the log and the subject-task log in that order; the text
			// gathered into outLog is not used afterwards.
			Logger.LogMessage("Performing Send To Support due to Pending Message");
			RefObject<StringBuilder> outLog = new RefObject<StringBuilder>(null);
			LogSender.sendDBProcess(null);
			LogSender.ProcessLog(outLog);
			LogSender.sendSubjectTaskLogProcess(null);
			return null;
		}

		@Override
		protected void onPostExecute(Void inResult) {
			// Removes the blocking dialog, restarts the sync timer and clears the flag, so
			// HandleSendLog does nothing until the flag is set again.
			removeDialog(DIALOG_SEND_TO_SUPPORT);
			ServerServiceManager.DoEnableSyncTimer();
			GenInfo.SetShouldSendLog(false);
		}
	}

	/**
	 * Turns each sync-state broadcast into arguments for OnSyncStatus, and after a good end of a
	 * results or survey sync rebinds the current page with attachment validation.
	 */
	private class SyncStateChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context inContext, Intent inIntent) {
			SyncStateChangedArgs e = new SyncStateChangedArgs(inIntent);
			OnSyncStatus(e);
			if (e.State == ServerService.eSyncState.EndSyncResultsGood
					|| e.State == ServerService.eSyncState.EndSyncSurveysGood) {
				BindData(true);
			}
		}
	}

	public void OnInvalidSurvey(Guid inSurveyID) {
		// Raised by a list view when a chosen survey cannot be used; shows the invalid-survey
		// error.
		showDialog(DIALOG_INVALID_SURVEY);
	}

	public void OnRunSurvey(Guid inSurveyID) {
		// Runs the survey directly through RunSurvey, whose result returns as
		// ACTIVITY_REQUEST_RUN_SURVEY.
		RunSurvey(inSurveyID);
	}

	public void OnOpenSurvey(Guid inSurveyID) {
		// Opens the survey in MainForm through the loader dialog.
		LoadSurvey(inSurveyID);
	}

	public void OnStartTask(int inTask) {
		// Opens the task at the given list position in MainTaskForm.
		LoadTask(inTask);
	}

	public void OnFilterTasks() {
		// Started without a request code, so no result comes back; the lists are refreshed by the
		// bind in onResume when this screen returns.
		Intent intent = new Intent(this, TasksFilter.class);
		startActivity(intent);
	}

}
