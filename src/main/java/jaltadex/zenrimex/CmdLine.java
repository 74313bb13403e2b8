/*
 * Runs as a command-line style Activity that other code starts with an action string (LOGIN, SYNC,
 * STARTSURVEY or AutoStartSurvey) and answers by returning an STGCallerResult through setResult
 * before finishing. onCreate reads the user and survey parameters from the intent and sends each
 * action through Init, which either reuses the current session or logs in through LoginProvider
 * and then runs the matching ParaRunnable callback. Survey actions may first run
 * SyncSurveysTask_StartSurvey in the background, then show the load dialog whose afterLoad
 * runnable opens a subject, task, list or new question form. Results of those child activities
 * come back to onActivityResult, which either loads the next survey or ends everything through
 * DoFinish.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import jaltadex.zenrimex.android.ConductSurveyParameters;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.LoadSurvey;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.controls.TasksListView;
import jaltadex.zenrimex.android.controls.eTasksFilter;
import jaltadex.zenrimex.cmdline.STGCallerResult;
import jaltadex.zenrimex.cmdline.STGStartSurveyParams;
import jaltadex.zenrimex.cmdline.STGUser;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.VariableInfo;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.logic.Tasks;
import jaltadex.zenrimex.logic.eSyncType;
import jaltadex.zenrimex.managers.DownloadManager;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.ServerServiceManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.managers.SurveyHeaderInfo;
import jaltadex.zenrimex.managers.SurveyManager;
import jaltadex.zenrimex.managers.eRegisterResult;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.helpers.AuthInfoHeader;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CmdLine extends Activity  {
	
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the two apart by these
	 * values.
	 */
	private static final int ACTIVITY_CONDUCT_SURVEY = 0;
	private static final int ACTIVITY_SHOW_SURVEY = 1;
	/**
	 * Dialog ids for showDialog and onCreateDialog; they share values with the request codes above
	 * but are a separate id space.
	 */
	private static final int DIALOG_LOAD_SURVEY = 1;
	private static final int DIALOG_SYNC_SURVEY = 2;

	public STGApp getApp() {
		return (STGApp) getApplication();
	}

	/**
	 * Ticket returned by DoStartQuestionForm and later handed to DoStartQuestionFormResult in
	 * onActivityResult, so both calls refer to the same run.
	 */
	Guid mExecutionTicket;
	/**
	 * Time in milliseconds of the last successful server poll; stays 0 until a poll succeeds and
	 * is compared against the sync interval before chained surveys start.
	 */
	private long mLastSynced = 0;

	/**
	 * Builds an intent whose action selects the AutoStartSurvey branch of onCreate, with survey
	 * parameters and user written into its extras.
	 */
	public static Intent GetAutoStartIntent(Context inContext, STGStartSurveyParams inParams, STGUser inUser) {
		Intent retVal = new Intent(inContext, CmdLine.class);
		retVal.setAction("AutoStartSurvey");
		inParams.WriteToIntent(retVal);
		inUser.WriteToIntent(retVal);
		return retVal;
	}
	
	/**
	 * Swallows any exception so that a logging failure never interrupts the command being run.
	 */
	private void Log(String inComment) {
		try {
			SubjectLogManager.GetInstance().AddLogGeneral(SubjectLogManager.eSubjectLogAction.CmdLineCall, inComment);
		} catch (Exception ex) {
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		STGCallerResult retVal = new STGCallerResult();
		// Each branch below reports its outcome through the callbacks given to Init; Init returns
		// true on both of its paths, so the DoFinish calls after it are reached only if that
		// changes.
		String action = this.getIntent().getAction();
		STGUser user = STGUser.ReadFromIntent(this.getIntent());
		
		// Actions are matched case-insensitively, so "login" and "LOGIN" take the same path.
		if (action.compareToIgnoreCase("LOGIN")==0) {
			Log("OnCreate::" + action);
			if (!Init(user,retVal,true, ActionLoginSucceeded_Login, ActionLoginFailed,null)) {
				DoFinish(retVal);	
			}
		}
		else if (action.compareToIgnoreCase("SYNC")==0) {
			Log("OnCreate::" + action);
			if (!Init(user,retVal,true, ActionLoginSucceeded_Sync, ActionLoginFailed,null)) {
				DoFinish(retVal);	
			}
		}
		else if (action.compareToIgnoreCase("STARTSURVEY")==0) {
			STGStartSurveyParams ssp = STGStartSurveyParams.ReadFromIntent(this.getIntent());
			Log(String.format("OnCreate::%1$s %2$s", action, ssp.GetDescription()));
			if (!Init(user,retVal,true, ActionLoginSucceeded_StartSurvey, ActionLoginFailed,ssp)) {
				DoFinish(retVal);	
			}
		}
		else if (action.compareToIgnoreCase("AutoStartSurvey")==0) {
			STGStartSurveyParams ssp = STGStartSurveyParams.ReadFromIntent(this.getIntent());
			Log(String.format("OnCreate::%1$s %2$s", action, ssp.GetDescription()));
			if (!Init(user,retVal,true, ActionLoginSucceeded_AutoStartSurvey, ActionLoginFailed,ssp)) {
				DoFinish(retVal);
			} 
		}		
		else {
			retVal.ErrorText = "Action not defined";
			Log(String.format("OnCreate::%1$s %2$s", action, retVal.ErrorText));
			DoFinish(retVal);
		}
	}

	/**
	 * Background poll of the server for survey blocks, used when a requested survey is missing
	 * locally, for auto start, and for refreshing between chained surveys.
	 */
	private class SyncSurveysTask_StartSurvey extends AsyncTask<Void, Integer, Boolean> {

		private boolean mCurrentlySyncing = false;
		private STGStartSurveyParams mSSP;
		/**
		 * When false, no dialog is shown or removed and the result is ignored; only the sync timer
		 * is re-enabled, so a null parameter object is acceptable in that mode.
		 */
		private final boolean mIsInForeground;
		/**
		 * When true, the task reports success even if the poll failed, and the later lookup falls
		 * back to the first available survey.
		 */
		private final boolean mFromAutoStart;

		public SyncSurveysTask_StartSurvey(STGStartSurveyParams inSSP, boolean inFromAutoStart, boolean inIsInForeground) {
			mSSP = inSSP;
			mFromAutoStart = inFromAutoStart;
			mIsInForeground = inIsInForeground;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			if (mIsInForeground) {
				CmdLine.this.showDialog(DIALOG_SYNC_SURVEY);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean retVal = true;
			try {
				// The sync timer is stopped for the duration of the poll and re-enabled in
				// onPostExecute on every path.
				ServerServiceManager.DoStopSyncTimer();
				RefObject<AuthInfoHeader> authInfoHeader = new RefObject<AuthInfoHeader>(null);
				// Only a successful poll updates mLastSynced; a failure or exception leaves the
				// previous time in place.
				if (DownloadManager.CallPollServerBlocks(CmdLine.this, null, authInfoHeader)) {
					CmdLine.this.mLastSynced = (new Date()).getTime();
				} else {
					retVal = false;
				}
			}
			catch (Exception ex) {
				retVal = false;
			}
			// Example: a failed poll gives false, but with mFromAutoStart true the task still
			// returns true and continues with whatever surveys are stored.
			return retVal || mFromAutoStart;
		}

		protected void onPostExecute(Boolean inResult) {
			if (mIsInForeground) {
				CmdLine.this.removeDialog(DIALOG_SYNC_SURVEY);
				ServerServiceManager.DoEnableSyncTimer();
				if (inResult) {
					// The lookup is repeated after the poll because the survey may have just been
					// downloaded; the found id is stored in the Activity field that onCreateDialog
					// reads.
					CmdLine.this.mSurveyID = FindSurvey(mSSP,mFromAutoStart);
					CmdLine.this.mExternParams = mSSP.ExternParams;
					// A non-empty id must be in mSurveyID before showDialog, because
					// onCreateDialog passes that field to LoadSurvey when the dialog is built.
					if (mSurveyID.compareTo(Guid.Empty) != 0) {
						CmdLine.this.showDialog(DIALOG_LOAD_SURVEY);
					} else if (mShowTasks){
						Intent intent = new Intent(CmdLine.this, SurveyListDisplay.class);
						intent.putExtra("ForceView", true);
						startActivityForResult(intent, ACTIVITY_SHOW_SURVEY);
					} else {
						STGCallerResult retVal = new STGCallerResult();
						retVal.ErrorText = "Could not find survey";
						retVal.Success = false;
						CmdLine.this.DoFinish(retVal);
					}
				} else {
					if (mCurrentlySyncing) {
					}
					// A failed poll without auto start ends the call with
					// START_SURVEY_CouldNotSync set so the caller can tell a sync failure from a
					// missing survey.
					STGCallerResult retVal = new STGCallerResult();
					retVal.ErrorText = "Survey not found, could not sync";
					retVal.START_SURVEY_CouldNotSync = true;
					retVal.Success = false;
					CmdLine.this.DoFinish(retVal);
				}
			} else {
				ServerServiceManager.DoEnableSyncTimer();
			}
		}
	}
	
	/**
	 * Launch options copied from STGStartSurveyParams by the login callbacks and read later by the
	 * afterLoad runnable; mTaskID uses -1 for no task.
	 */
	String mDeviceIndex;
	HashMap<String, String> mExternParams;
	boolean mOnlyLoad; 
	boolean mShowTasks;
	int mTaskID = -1;

	/**
	 * Builds the dialogs shown by showDialog; the sync dialog is removed with removeDialog, so it
	 * is built again on each sync.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog retVal = null;

		switch (id) {

		// The afterLoad runnable is handed to LoadSurvey and picks one launch path, checking
		// device index first, then task ID, then OnlyLoad, and otherwise starting a new survey.
		case DIALOG_LOAD_SURVEY: 
			final Runnable afterLoad = new Runnable() {
				public void run() {
					if (!DotNetToJavaStringHelper.isNullOrEmpty(mDeviceIndex)) {
						// The device index is expected as an SID and an index joined by a hyphen,
						// e.g. "D12-3" becomes "12-3", giving sid 12 and index 3; every 'd' is
						// removed, not only a leading one.
						String s = mDeviceIndex.toLowerCase().trim().replace("d", "");
						String strSID  = s.substring(0, s.indexOf("-"));
						String strIndex  = s.substring(s.indexOf("-") + 1);
						// Without a hyphen, indexOf returns -1 and substring throws, and
						// non-numeric parts make parseInt throw, so the index must follow that
						// form.
						Integer sid = Integer.parseInt(strSID);
						Integer index = Integer.parseInt(strIndex);					
						int subjectID = Database.GetInstance().GetSubjectIDByDeviceIndexAndSID(index, sid);
						// -1 from the database lookup means no subject matches that SID and index,
						// and the call ends with "Could not find subject".
						if (subjectID != -1) {
							RefObject<Boolean> loadError = new RefObject<Boolean>(null);
							UILogic.GetInstance().LockSubjectOfCurrentSurveyForEdit(mSurveyID, subjectID, loadError);
							// The subject must be locked for editing before the question form
							// opens; a lock error ends the call instead.
							if (loadError.argvalue) {
								STGCallerResult retVal = new STGCallerResult();
								retVal.ErrorText = "Could not lock subject";
								retVal.Success = false;
								CmdLine.this.DoFinish(retVal);
							} 
							else {
								// Start
								mExecutionTicket = UILogic.GetInstance().DoStartQuestionForm(CmdLine.this,0, true, false,null, null, new VariableInfo(null, false, mExternParams));
							}
						} else {
							STGCallerResult retVal = new STGCallerResult();
							retVal.ErrorText = "Could not find subject";
							retVal.Success = false;
							CmdLine.this.DoFinish(retVal);
						} 
					} else if (mTaskID != -1) {
						// try to locate job
						RefObject<Tasks> tasks = new RefObject<Tasks>(null);
						TasksListView.LoadTasksData(tasks,null, true,false);
						boolean success = false;
						// Scans UILogic.CurrentTasks for the requested task ID and stores the
						// position of the first match in UILogic.CurrentTask before MainTaskForm
						// is started.
						if (UILogic.CurrentTasks!=null) {
							for (int i = 0; i < UILogic.CurrentTasks.size(); i++) {
								if (UILogic.CurrentTasks.get(i).getTaskID() == mTaskID) {
									UILogic.CurrentTask = i;
									success = true;
									break;
								}
							}
						}
						if (success) {
							// show this job
							CmdLine.this.startActivityForResult(new Intent(CmdLine.this, MainTaskForm.class), ACTIVITY_SHOW_SURVEY);
						} else {
							STGCallerResult retVal = new STGCallerResult();
							retVal.ErrorText = "Could not find task";
							retVal.Success = false;
							CmdLine.this.DoFinish(retVal);
						}
					} else if (mOnlyLoad) {
						// go to view survey form
						if (mShowTasks) {
							if (!Guid.IsNullOrEmpty(mSurveyID)){							
								UILogic.CurrentTasksFilter = new ArrayList<eTasksFilter>();
								UILogic.CurrentTasksFilter.add(eTasksFilter.Survey);
								UILogic.CurrentTaskFilterValues = new Task();
								UILogic.CurrentTaskFilterValues.setSurveyID(mSurveyID);
							}
							Intent intent = new Intent(CmdLine.this, SurveyListDisplay.class);
							intent.putExtra("ForceView", true);
							startActivityForResult(intent, ACTIVITY_SHOW_SURVEY);
						} else {
							CmdLine.this.startActivityForResult(new Intent(CmdLine.this, MainForm.class), ACTIVITY_SHOW_SURVEY);
						}
					} else {
						// start survey
						mExecutionTicket = UILogic.GetInstance().DoStartQuestionForm(CmdLine.this, 0, false, false,null,null, new VariableInfo(null, false, mExternParams));

					}

				}
			};
			// The literal 1 passed here equals DIALOG_LOAD_SURVEY.
			retVal = new LoadSurvey(this, 1/*DIALOG_LOAD_SURVEY*/, mSurveyID, false, afterLoad, null);
			break;

		// Non-cancelable progress dialog shown while a sync task runs in the foreground.
		case DIALOG_SYNC_SURVEY:
			retVal = new CustomAlertDialog(this);
			((CustomAlertDialog) retVal).SetCancelable(false);
			((CustomAlertDialog) retVal).SetAdditionalBars(4, 19);
			((CustomAlertDialog) retVal).SetTitle(R.string.surveylistdisplay_syncingSurveysTitle).SetMessage(
					getString(R.string.surveylistdisplay_syncingSurveys));
			break;
		}

		return retVal;
	}

	/**
	 * Survey chosen for the current call; set by FindSurvey in the StartSurvey callback or after a
	 * sync, and read by onCreateDialog and the reload in onActivityResult.
	 */
	Guid mSurveyID;

	/**
	 * Handles the SYNC action: uploads results and then polls survey blocks, reporting each half
	 * separately in the result.
	 */
	private class SyncAllTask_Sync extends AsyncTask<Void, Integer, Boolean> {

		private boolean mCurrentlySyncing = false;
		/**
		 * Both flags start as failed and are cleared only when their step succeeds, so steps that
		 * never ran are reported as failed.
		 */
		private boolean mSyncResultsFailed = true;
		private boolean mSyncSurveysFailed = true;

		private RefObject<String> outErrorMsg = new RefObject<String>("");
		private RefObject<AuthInfoHeader> outAuthInfoHeader = new RefObject<AuthInfoHeader>(null);
		private RefObject<Boolean> outNoNetwork = new RefObject<Boolean>(false);
		private RefObject<String> outAttachError = new RefObject<String>(null);

		public SyncAllTask_Sync() {
			
		}
		
		protected void onPreExecute() {
			super.onPreExecute();

			CmdLine.this.showDialog(DIALOG_SYNC_SURVEY);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean retVal = true; 

			try {
				// If the sync timer cannot be stopped, a sync is treated as already running and
				// nothing is uploaded or polled.
				if (!ServerServiceManager.DoStopSyncTimer()) {
					mCurrentlySyncing = true;
					retVal = false;
				} else {
					RefObject<UILogic.eSyncError> outSyncError = new RefObject<UILogic.eSyncError>(null);
					UILogic.SyncData syncData = new UILogic.SyncData(Guid.Empty, UILogic.GetInstance().GetSurveyor(), eSyncType.UploadOnline, null);
					// Results are uploaded first; only after that succeeds are surveys polled, so
					// a failed upload leaves SYNC_SurveysFailed true as well.
					if (UILogic.GetInstance().SyncResults(syncData, outSyncError,outErrorMsg)) {
						mSyncResultsFailed = false;
						if (DownloadManager.CallPollServerBlocks(CmdLine.this, null, outAuthInfoHeader)) {
							mSyncSurveysFailed = false;
						} else {
							retVal = false;
						}
					} else {
						retVal = false;
					}
				}
			} catch (Exception ex) {
				retVal = false;
			}

			return retVal;
		}

		/**
		 * Always finishes the Activity, with Success equal to the task result and the two failure
		 * flags copied for the caller.
		 */
		@Override
		protected void onPostExecute(Boolean inResult) {
			CmdLine.this.removeDialog(DIALOG_SYNC_SURVEY);
			ServerServiceManager.DoEnableSyncTimer();
			
			STGCallerResult retVal = new STGCallerResult();
						
			retVal.ErrorText = "";
			retVal.SYNC_ResultsFailed = mSyncResultsFailed;
			retVal.SYNC_SurveysFailed  = mSyncSurveysFailed;
			retVal.Success = inResult;
				
			// finish
			CmdLine.this.DoFinish(retVal);

		}
	}
	
	/**
	 * Runs when a finished survey asks to run more: starts the next question form, preferring a
	 * freshly loaded survey over the one already held in the parameters.
	 */
	ParaRunnable<ConductSurveyParameters> mOnActivityResultAfterLoad = new ParaRunnable<ConductSurveyParameters>(null) {
		public void PaRun(ConductSurveyParameters inCSP) {
			// survey might have loaded, otherwise will use the instance survey
			if (UILogic.GetInstance().GetCurrSurvey() != null) {
				inCSP.SetSurvey(UILogic.GetInstance().GetCurrSurvey());
			}						
			UILogic.GetInstance().DoStartQuestionForm(CmdLine.this, inCSP);
			
			// before starting the next survey, update to the most recent version
			if (inCSP.getSurvey()!=null && inCSP.getSurvey().getSurvey().getKioskSyncSurveys() && (mLastSynced + GenInfo.GetInstance().GetSyncInterval()) < (new Date()).getTime()) {
				// Runs in background mode with no parameters, so it shows no dialog and only
				// refreshes stored surveys for the next run.
				new SyncSurveysTask_StartSurvey(null, false, false).execute();
			}
			
		}
	};
	
	/**
	 * Resolves a survey id from the parameters: an empty id with a name is looked up by name, and
	 * an id that SurveyManager does not have becomes Guid.Empty.
	 */
	protected Guid FindSurvey(STGStartSurveyParams ssp, boolean inGetFirst) {
		Guid g = ssp.SurveyID;
		if (g.equals(Guid.Empty) && !DotNetToJavaStringHelper.isNullOrEmpty(ssp.SurveyName)) {
			g = SurveyManager.GetInstance().FindSurvey(ssp.SurveyName);
		} else if (!SurveyManager.GetInstance().HasSurvey(g, -1)) {
			g = Guid.Empty;
		}
		
		// With inGetFirst set, an unresolved id falls back to the first stored survey header; if
		// none exist the result stays empty.
		if (Guid.IsNullOrEmpty(g) && inGetFirst) {
			ArrayList<SurveyHeaderInfo> headers = SurveyManager.GetInstance().GetSurveyHeaderInfos();
			if (headers != null && headers.size()>0) {
				g = headers.get(0).GID;
			}
		}
		return g;
	}	
	
	/**
	 * Turns child activity results into the caller's result, or keeps the Activity alive when a
	 * survey should run again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		

		if (requestCode == ACTIVITY_CONDUCT_SURVEY) { 
			// fill return params
			STGCallerResult retVal = new STGCallerResult();
			
			RefObject<ConductSurveyParameters> csp = new RefObject<ConductSurveyParameters>(null);			
			
			try {
				// The child's resultCode is read as a question form finish status, whose text
				// becomes ErrorText on success.
				UILogic.eQuestionFormFinishStatus finishStatus = UILogic.eQuestionFormFinishStatus.forValue(resultCode);
				Log("onActivityResult::" + finishStatus.toString());
			
				RefObject<String> deviceIndex = new RefObject<String>(null);
				RefObject<String> status = new RefObject<String>(null);
				RefObject<IVariables> outputParams = new RefObject<IVariables>(null);
				
				// Output values come back through RefObject holders and are copied into the
				// result; any exception turns the result into a failure carrying the exception
				// text.
				boolean submitted = UILogic.GetInstance().DoStartQuestionFormResult(this, finishStatus,mExecutionTicket, false,csp,  deviceIndex, status, outputParams);
				
				retVal.Success = true;
				retVal.START_SURVEY_SubjectSubmitted = submitted;
				retVal.START_SURVEY_DeviceIndex = deviceIndex.argvalue;
				retVal.START_SURVEY_Status = status.argvalue;
				retVal.OutputParams = outputParams.argvalue;
				retVal.ErrorText = finishStatus.toString();
			} catch (Exception ex) {
				retVal.Success = false;
				retVal.ErrorText = ex.toString();
			}
			// When the run asks for more, the survey is reloaded and mOnActivityResultAfterLoad
			// starts the next form, so DoFinish is not called and this method runs again after
			// that form.
			if (csp.argvalue!=null && csp.argvalue.innerRunMore) {
				mOnActivityResultAfterLoad.SetParam(csp.argvalue);
				new LoadSurvey(CmdLine.this, /*inDialogID*/1, mSurveyID, false, mOnActivityResultAfterLoad, null).show();
			} else {
				DoFinish(retVal);
			}
		} else if (requestCode == ACTIVITY_SHOW_SURVEY) {
			STGCallerResult retVal = new STGCallerResult();
			retVal.Success = true;
			DoFinish(retVal);
		}
	}
	
	/**
	 * Login failure ends the call with "Login failed"; Success is not set here.
	 */
	ParaRunnable<Object> ActionLoginFailed = new ParaRunnable<Object>(null) {
		public void PaRun(Object o) {
			STGCallerResult retVal = new STGCallerResult();
			retVal.ErrorText = "Login failed";
			DoFinish(retVal);
		}
	};
	
	ParaRunnable<Object> ActionLoginSucceeded_Login = new ParaRunnable<Object>(null) {
		public void PaRun(Object o) {
			STGCallerResult retVal = new STGCallerResult();
			retVal.ErrorText = "Login succeeded";
			retVal.Success = true;
			DoFinish(retVal);
		} 
	};	
	
	/**
	 * For SYNC, login is followed by the background sync task, which ends the Activity when done.
	 */
	ParaRunnable<Object> ActionLoginSucceeded_Sync = new ParaRunnable<Object>(null) {
		public void PaRun(Object o) {
			
				new SyncAllTask_Sync().execute();
			
		} 
	};	
	
	
	/**
	 * The parameter object is the STGStartSurveyParams that onCreate passed into Init.
	 */
	ParaRunnable<Object> ActionLoginSucceeded_StartSurvey = new ParaRunnable<Object>(null) {
		public void PaRun(Object o) {
			STGStartSurveyParams ssp = (STGStartSurveyParams) o;
			
			mSurveyID = FindSurvey(ssp,false);
			mDeviceIndex = ssp.DeviceIndex;
			mExternParams = ssp.ExternParams;
			mOnlyLoad = ssp.OnlyLoad;
			mShowTasks = ssp.ShowTasks;
			mTaskID = ssp.TaskID;
			
			
			// A survey already stored locally is loaded at once; otherwise a foreground sync runs
			// first and retries the lookup.
			if (mSurveyID.compareTo(Guid.Empty)!=0) {
				showDialog(DIALOG_LOAD_SURVEY);
			} else {
				new SyncSurveysTask_StartSurvey(ssp, false, true).execute();				
			}
		} 
	};	
	
	/**
	 * Unlike STARTSURVEY, this never looks the survey up before syncing, and the sync task falls
	 * back to the first survey when none matches.
	 */
	ParaRunnable<Object> ActionLoginSucceeded_AutoStartSurvey = new ParaRunnable<Object>(null) {
		public void PaRun(Object o) {
			STGStartSurveyParams ssp = (STGStartSurveyParams) o;
			
			mDeviceIndex = ssp.DeviceIndex;
			mExternParams = ssp.ExternParams;
			mOnlyLoad = ssp.OnlyLoad;
			mShowTasks = ssp.ShowTasks;
			mTaskID = ssp.TaskID;
				
			try {
				SubjectLogManager.GetInstance().AddLogGeneral(SubjectLogManager.eSubjectLogAction.AutoStart, null);								
			} catch (Exception ex) {}

			// Called before the sync task starts, so it takes effect before the poll runs.
			ServerServiceManager.PreventSurveySync(true);
			new SyncSurveysTask_StartSurvey(ssp, true, true).execute();
			
		} 
	};	


	/**
	 * Starts the command with a session: an existing one is reused when user name and organization
	 * match, otherwise a login is started.
	 */
	private boolean Init(STGUser user,STGCallerResult ioRetObject, boolean inShowUI, ParaRunnable<Object> inCallOnLogin, ParaRunnable<Object> inCallOnLoginFailed, Object inParam) {
		boolean retVal = false;
		
		// Both names are compared case-insensitively with the current session; in that case
		// inCallOnLogin runs synchronously inside onCreate.
		if (UILogic.mLoggedIn && user.UserName!=null && user.UserName.compareToIgnoreCase(UILogic.GetInstance().GetUserName())==0 && user.Organization!=null && user.Organization.compareToIgnoreCase(UILogic.GetInstance().GetOrgName())==0) {
			retVal = true;
			inCallOnLogin.PaRun(inParam);
		} else {
			// The login runs through LoginLogic, and the outcome arrives later through Loggedin or
			// ShowLoginError on the provider.
			LoginProvider lp = new LoginProvider(user,inParam);
			lp.Start(inCallOnLogin, inCallOnLoginFailed);
			retVal = true;
		}
		
		return retVal;
	}

	/**
	 * Supplies LoginLogic with the credentials from the intent and turns its outcome into the
	 * stored callbacks; its progress and dialog hooks do nothing, so no login UI is shown here.
	 */
	class LoginProvider implements LoginLogic.ILoginLogicProvider {

		LoginLogic mLoginLogic;
		
		STGUser mUser;
		Object mParam;
		
		ParaRunnable<Object> mCallOnLogin;
		ParaRunnable<Object> mCallOnLoginFailed;

		public LoginProvider(STGUser inUser, Object inParam) {
			mUser = inUser;
			mParam = inParam;
			mLoginLogic = new LoginLogic(this,false);
			
		}

		@Override
		public void AskLoginServer() {
			mLoginLogic.LoginServer();
		}

		/**
		 * Callbacks must be stored before Login is called, because Loggedin and ShowLoginError run
		 * them.
		 */
		public void Start(ParaRunnable<Object> inCallOnLogin,
				ParaRunnable<Object> inCallOnLoginFailed) {
			
			mCallOnLogin = inCallOnLogin;
			mCallOnLoginFailed = inCallOnLoginFailed;			
			
			mLoginLogic.Login();
		}

		@Override
		public String GetOrganization() {
			return mUser.Organization;
		}

		@Override
		public void SetOrganization(String inName) {
		}

		@Override
		public String GetPassword() {
			return mUser.Password;
		}

		@Override
		public String GetUserName() {
			return mUser.UserName;
		}

		@Override
		public void SetUserName(String inName) {
		}

		/**
		 * Marks the app as logged in, toggles the sync timer and then runs the success callback
		 * with the stored parameter.
		 */
		@Override
		public void Loggedin(boolean inFromCache) {
			STGApp.sAfterLogin = true;
			ServerServiceManager.DoToggleSyncTimer();
			mCallOnLogin.PaRun(mParam);		
		}

		@Override
		public void RemoveCacheDialog() {			
		}

		@Override
		public void RemovePrgoressDialog() {				
		}

		@Override
		public void SetProgress(int inValue) {
			
		}

		@Override
		public void SetProgressSecondary(int inIndex, int inValue, String inText) {			
		}

		@Override
		public void ShowLoginCacheDialog() {			
		}

		@Override
		public void ShowLoginCachedUserModeDialog() {		
		}

		/**
		 * Every login result code leads to the same failure callback; the specific result is not
		 * passed on.
		 */
		@Override
		public void ShowLoginError(LoginManager.eLoginResults inLoginResult) {
			mCallOnLoginFailed.PaRun(mParam);
		}

		@Override
		public void ShowLoginProgressDialog() {	
		}

		@Override
		public void StartProgress(int inMax) {
		}

		@Override
		public STGApp getApp() {
			return CmdLine.this.getApp();
		}

		@Override
		public void setMessage(int inMessageID) {
		}

		@Override
		public void Registered() {	
		}

		@Override
		public void RemoveRegisterProgressDialog() {
		}

		@Override
		public void ShowRegisterProgressDialog() {			
		}
		@Override
		public ArrayList<WebService.RegisterParam> GetRegisterParams() {
			return null;
		}
		@Override
		public void RegisterFailed(eRegisterResult inReg, String inError) {
			
		}
		/**
		 * Returns null rather than the enclosing Activity.
		 */
		@Override
		public Activity getActivity() {
			return null;
		}
		
	}	
	
	/**
	 * Single exit point: writes the result into the reply intent, logs the success flag and
	 * finishes the Activity.
	 */
	private void DoFinish(STGCallerResult retVal) {
		Log("DoFinish::" + retVal.Success);
		Intent ret = new Intent();
		retVal.WriteToIntent(ret);		
		// Success selects RESULT_OK, anything else RESULT_CANCELED; the full result still travels
		// in the intent either way.
		setResult(retVal.Success ? RESULT_OK : RESULT_CANCELED, ret);
		finish();
	}
	
}
