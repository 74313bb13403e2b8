/*
 * Coordinates screens, the database and the sync service for the app, and is normally reached
 * through CreateInstance and GetInstance. A survey is loaded into mCurrAndroidSurvey, and an
 * interview starts by registering a ConductSurveyParameters object under a ticket and launching
 * QuestionForm with that ticket. The matching result method reads the ticket back, saves or
 * deletes the subject, updates tasks, multimedia and sync, and then either loops into another
 * interview or clears the ticket. Subject completion and deletion, result-count and survey-name
 * caches, and result upload online or into an offline .std file all go through here. Two
 * SyncContext objects hold the online and offline surveyor, and SwitchSyncContext picks which one
 * GetSurveyor returns. Init binds services and starts the misc-data and time-snapshot timers, and
 * Kill undoes that work.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.Toast;

import jaltadex.zenrimex.Dimensions.Runner.ScriptableAndroidSurvey;
import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.ConductSurveyParameters;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.DAL.SubjectSync;
import jaltadex.zenrimex.android.DAL.TaskFilter;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.eTasksFilter;
import jaltadex.zenrimex.compatability.CipherStreams;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.execute_engine.CoordinatesImpl;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.Assigning;
import jaltadex.zenrimex.logic.Attachment;
import jaltadex.zenrimex.logic.BucketName;
import jaltadex.zenrimex.logic.BucketSubject;
import jaltadex.zenrimex.logic.InstanceBucket;
import jaltadex.zenrimex.logic.LocationProp;
import jaltadex.zenrimex.logic.QuestionAttachment;
import jaltadex.zenrimex.logic.QuestionAttachments;
import jaltadex.zenrimex.logic.SrvAttachHeader;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Task;
import jaltadex.zenrimex.logic.Tasks;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eDeviceSetting;
import jaltadex.zenrimex.logic.eQuestionAttachmentSourceType;
import jaltadex.zenrimex.logic.eSurveyAttachmentType;
import jaltadex.zenrimex.logic.eSyncType;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.managers.AssigningMgr;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.AttachmentManager;
import jaltadex.zenrimex.managers.BucketManager;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.managers.MiscDataManager;
import jaltadex.zenrimex.managers.OfflineSyncManager;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.ServerServiceManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.managers.SurveyHeaderInfo;
import jaltadex.zenrimex.managers.SurveyManager;
import jaltadex.zenrimex.managers.TaskLogManager;
import jaltadex.zenrimex.managers.TaskManager;
import jaltadex.zenrimex.managers.UILogicBase;
import jaltadex.zenrimex.managers.UploadManager;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.multimedia.MultimediaItem;
import jaltadex.zenrimex.multimedia.eViewerType;
import jaltadex.zenrimex.services.ServerConnection;
import jaltadex.zenrimex.services.ServerService;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.helpers.OnServerSyncResultsProgress;
import jaltadex.zenrimex.userlogic.interfaces.IExternalQuotaMgr;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.STGAttachmentItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class UILogic extends UILogicBase {
	/**
	 * Lazy cache of result counts per survey ID for the current surveyor. Null means not loaded
	 * yet: GetSurveyResultCount fills it from the database on first use, IncResultCount and
	 * DecResultCount only adjust it once it is loaded, and ClearResultCount sets it back to null
	 * to force a reload.
	 */
	private HashMap<Guid, Integer> mResultCount;
	/**
	 * The survey set by LoadSurvey and cleared by UnloadSurvey. The GetCurrentSurvey* delegates,
	 * DeleteSubjectOfCurrentSurvey, LockSubjectOfCurrentSurveyForEdit,
	 * CheckLimitConcurrentInterviews and HasFreeQuotaToConductSurvey dereference it directly, so
	 * they need a loaded survey.
	 */
	private AndroidSurvey mCurrAndroidSurvey;
	/**
	 * Reset to false when a question form starts and set to true by PerformUploadToServerUpdates.
	 * DoStartQuestionFormResult copies a true value into csp.outRefreshView, so the caller
	 * refreshes its subject list when a sync finished while the interview was open.
	 */
	protected boolean mNeedRefreshSubjectListDuringSurvey = false;
	/**
	 * Upper bound on GenerateSID calls in DoCheckSID, so at most three server requests are made
	 * for one check.
	 */
	public static final int kGenerateSIDMaxRetries = 3;
	public AndroidSurvey ActivityStarter;
	public static boolean mLoggedIn = false;
	/**
	 * Survey-name cache used by GetSurveyName. Only names that were found get stored, so an
	 * unknown survey ID is looked up in the database again on every call. Init replaces the map
	 * and ClearSurveyNamesCache empties it.
	 */
	protected HashMap<Guid, String> mSurveysNames = new HashMap<Guid, String>();
	public static Object lockObject = new Object();
	public static List<Task> CurrentTasks;
	public static int CurrentTask;
	/**
	 * Init resets this field and the two filter fields below to null, so a new login starts with
	 * no task filter left from the previous session.
	 */
	public static Task CurrentTaskFilterValues;
	public static List<eTasksFilter> CurrentTasksFilter;
	public static HashMap<LocationProp, String> CurrentLocationPropsTasksFilter;
	/**
	 * Created lazily by GetQuotaMgr and dropped to null by Init and Kill. GetQuotaMgr only reads
	 * from it, so a survey with no entry gets null.
	 */
	protected HashMap<Guid, IExternalQuotaMgr> mExternalQuotaMgr = null;
	public final int kNoREALTimeChange = 2;

	private Timer mTimeChangeTimer;
	MyTimeChangeTimerTask mTCT;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * constructs UILogic. handleMessage ignores every message it receives.
	 */
	public Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Creates the instance only on the first call. Later calls return the existing object and
	 * ignore ctx.
	 */
	public static UILogic CreateInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new UILogic(ctx);
		}
		return (UILogic) sInstance;
	}

	/**
	 * Casts the base class's sInstance, so whatever sets it must store a UILogic.
	 */
	public static UILogic GetInstance() {
		return (UILogic) sInstance;
	}

	public static int Mainform_Current_Tab = 0;

	/**
	 * True from DoStartQuestionForm until one of the result methods runs. LastTrySaveCurrentResult
	 * only saves, and OnGpsLocation only forwards a fix, while this is set.
	 */
	boolean mQuestionFormRunning = false;

	/**
	 * Holds the input and running totals of one sync run. SyncResults and its helpers read
	 * SyncDetails and Surveyor from it, and the offline fields are used only for UploadOffline.
	 */
	public static class SyncData {
		public Guid SurveyID;
		public Surveyor Surveyor;
		public Guid SyncKey;
		public List<Integer> SubjectIds;
		public List<MultimediaItem> TotalAttachments;
		public int MinSubjectOffset = 0;
		public int MaxSubjectOffset = 0;
		public SubjectSync SyncDetails;
		public int Iteration = 0;
		public int TotalSubjectCount = 0;
		public int TotalTaskCount = 0;

		public String OfflinePath;
		public XmlWriter OfflineOutput;

		/**
		 * Each instance gets a fresh SyncKey, which also names the folder that offline attachments
		 * are moved to. The offline file is named Sync_<surveyor name>_<timestamp>.std. If that
		 * name is taken, a counter is added: when Sync_A_T.std exists the loop tries
		 * Sync_A_T_1.std, then Sync_A_T_2.std, until a free name is found.
		 */
		public SyncData(Guid inSurveyID, Surveyor inSurveyor, eSyncType inSyncType, String inOfflinePath) {
			SurveyID = inSurveyID;
			Surveyor = inSurveyor;
			SyncKey = Guid.NewGuid();
			SyncDetails = new SubjectSync(SyncKey, inSurveyor.getUserID(), inSurveyor.getName(), inSyncType);
			if (!DotNetToJavaStringHelper.isNullOrEmpty(inOfflinePath)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
				String date = dateFormat.format(new Date());
				String name = String.format("Sync_%1$s_%2$s", inSurveyor.mName, date);
				int i = 1;
				String finalName = name + ".std";
				while (new File(inOfflinePath, finalName).exists()) {
					finalName = String.format("%1$s_%2$s.std", name, i++);
				}

				// TotalAttachments is allocated only in this branch, and the finally block of
				// SyncResults iterates it for UploadOffline. An offline run therefore needs a
				// non-empty inOfflinePath.
				TotalAttachments = new ArrayList<MultimediaItem>();
				File file = new File(inOfflinePath, finalName);
				try {
					// The empty file is created and made readable by all, then handed to the media
					// scanner so it shows up for other apps and over USB.
					// MediaScannerConnection.scanFile needs API level 8, which is why the version
					// check is there. An IOException is ignored and OfflinePath is still set.
					file.createNewFile();
					file.setReadable(true, false);
					if (Build.VERSION.SDK_INT >= 8) {
						MediaScannerConnection.scanFile(STGApp.getInstance().getApplicationContext(), new String[] { file.getAbsolutePath() }, null, null);
					}
				} catch (IOException e) {
				}
				OfflinePath = file.getAbsolutePath();

				// When the new SubjectSync lists no surveys, every survey header in the database
				// is added as GID to name, so the offline sync record can name all surveys.
				if (SyncDetails.Surveys.size() == 0) {
					ArrayList<SurveyHeaderInfo> surveyHeaderInfos = Database.GetInstance().GetSurveyHeaderInfos();
					for (SurveyHeaderInfo info : surveyHeaderInfos) {
						SyncDetails.Surveys.put(info.GID, info.Name);
					}
				}
			}
		}

		/**
		 * Progress callback for result upload that only writes debug log lines for header counts
		 * and attachment percentages.
		 */
		public OnServerSyncResultsProgress SyncResultsProgress = new OnServerSyncResultsProgress() {

			@Override
			public void SentHeaders(int inCount, int inTotal) {
				Logger.DebugLogMessage("OnServerSyncResultsProgress::SentHeaders Count[%1$s], Total[%2$s]", new Object[] { inCount, inTotal }); 
				
			}

			@Override
			public void SentAttachmentData(int inPercent) {
				Logger.DebugLogMessage("OnServerSyncResultsProgress::SentAttachmentData Percent[%1$s]", new Object[] { inPercent }); 

			}
		};
	}

	/**
	 * One surveyor slot plus a flag telling whether it belongs to offline mode. UILogic keeps one
	 * online and one offline context and points mCurrentContext at one of them.
	 */
	public static class SyncContext {
		/* Respective surveyor of SyncContext */
		private Surveyor mSurveyor;

		public Surveyor getSurveyor() {
			return mSurveyor;
		}

		/**
		 * Stores inSurveyor and, unless inDoNotLog is set, writes a SurveyorIDChanged log line
		 * with the old ID, or "NULL" when there was none. The log calls inSurveyor.getID(), so
		 * inSurveyor must not be null when logging is on.
		 */
		public void SetSurveyor(Surveyor inSurveyor, boolean inDoNotLog) {

			String oldID = null;
			if (this.mSurveyor == null) {
				oldID = "NULL";
			} else {
				oldID = this.mSurveyor.getID().toString();
			}
			this.mSurveyor = inSurveyor;

			if (!inDoNotLog) {
				SubjectLogManager.GetInstance().AddLogGeneral(SubjectLogManager.eSubjectLogAction.SurveyorIDChanged,
						String.format("SetSurveyor::Old SurveyorID[%1$s], New SurveyorID[%2$s], New UserID[%3$s], IsOffline[%4$s]", oldID,
								inSurveyor.getID(), ((mSurveyor != null) ? mSurveyor.getUserID() : "NULL"), (IsOffline ? "True" : "False")));
			}
		}

		/**
		 * Stores inSurveyor and then overwrites its ID with inID after logging, so the log already
		 * shows inID as the new ID. The passed object itself is changed, which is why Init passes
		 * a Copy of the online surveyor here.
		 */
		public void SetSurveyorAndID(Surveyor inSurveyor, Guid inID, boolean inDoNotLog) {

			String oldID = null;
			if (this.mSurveyor == null) {
				oldID = "NULL";
			} else {
				oldID = this.mSurveyor.getID().toString();
			}

			this.mSurveyor = inSurveyor;

			if (!inDoNotLog) {
				SubjectLogManager.GetInstance().AddLogGeneral(SubjectLogManager.eSubjectLogAction.SurveyorIDChanged,
						String.format("SetSurveyorAndID::Old SurveyorID[%1$s], New SurveyorID[%2$s], New UserID[%3$s], IsOffline[%4$s]", oldID, inID,
								((mSurveyor != null) ? mSurveyor.getUserID() : "NULL"), (IsOffline ? "True" : "False")));
			}
			mSurveyor.setID(inID);
		}

		/**
		 * Replaces the surveyor with a blank one whose ID is Guid.Empty instead of null, so
		 * getSurveyor().getID() still works after logout.
		 */
		public void ClearSurveyor() {
			this.mSurveyor = new Surveyor();
			this.mSurveyor.setID(Guid.Empty);
		}

		public String GetSurveyorName() {
			return (this.mSurveyor != null) ? this.mSurveyor.mName : "";
		}

		/* True for offline sync context */
		public boolean IsOffline;
	}

	private SyncContext mOfflineContext;
	private SyncContext mOnlineContext;
	private SyncContext mCurrentContext;

	/**
	 * Both contexts start with a blank surveyor and no log line, and the online one is current
	 * until SwitchSyncContext is called.
	 */
	public UILogic(Context inContext) {
		super(inContext);

		mOfflineContext = new SyncContext();
		mOfflineContext.IsOffline = true;
		mOfflineContext.SetSurveyor(new Surveyor(), true);

		mOnlineContext = new SyncContext();
		mOnlineContext.IsOffline = false;
		mOnlineContext.SetSurveyor(new Surveyor(), true);

		mCurrentContext = mOnlineContext;

		// Wall-clock milliseconds minus milliseconds since boot, which is the boot moment in
		// wall-clock time. For example, currentTimeMillis 1,000,000 and elapsedRealtime 400,000
		// give 600,000. Both fields start with the same value.
		mLastSavedCurrTimeRealTimeDiffInitial = mLastSavedCurrTimeRealTimeDiff = System.currentTimeMillis() - SystemClock.elapsedRealtime();

	}

	/**
	 * The loaded survey was initialised with the previous context's surveyor (LoadSurvey passes
	 * GetSurveyor()), so it is unloaded first and the next load uses the new surveyor. A
	 * mode-change log line is written only when the mode really changes. Database.sIsOfflineMode
	 * is static, so the switch is global to the process.
	 */
	public void SwitchSyncContext(boolean inIsOffline) {
		UnloadSurvey();

		if (inIsOffline != Database.sIsOfflineMode) {
			SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.SyncModeChanged,
					mCurrAndroidSurvey == null ? Guid.Empty : mCurrAndroidSurvey.getSurvey().getID(), "",
					String.format("SyncContextMode changed to: %s", inIsOffline ? "offline" : "online"));
		}

		Database.sIsOfflineMode = inIsOffline;
		if (inIsOffline) {
			mCurrentContext = mOfflineContext;
			ServerServiceManager.DoStopSyncTimer(); // disable auto-sync when in offline mode
		} else {
			mCurrentContext = mOnlineContext;
			ServerServiceManager.DoEnableSyncTimer(); // re-enable auto-sync when switching to online mode
		}

	}

	/**
	 * Clears both contexts and the organisation name, leaving blank surveyors with Guid.Empty IDs.
	 */
	public void ClearSurveyor() {
		mOnlineContext.ClearSurveyor();
		mOfflineContext.ClearSurveyor();

		mOrgName = "";
	}

	String mOrgName = "";

	public String GetOrgName() {
		return mOrgName;
	}

	public String GetUserName() {
		return mCurrentContext.GetSurveyorName();
	}

	/**
	 * Runs the base work first and then lets the loaded AndroidSurvey refresh itself. With no
	 * survey loaded, only the base work runs.
	 */
	@Override
	protected void SettingLoadedSurvey() {
		super.SettingLoadedSurvey();
		if (mCurrAndroidSurvey != null) {
			mCurrAndroidSurvey.InitSurveyReload();
		}
	}

	@Override
	public boolean IsSyncingSurveys() {
		return ServerServiceManager.GetInstance().IsSyncingSurveys();
	}

	/**
	 * Tries to acquire semaphore for a survey being loaded or while syncing
	 * 
	 * @param inWaitForAcquire
	 *            - flag to pause if syncing - true if always pause, else false
	 * @return True if acquired, else false - only returns false if inWaitForAcquire is false
	 */
	@Override
	public boolean SyncAndLoadingAcquire(boolean inWaitForAcquire) {
		return ServerServiceManager.GetInstance().SyncAndLoadingAcquire(inWaitForAcquire);
	}

	/**
	 * Release semaphore after a survey is loaded or while syncing
	 */
	@Override
	public void SyncAndLoadingRelease() {
		ServerServiceManager.GetInstance().SyncAndLoadingRelease();
	}

	/**
	 * The subject and task action logs are initialised before SetSurveyor and SetSurveyorAndID run
	 * with logging on, because both write a SubjectLogManager line. The offline context gets a
	 * copy of the surveyor with ID Guid.Empty. Per-session caches and task filters are reset. A
	 * failure in StartListening is only logged, so login goes on. The sync service is bound only
	 * when auto-sync is on. The misc timer starts with its full interval as the first delay.
	 */
	public void Init(Surveyor inSurveyor, String inOrgName) {
		super.Init(inSurveyor);
		// initialize the subject and task action logs
		Database.GetInstance().InitSubjectActionLog();
		Database.GetInstance().InitTaskActionLog();

		mOnlineContext.SetSurveyor(inSurveyor, false);
		mOfflineContext.SetSurveyorAndID(inSurveyor.Copy(), Guid.Empty, false);

		mOrgName = inOrgName;
		mResultCount = null;
		mExternalQuotaMgr = null;
		mSurveysNames = new HashMap<Guid, String>();

		CurrentTaskFilterValues = null;
		CurrentLocationPropsTasksFilter = null;
		CurrentTasksFilter = null;

		try {
			ServerConnection.GetInstance().StartListening();
		} catch (Exception ex) {
			Logger.LogException("UILogic::Init::StartListening", ex);
		}

		// Bind Service
		ServerServiceManager.GetInstance().SetPrepareMode(true);
		if (GenInfo.GetInstance().GetAutoSync()) {
			ServerServiceManager.GetInstance().BindService();
		}

		Logger.AddDebugTrace("UILogic::Init::InitMiscTime");
		InitMiscTime(false);
		InitTimeChangeTimer();
	}

	/**
	 * Returns null for any survey without a registered quota manager. The map is created on first
	 * use.
	 */
	public IExternalQuotaMgr GetQuotaMgr(Guid inSurveyID) {
		if (mExternalQuotaMgr == null) {
			mExternalQuotaMgr = new HashMap<Guid, IExternalQuotaMgr>();
		}
		IExternalQuotaMgr retVal = mExternalQuotaMgr.get(inSurveyID);
		if (retVal != null) {
			mExternalQuotaMgr.put(inSurveyID, retVal);
		}
		return retVal;
	}

	/**
	 * In the offline context, an Empty surveyor ID is accepted as is, matching the Empty ID that
	 * Init gives the offline copy. In the online context, an Empty ID falls back to a database
	 * lookup by the web service's organisation and user IDs. The out value is Guid.Empty unless
	 * one of the paths fills it.
	 */
	public boolean GetSurveyorID(RefObject<Guid> outSurveyorID) {
		outSurveyorID.argvalue = Guid.Empty;
		boolean retVal;

		if (GetSurveyor() != null && (mCurrentContext.IsOffline || !GetSurveyor().getID().equals(Guid.Empty))) {
			outSurveyorID.argvalue = GetSurveyor().getID();
			retVal = true;
		} else {
			retVal = Database.GetInstance().GetSurveyorID(WebService.GetOrgID(), WebService.GetUserID(), outSurveyorID);
		}
		return retVal;
	}

	public AndroidSurvey GetCurrSurvey() {
		return mCurrAndroidSurvey;
	}

	public Surveyor GetOnlineSurveyor() {
		return mOnlineContext.getSurveyor();
	}

	@Override
	public Surveyor GetSurveyor() {
		return mCurrentContext.getSurveyor();
	}

	/**
	 * Attachment view data for a file on the device. The viewer type comes from the override when
	 * one was given and is not Unknown; otherwise it is guessed from the path's file extension.
	 */
	public static class _LocalFileFileAttachViewData extends AttachViewData {
		private String mPath;
		private String mName;
		private eSurveyAttachmentType mTypeOverride = null;
		private boolean mAutoStart = true;
		private boolean mPlaySoundNoUI;

		public _LocalFileFileAttachViewData(String inPath, String inName, boolean inPlaySoundNoUI, eAttachmentType inTypeOverride, boolean inAutoStart) {
			mPath = inPath;
			mName = inName;
			mPlaySoundNoUI = inPlaySoundNoUI;
			mAutoStart = inAutoStart;
			mTypeOverride = GetFromAttachmentType(inTypeOverride);
		}

		@Override
		public boolean getAutoStart() {
			return mAutoStart;
		}

		@Override
		public eViewerType GetViewerType() {
			return GetViewerType(((mTypeOverride != null) && (mTypeOverride != eSurveyAttachmentType.Unknown)) ? mTypeOverride : SrvAttachHeader.GuessType(Utils.GetExtension(GetFileName())));
		}

		@Override
		public String GetFileName() {
			return mPath;
		}

		@Override
		public String getDisplayName() {
			return mName;
		}

		@Override
		public String getDescription() {
			return "";
		}

		@Override
		public boolean getPlaySoundNoUI() {
			return mPlaySoundNoUI;
		}
	}

	/**
	 * Attachment view data for an attachment stored with a survey. GetFileName asks
	 * AttachmentManager for the path on every call instead of caching it, and autostart is the
	 * inverse of inDoNotAutostart.
	 */
	public static class _InternalAttachViewData extends AttachViewData {
		private Survey mSurvey;
		private Attachment mAttachment;
		private String mName = "";
		private String mDescription = "";
		private boolean mAutoStart = true;
		private Guid mAttachID;
		private boolean mPlaySoundNoUI;
		private eSurveyAttachmentType mTypeOverride;

		public _InternalAttachViewData(Survey inSurvey, Attachment inAttachment, String inDescription, String inName, boolean inDoNotAutostart,
				boolean inPlayNoUI, eAttachmentType inTypeOverride) {
			mSurvey = inSurvey;
			mAttachment = inAttachment;
			mAttachID = inAttachment.getAttachID();
			mDescription = inDescription;
			mName = inName;
			mAutoStart = !inDoNotAutostart;
			mPlaySoundNoUI = inPlayNoUI;
			mTypeOverride = GetFromAttachmentType(inTypeOverride);
		}

		@Override
		public String GetFileName() {
			return AttachmentManager.GetInstance().GetAttachment(mAttachID, mSurvey);
		}

		@Override
		public eViewerType GetViewerType() {
			return GetViewerType(mTypeOverride != eSurveyAttachmentType.Unknown ? mTypeOverride : mAttachment.getType());
		}

		@Override
		public boolean getAutoStart() {
			return mAutoStart;
		}

		/**
		 * An empty or null caption falls back to the attachment's own name.
		 */
		@Override
		public String getDisplayName() {
			String retVal = mName;
			if (DotNetToJavaStringHelper.isNullOrEmpty(mName)) {
				retVal = mAttachment.getName();
			}
			return retVal;
		}

		@Override
		public String getDescription() {
			return mDescription;
		}

		@Override
		public boolean getPlaySoundNoUI() {
			return mPlaySoundNoUI;
		}

		@Override
		public boolean IsSilentRecording() {
			// Reads the silent-recording bit from the attachment's flags word.
			return Utils.IsFlagSet(eResultAttachmentFlags.IsSilentRecording.getValue(), mAttachment.getFlags());
		}
	}

	/**
	 * Builds view data for a bare file path. The display name is the file name, the sound plays
	 * without UI, and autostart is off.
	 */
	static public AttachViewData AttachViewDataCreate(String inPath, eAttachmentType inType) {
		AttachViewData retVal;
		File file = new File(inPath);
		retVal = new _LocalFileFileAttachViewData(inPath, file.getName(), true, inType, false);

		return retVal;
	}

	/**
	 * A non-empty LocalPath takes precedence and is expanded with FixLocalPath. Otherwise
	 * AttachmentID is parsed as a Guid and looked up in the question's survey. A bad ID string or
	 * an unknown attachment gives null, because the exception is swallowed. The question index and
	 * user iteration index are copied only when an object was built.
	 */
	static public AttachViewData AttachViewDataCreate(ExecuteQuestion inQuestion, STGAttachmentItem inItem) {
		AttachViewData retVal = null;
		if (inItem != null) {
			if (!DotNetToJavaStringHelper.isNullOrEmpty(inItem.LocalPath)) {
				retVal = new _LocalFileFileAttachViewData(FixLocalPath(inItem.LocalPath), inItem.Name, inItem.PlaySoundNoUI, inItem.TypeOverride,
						inItem.AutoStart);
			} else if (!DotNetToJavaStringHelper.isNullOrEmpty(inItem.AttachmentID)) {
				try {
					Guid g = new Guid(inItem.AttachmentID);
					Attachment atc = inQuestion.getLogicQuestion().getSurvey().getAttachments().GetAttachment(g);
					if (atc != null) {
						retVal = new _InternalAttachViewData(inQuestion.getLogicQuestion().getSurvey(), atc, "", inItem.Name, !inItem.AutoStart,
								inItem.PlaySoundNoUI, inItem.TypeOverride);
					}
				} catch (Exception e) {

				}
			}
		}
		if (retVal != null) {
			retVal.QuestionIndex = inQuestion.getmIdx();
			retVal.IterationIdxUser = inQuestion.getIterationIdxUser();
		}
		return retVal;
	}

	/**
	 * Autostart is turned off when the question says not to autostart attachments. The result is
	 * null when the survey holds no attachment with that ID.
	 */
	static public AttachViewData AttachViewDataCreate(ExecuteQuestion inQuestion, QuestionAttachment inQC) {
		AttachViewData retVal = null;
		Attachment atc = inQuestion.getLogicQuestion().getSurvey().getAttachments().GetAttachment(inQC.getAttachmentID());
		if (atc != null) {
			retVal = new _InternalAttachViewData(inQuestion.getLogicQuestion().getSurvey(), atc, inQC.getDescription(), inQC.getName(), inQuestion
					.getLogicQuestion().getDoNotAutoStartAttachment(), inQC.getPlaySoundNoUI(), eAttachmentType.None);
			retVal.QuestionIndex = inQuestion.getmIdx();
			retVal.IterationIdxUser = inQuestion.getIterationIdxUser();
		}
		return retVal;
	}

	static public AttachViewData AttachViewDataCreate(Survey inSurvey, Attachment inAttachment, String inDescription, String inName, boolean inDoNotAutostart,
			boolean inPlaySoundNoUI) {
		AttachViewData retVal;
		retVal = new _InternalAttachViewData(inSurvey, inAttachment, inDescription, inName, inDoNotAutostart, inPlaySoundNoUI, eAttachmentType.None);
		return retVal;
	}

	/**
	 * Matches only by name and returns null when no question attachment has that name.
	 */
	static public String GetQuestionAttachmentPathByName(ExecuteQuestion inQuestion, Survey inSurvey, String inName) {
		QuestionAttachments qatcs = inQuestion.getLogicQuestion().getQuestionAttachments();
		String retVal = null;
		int idx = qatcs.FindByName(inName);
		if (idx != -1) {
			retVal = AttachmentManager.GetInstance().GetAttachment(qatcs.get(idx).getAttachmentID(), inSurvey);
		}
		return retVal;
	}

	/**
	 * Searches in three steps: the attachment description, then the name when inLookByNameToo is
	 * set, then the question's local attachment items compared by name ignoring case. The first
	 * matching item ends the search even when it yields no file, so the result is null in that
	 * case.
	 */
	static public String GetQuestionAttachmentPath(ExecuteQuestion inQuestion, Survey inSurvey, String inName, boolean inLookByNameToo) {
		QuestionAttachments qatcs = inQuestion.getLogicQuestion().getQuestionAttachments();
		String retVal = null;
		// Criteria No. 1: lookup by description
		int idx = qatcs.FindByDesc(inName);
		if (idx != -1) {
			retVal = AttachmentManager.GetInstance().GetAttachment(qatcs.get(idx).getAttachmentID(), inSurvey);
		} else {
			// Criteria No. 2 - look by name
			if (inLookByNameToo) {
				idx = qatcs.FindByName(inName);
			} else {
				idx = -1;
			}
			if (idx != -1) {
				retVal = AttachmentManager.GetInstance().GetAttachment(qatcs.get(idx).getAttachmentID(), inSurvey);
			} else {
				// besides the normal attachments, look in the question's attachment items (local files) too
				STGAttachmentItem[] items = inQuestion.GetAttachmentItems(eQuestionAttachmentSourceType.Question);
				if (items != null) {
					for (STGAttachmentItem item : items) {
						if (item.Name.compareToIgnoreCase(inName) == 0) {
							AttachViewData data = AttachViewDataCreate(inQuestion, item);
							if (data != null) {
								retVal = data.GetFileName();
							}
							break;
						}
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * The list holds the non-private survey attachments first, in question order, followed by the
	 * question's attachment items. Entries that resolve to null are left out.
	 */
	static public ArrayList<AttachViewData> GetQuestionAttachments(ExecuteQuestion inQuestion, Survey inSurvey) {
		QuestionAttachments qatcs = inQuestion.getLogicQuestion().getQuestionAttachments();
		ArrayList<AttachViewData> attachments = new ArrayList<AttachViewData>();
		Survey srv = inQuestion.getLogicQuestion().getSurvey();
		srv.getAttachments();

		for (QuestionAttachment qa : qatcs) {
			if (!qa.getPrivateQuestonAttachment()) {
				AttachViewData ca = AttachViewDataCreate(inQuestion, qa);
				if (ca != null) {
					attachments.add(ca);
				}
			}
		}
		STGAttachmentItem[] items = inQuestion.GetAttachmentItems(eQuestionAttachmentSourceType.Question);
		if (items != null) {
			for (STGAttachmentItem item : items) {
				AttachViewData data = AttachViewDataCreate(inQuestion, item);
				if (data != null) {
					attachments.add(data);
				}
			}
		}
		return attachments;
	}

	/**
	 * Finish codes of the question form, mapped to the integers used as activity result codes.
	 */
	public enum eQuestionFormFinishStatus {
		DefaultOK(-1),
		DefaultCancel(0),
		UserCanceled(2),
		CodeCanceled(3),
		Default(4),
		FastSwitch(5),
		Restart(6),
		FromDestroyed(7);

		private static HashMap<Integer, eQuestionFormFinishStatus> mappings;

		/**
		 * Enum constants are constructed before the enum's static fields are initialised. The map
		 * is therefore created lazily here and declared without an initialiser; an initialiser
		 * would run after the constants and replace the filled map with an empty one.
		 */
		private static synchronized HashMap<Integer, eQuestionFormFinishStatus> getMappings() {
			if (mappings == null) {
				mappings = new HashMap<Integer, eQuestionFormFinishStatus>();
			}
			return mappings;
		}

		private eQuestionFormFinishStatus(int value) {
			intValue = value;
			getMappings().put(value, this);
		}

		private int intValue;

		public int getValue() {
			return intValue;
		}

		/**
		 * Returns null for an integer with no constant, for example 1.
		 */
		public static eQuestionFormFinishStatus forValue(int value) {
			return getMappings().get(value);
		}
	}

	public static String GetRootDir() {
		return Environment.getExternalStorageDirectory().toString().concat("/");
	}

	/**
	 * Returns an empty string when the External_sd folder does not exist, so a $SDCARD$ token then
	 * expands to nothing in FixLocalPath.
	 */
	public static String GetSDCardDir() {
		String path = Environment.getExternalStorageDirectory().toString().concat("/External_sd/");
		File f = new File(path);
		if (!f.exists()) {
			path = "";
		}
		return path;
	}

	/**
	 * Replaces the $ROOT$ and $SDCARD$ tokens, turns backslashes into slashes, then collapses
	 * doubled slashes in one pass. With root "/r/", "$ROOT$\pics\a.jpg" becomes "/r/\pics\a.jpg",
	 * then "/r//pics/a.jpg", then "/r/pics/a.jpg". Because there is only one pass, a run of three
	 * slashes ends up as two. Null or empty input is returned unchanged.
	 */
	public static String FixLocalPath(String localPath) {
		String retVal = localPath;

		if (!DotNetToJavaStringHelper.isNullOrEmpty(localPath)) {
			String rootDir = GetRootDir();
			String SDCard = GetSDCardDir();

			retVal = retVal.replace("$ROOT$", rootDir).replace("$SDCARD$", SDCard).replace("\\", "/").replace("//", "/");
		}

		return retVal;
	}

	/**
	 * The base unload runs first, then the AndroidSurvey is uninitialised and dropped. System.gc
	 * only asks the runtime to collect memory.
	 */
	@Override
	protected void UnloadSurvey() {
		super.UnloadSurvey();
		
		if (mCurrAndroidSurvey != null) {
			mCurrAndroidSurvey.UnInit();
		}
		mCurrAndroidSurvey = null;
		System.gc();
	}

	/**
	 * Surveys flagged to run as Dimensions get the scriptable engine; all others get the plain
	 * AndroidSurvey.
	 */
	private AndroidSurvey CreateAndroidSurvey(Survey inSurvey) {
		return inSurvey.getRunAsDimensions() ? new ScriptableAndroidSurvey() : new AndroidSurvey();
	}

	/**
	 * The result of the base LoadSurvey is not used, and success comes from InitSurvey starting at
	 * page 0. If InitSurvey fails or throws, mCurrAndroidSurvey still holds the new object, and
	 * the exception is logged with false returned.
	 */
	@Override
	protected boolean LoadSurvey(Survey inSurvey, RefObject<String> outError) {
		super.LoadSurvey(inSurvey, outError);
		boolean retVal;
        outError.argvalue = "";
        int pageIdx = 0;
        mCurrAndroidSurvey = CreateAndroidSurvey(inSurvey);
        try {
            retVal = mCurrAndroidSurvey.InitSurvey(inSurvey, GetSurveyor(), pageIdx, null, null, outError);
            if (retVal) {
                mCurrAndroidSurvey.getSurvey().getAddShortcut();
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_UIL007E, Utils.GetException(ex));
            retVal = false;
        }
        return retVal;
	}

	/**
	 * Launches a child survey form and returns its ticket, or Guid.Empty when anything throws. For
	 * a non-followup child of a multimedia survey, the parent subject's collection is saved first.
	 * When a subject ID is given, that subject is loaded into the child and the run is marked as
	 * an edit. If loading fails, a toast is shown on the UI thread instead of starting the
	 * activity, but the registered ticket is still returned.
	 */
	public Guid StartChildSurveyForm(final Activity inActivity, final int inRequestCode, AndroidSurvey inChildSurvey, RunChildParams inParams) {
		Guid retVal = Guid.Empty;
		try {
			try {
				if (!inParams.Followup && inChildSurvey.GetParentSurvey().getSurvey().getEffectiveAcceptMultimedia()) {
					// Get current multimedia items collection (from the current subject) and save it for the multimedia items returned from the
					// child
					MuMeHolder.MultiMedia().SaveCollection(inChildSurvey.GetParentSurvey().getCurrentSubject().getID(),
							inChildSurvey.GetParentSurvey().getSurvey().getID(), false);
				}

				final ConductSurveyParameters csp = CreateCSP(inChildSurvey);
				Logger.AddDebugTraceTag("STGCSP", String.format("StartChildSurveyForm: %1$s ticket:%2$s", inChildSurvey.getSurvey().mName, csp.getTicket().toString())); //$NON-NLS-1$
				final Intent conductNewSurvey = new Intent(inActivity, QuestionForm.class);
				conductNewSurvey.putExtra("PerformNewSurveyReset", true);
				conductNewSurvey.putExtra("CSPTicket", csp.getTicket());
				csp.activityResultCode = inRequestCode;
				csp.ChildParams = inParams;
				csp.inExternParams = inParams.ExternalParams;
				boolean allOk = true;
				if (inParams.SubjectID != -1) {
					Subject s = Database.GetInstance().GetSubject(inChildSurvey.getSurvey().getID(), Guid.Empty, inParams.SubjectID, false);
					allOk = inChildSurvey.setCurrentSubject(s);
					csp.isInEdit = true;

				}
				if (allOk)
					inActivity.startActivityForResult(conductNewSurvey, csp.activityResultCode);
				else
					inActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(inActivity.getApplicationContext(), R.string.mainform_msg_subject_load_failed_message, Toast.LENGTH_LONG)
									.show();
						}
					});
				retVal = csp.getTicket();
			} catch (Exception e) {
				e.toString();
			}
			return retVal;
		} finally {
		}
	}

	/**
	 * Handles the end of a child form. UserCanceled cancels. FastSwitch asks for a rerun. Restart
	 * cancels but allows looping. CodeCanceled cancels, loops and deletes the subject.
	 * DefaultCancel saves the answers and throws. Any other code returns true when the subject is
	 * completed or filtered out, meaning FilteredOut is not -1. The parent engine is told whether
	 * the child was canceled or ended, and the child survey is uninitialised on every non-throwing
	 * path, even right after another loop iteration was launched.
	 */
	public boolean DoStartChildQuestionFormResult(final Activity inActivity, eQuestionFormFinishStatus resultCode, Guid inTicket,
			RefObject<ConductSurveyParameters> outCSP) throws Exception {
		Logger.AddDebugTraceTag("STGCSP", "start DoStartChildQuestionFormResult: " + inTicket.toString());
		ConductSurveyParameters csp = GetCSPParams(inTicket);
		if (csp == null) {
			Logger.AddDebugTraceTag("STGCSP", "start DoStartChildQuestionFormResult: NO TICKET");
		}
		outCSP.argvalue = csp;
		boolean retVal = false;
		boolean wasCanceled = false;
		boolean surveyAskedReset = false;
		boolean keepLooping = false;
		boolean shouldDeleteSubject = false;

		mQuestionFormRunning = false;

		switch (resultCode) {
		case UserCanceled:
			wasCanceled = true;
			break;
		case FastSwitch:
			csp.outReRun = true;
			break;
		case Restart:
			wasCanceled = true;
			surveyAskedReset = true;
			break;
		case CodeCanceled:
			wasCanceled = true;
			keepLooping = true;
			shouldDeleteSubject = true;
			break;
		case DefaultCancel:
			Logger.LogError(R.string.ERROR_UIL001W);

			// Get a reference to the SubjectLogManger instance
			try {
				if (csp != null) {
					if (csp.getSurvey() != null) {
						SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.Exception, csp.getSurvey(),
								csp.getSurvey().getCurrentSubject(), "");
					} else {
						SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.Exception, Guid.Empty, "", " CSP-Survey is null");
					}
				} else {
					SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.Exception, Guid.Empty, "", " CSP is null");
				}
			} catch (Exception e) {
			}
			// We also need to record when something weird has happened to see if changes can be saved
			csp.getSurvey().RecordCurrentSubjectAnswers(true, false, true, false, false, "DoStartChildQuestionFormResult::DefaultCancel", null, null, null);
			if (csp.getSurvey().getSurvey().getEffectiveAcceptMultimedia()) {
				if (wasCanceled) {
					MuMeHolder.MultiMedia().StopCollecting();
				} else {
					// when saving and moving to the next subject triggered by parent survey, don't save child recording if it doesn't correspond
					if (csp.ChildParams == null || !csp.ChildParams.Followup) {
						MuMeHolder.MultiMedia().SaveCollection(csp.innerSubject.getID(), csp.getSurvey().getSurvey().getID(), false);
					}
				}
			}
			throw new Exception();
		default:
			if (csp.innerSubject.getCompleted() || (csp.innerSubject.getFilteredOut() != -1)) {
				retVal = true;
			} else {
				retVal = false;
			}
			break;
		}

		if (wasCanceled) {
			csp.getSurvey().GetParentSurvey().ChildCanceled(csp.getSurvey().getSurvey().getID(), csp.getSurvey().getOutputParams());
			Logger.LogMessage(R.string.ERROR_UIL002I, csp.getSurvey().getSurvey().mName, csp.getSurvey().getSurvey().getID(), csp.outSubject.getID());
		} else {
			csp.getSurvey().GetParentSurvey()
					.ChildEnded(csp.getSurvey().getSurvey().getID(), csp.outSubject.getID(), csp.outSubject.getCompleted(), csp.getSurvey().getOutputParams());
			Logger.LogMessage(R.string.ERROR_UIL004I, csp.getSurvey().getSurvey().mName, csp.getSurvey().getSurvey().getID(), csp.outSubject.getID());
		}

		if (csp.getSurvey().getSurvey().getEffectiveAcceptMultimedia()) {
			if (wasCanceled) {
				MuMeHolder.MultiMedia().StopCollecting();
			} else {
				// when saving and moving to the next subject triggered by parent survey, don't save child recording if it doesn't correspond
				if (csp.ChildParams == null || !csp.ChildParams.Followup) {
					MuMeHolder.MultiMedia().SaveCollection(csp.innerSubject.getID(), csp.getSurvey().getSurvey().getID(), false);
				}
			}

		}

		csp.outSubject.DisconnectFromAnswers();
		Database.GetInstance().SetSubjectExcluded(csp.innerSubjectID, false);
		csp.outWasCanceled = wasCanceled;
		// Another interview starts only when looping was requested for this run and the form was
		// not canceled, was canceled by code, or was restarted. For example, UserCanceled gives
		// false and ends the loop, while CodeCanceled keeps it going.
		csp.innerRunMore = csp.innerRunMore && (keepLooping || !wasCanceled || surveyAskedReset);
		if (csp.innerRunMore) {
			DoStartQuestionForm(inActivity, csp);
		} else {
			try {
				// Deletion rules: a subject canceled by code is deleted unless it was returned. A
				// canceled new interview is deleted unless the user saved it. Otherwise, a
				// code-canceled returned subject is kept, and a code-canceled non-returned subject
				// only gets a progress report. A subject ID of -1 means nothing was stored, so
				// nothing is deleted.
				if ((csp.innerSubject.getID() != -1) && (shouldDeleteSubject) && (!csp.innerSubject.getIsReturned())) {
					RefObject<Boolean> outIsUpl = new RefObject<Boolean>(null);
					DoDeleteSubject(csp.innerSubject, csp.innerSubject.getSurveyID(), true, false, outIsUpl);
					SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.DeleteSubjectLogicCancel, csp.getSurvey(), csp.innerSubject, "");
				} else if (wasCanceled && (!csp.isInEdit) && (csp.innerSubject.getID() != -1) && (!csp.innerSubject.getNODBSavedByUser())) {
					RefObject<Boolean> outIsUpl = new RefObject<Boolean>(null);
					DoDeleteSubject(csp.innerSubject, csp.innerSubject.getSurveyID(), true, false, outIsUpl);
				} else {
					if (shouldDeleteSubject) {
						if (!csp.innerSubject.getIsReturned()) {
							RefObject<Guid> surveyorID = new RefObject<Guid>(Guid.Empty);
							csp.getSurvey().InitSubjectProps(surveyorID);
							UploadManager.GetInstance().AddSubjectProgressReport(csp.innerSubject, true);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A followup child leaves the parent with no current subject. Otherwise, multimedia
			// collection restarts on the parent's current subject when the parent accepts
			// multimedia.
			if (csp.ChildParams != null && csp.ChildParams.Followup) {
				// reset the current subject
				mCurrAndroidSurvey.ClearCurrentSubject();
			} else if (csp.getSurvey().GetParentSurvey().getSurvey().getEffectiveAcceptMultimedia()) {
				ExecuteEngine parentSRV = csp.getSurvey().GetParentSurvey();
				Subject currSubject = parentSRV.getCurrentSubject();
				MuMeHolder.MultiMedia().StartCollecting(currSubject.getID(), parentSRV, currSubject.GetDisplayDeviceIndex());
			}
			Logger.AddDebugTraceTag("STGCSP", "before remove ticket DoStartChildQuestionFormResult: " + inTicket.toString());
			ClearTicket(inTicket);
			Logger.AddDebugTraceTag("STGCSP", "after remove ticket DoStartChildQuestionFormResult: " + inTicket.toString());
		}
		try {
			csp.getSurvey().UnInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.AddDebugTraceTag("STGCSP", "END DoStartChildQuestionFormResult: " + inTicket.toString());

		return retVal;
	}

	/**
	 * Registers a fresh ticket for the current survey and starts the form with it, so a survey
	 * must be loaded.
	 */
	public Guid DoStartQuestionForm(Activity inActivity, int inRequestCode, boolean inEdit, boolean inUserPersistant, Assigning inAssigning, Task inTask,
			IVariables inExternParams) {
		ConductSurveyParameters csp = CreateCSP(GetCurrSurvey());
		return DoStartQuestionForm(inActivity, inRequestCode, inEdit, inUserPersistant, inAssigning, inTask, inExternParams, csp);
	}

	/**
	 * Resets all in/out fields of the parameters object before the launch. Looping is enabled only
	 * for a new interview, not an edit, that has no task and belongs to a survey set to run in a
	 * loop. Returns the ticket under which the result will be looked up.
	 */
	public Guid DoStartQuestionForm(Activity inActivity, int inRequestCode, boolean inEdit, boolean inUserPersistant, Assigning inAssigning, Task inTask,
			IVariables inExternParams, ConductSurveyParameters inCSP) {
		inCSP.inAssigning = inAssigning;
		inCSP.inTask = inTask;
		inCSP.inExternParams = inExternParams;
		inCSP.activityResultCode = inRequestCode;
		inCSP.isInEdit = inEdit;
		inCSP.isInSpecialEdit = false;
		inCSP.retVal = true;
		inCSP.outReRun = false;
		inCSP.outReRunSubjectID = -1;
		inCSP.outRefreshView = false;
		inCSP.innerRunMore = (inTask == null) && (!inEdit) && inCSP.getSurvey().getRunInLoop();
		inCSP.outShouldSyncLiveQuotas = false;
		DoStartQuestionForm(inActivity, inCSP);
		return inCSP.getTicket();
	}

	/**
	 * A task always replaces the survey's current task, and a new interview without a task clears
	 * it. An edit without a task keeps the task already set by LockSubjectOfCurrentSurveyForEdit.
	 * Failures of the GPS survey hook and of the activity start are swallowed.
	 */
	public void DoStartQuestionForm(Activity inActivity, ConductSurveyParameters inCSP) {
		mQuestionFormRunning = true;
		mNeedRefreshSubjectListDuringSurvey = false;
		if (inCSP.inTask != null) {
			inCSP.getSurvey().setCurrTask(inCSP.inTask);
		} else if (!inCSP.isInEdit) {
			inCSP.getSurvey().setCurrTask(null);

		}
		try {
			GPSLocationManager.GetInstance().EnterSurvey();
		} catch (Exception e) {

		}
		Intent conductNewSurvey;
		conductNewSurvey = new Intent(inActivity, QuestionForm.class);
		conductNewSurvey.putExtra("PerformNewSurveyReset", true);
		
		// the form looks up its parameters by this ticket
		conductNewSurvey.putExtra("CSPTicket", inCSP.getTicket());
		
		try {
			inActivity.startActivityForResult(conductNewSurvey, inCSP.activityResultCode);
		} catch (Exception e) {

		}
	}

	/**
	 * Registers the parameters in the base class's ticket map. They stay reachable through
	 * GetCSPParams until ClearTicket removes them.
	 */
	public ConductSurveyParameters CreateCSP(AndroidSurvey inSurvey) {
		ConductSurveyParameters csp = new ConductSurveyParameters(inSurvey);
		mConductSurveyParameters.put(csp.getTicket(), csp);
		return csp;
	}

	@Override
	public ConductSurveyParameters GetCSPParams(Guid inTicket) {
		return (ConductSurveyParameters) super.GetCSPParams(inTicket);
	}

	@Override
	public ConductSurveyParameters GetCurrentCSP() {
		return (ConductSurveyParameters) super.GetCurrentCSP();
	}

	/**
	 * Handles the end of a top-level question form. outStatus becomes UserCanceled, CodeCanceled
	 * or DefaultCancel for those codes, and Completed, Partial or FilteredOut for a form that was
	 * not canceled; Restart leaves Unknown. DefaultCancel and FromDestroyed log the event and
	 * throw. A non-canceled end also returns the device index and output parameters, updates the
	 * task, toggles the sync timer and asks the caller to sync live quotas.
	 */
	public boolean DoStartQuestionFormResult(Activity inActivity, eQuestionFormFinishStatus resultCode, Guid inTicket, boolean inAllowStartNewInterview,
			RefObject<ConductSurveyParameters> outCSP, RefObject<String> outDeviceIndex, RefObject<String> outStatus, RefObject<IVariables> outParams)
			throws Exception {
		outParams.argvalue = null;

		boolean retVal = false;
		boolean wasCanceled = false;
		boolean surveyAskedReset = false;
		boolean keepLooping = false;
		boolean shouldDeleteSubject = false;
		Logger.AddDebugTrace("UILogic::DoStartQuestionFormResult start");

		ConductSurveyParameters csp = GetCSPParams(inTicket);
		outDeviceIndex.argvalue = null;
		outStatus.argvalue = "Unknown";
		outCSP.argvalue = csp;

		mQuestionFormRunning = false;

		switch (resultCode) {
		case UserCanceled:
			wasCanceled = true;
			outStatus.argvalue = "UserCanceled";
			break;
		case FastSwitch:
			csp.outReRun = true;
			break;
		case Restart:
			wasCanceled = true;
			surveyAskedReset = true;
			break;
		case CodeCanceled:
			outStatus.argvalue = "CodeCanceled";
			shouldDeleteSubject = true;
			wasCanceled = true;
			keepLooping = true;
			break;
		case DefaultCancel:
			outStatus.argvalue = "DefaultCancel";
			Logger.LogError(R.string.ERROR_UIL001W);
			// Get a reference to the SubjectLogManger instance
			try {
				if (csp != null) {
					if (csp.getSurvey() != null) {
						SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.Exception, csp.getSurvey(), csp.getSurvey().getCurrentSubject(), "");
					} else {
						SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.Exception, Guid.Empty, "", " CSP-Survey is null");
					}
				} else {
					SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.Exception, Guid.Empty, "", " CSP is null");
				}
			} catch (Exception e) {
			}
			if ((csp != null) && (csp.getSurvey() != null)) {
				// save the changes/answers when this flow was triggered
				csp.getSurvey().RecordCurrentSubjectAnswers(true, false, true, false, false, "DoStartQuestionFormResult::DefaultCancel", null, null, null);
				if (csp.getSurvey().getSurvey().getEffectiveAcceptMultimedia()) {
					if (wasCanceled) {
						MuMeHolder.MultiMedia().StopCollecting();
					} else {

						MuMeHolder.MultiMedia().SaveCollection(csp.innerSubject.getID(), csp.getSurvey().getSurvey().getID(), false);
					}
				}
			}
			throw new Exception();
		case FromDestroyed:
			if ((csp != null) && (csp.getSurvey() != null) && (csp.getSurvey().getCurrentSubject() != null)) {
				Logger.LogError(R.string.ERROR_UIL017E, csp.getSurvey().getUsableSurveyID(), csp.getSurvey().getCurrentSubject().GetDisplayDeviceIndex());
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.Exception, csp.getSurvey(), csp.getSurvey().getCurrentSubject(),
						"QuestionForm Destroyed");
			} else {
				Logger.LogError(R.string.ERROR_UIL017E, Guid.Empty, "");
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.Exception, Guid.Empty, "", "QuestionForm Destroyed");
			}

			throw new Exception();
		default:
			if (csp.innerSubject.getCompleted() || (csp.innerSubject.getFilteredOut() != -1)) {
				retVal = true;
			} else {
				retVal = false;
			}
			break;
		}

		if (wasCanceled) {
			Logger.LogMessage(R.string.ERROR_UIL002I, csp.getSurvey().getSurvey().mName, csp.getSurvey().getSurvey().getID(), csp.outSubject.getID());
		} else {
			Logger.LogMessage(R.string.ERROR_UIL004I, csp.getSurvey().getSurvey().mName, csp.getSurvey().getSurvey().getID(), csp.outSubject.getID());
		}

		if (csp.getSurvey().getSurvey().getEffectiveAcceptMultimedia()) {
			if (wasCanceled) {
				MuMeHolder.MultiMedia().StopCollecting();
			} else {

				MuMeHolder.MultiMedia().SaveCollection(csp.innerSubject.getID(), csp.getSurvey().getSurvey().getID(), false);
			}
		}

		csp.outSubject.DisconnectFromAnswers();

		if (!wasCanceled) {
			try {
				outDeviceIndex.argvalue = csp.outSubject.GetDisplayDeviceIndex();
			} catch (Exception e) {
			}
			try {
				outParams.argvalue = csp.getSurvey().getOutputParams();
			} catch (Exception e) {
			}
			if (csp.innerSubject.getFilteredOut() == -1) {
				if (csp.innerSubject.getCompleted()) {
					outStatus.argvalue = "Completed";
				} else {
					outStatus.argvalue = "Partial";
				}
			} else {
				outStatus.argvalue = "FilteredOut";
			}
		}

		Database.GetInstance().SetSubjectExcluded(csp.innerSubjectID, false);

		if (mNeedRefreshSubjectListDuringSurvey) {
			csp.outRefreshView = true;
		}
		csp.outWasCanceled = wasCanceled;
		if (!wasCanceled) {
			// the subject of a task completes the task (in progress for a partial save), unless
			// the engine cleared the subject's task ID
			if ((csp.innerTask != null) && (csp.innerSubject.getTaskID() != -1)) {
				TaskManager.GetInstance().SubjectCompletedTask(csp.innerTask, csp.innerSubject.getID(), csp.innerSubject.getCompleted(), false);
			}

			// Initiate Sync
			Logger.AddDebugTrace("UILogic::DoStartQuestionFormResult before DoToggleSyncTimer ");
			ServerServiceManager.DoToggleSyncTimer();
			Logger.AddDebugTrace("UILogic::DoStartQuestionFormResult after DoToggleSyncTimer ");

			// outCSP already holds csp from the start of the method, so this flags the same
			// parameters object.
			outCSP.argvalue.outShouldSyncLiveQuotas = true;

		} else {
			try {
				// Canceled runs clear the subject's edit state before any deletion, and errors
				// from that step are ignored.
				csp.innerSubject.ClearEditing();
			} catch (Exception e) {
			}
			// Same deletion rules as for a child form, but through DeleteSubjectOfCurrentSurvey,
			// and the multimedia being collected for a deleted subject is canceled. A subject that
			// is kept only has its unsaved multimedia files removed.
			if ((csp.innerSubject.getID() != -1) && (shouldDeleteSubject) && (!csp.innerSubject.getIsReturned())) {
				RefObject<Boolean> outIsUpl = new RefObject<Boolean>(null);
				DeleteSubjectOfCurrentSurvey(csp.innerSubject, true, outIsUpl);
				MuMeHolder.MultiMedia().CancelCollecting(csp.getSurvey().getSurvey().getID(), csp.innerSubject.GetDisplayDeviceIndex());
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.DeleteSubjectLogicCancel, csp.getSurvey(), csp.innerSubject, "");
			} else if ((!csp.isInEdit) && (csp.innerSubject.getID() != -1) && (!csp.innerSubject.getNODBSavedByUser())) {
				RefObject<Boolean> outIsUpl = new RefObject<Boolean>(null);
				DeleteSubjectOfCurrentSurvey(csp.innerSubject, true, outIsUpl);
				MuMeHolder.MultiMedia().CancelCollecting(csp.getSurvey().getSurvey().getID(), csp.innerSubject.GetDisplayDeviceIndex());
			} else {
				MuMeHolder.MultiMedia().RemoveUnsavedFiles(csp.getSurvey().getSurvey().getID(), csp.innerSubject.GetDisplayDeviceIndex());
				if (shouldDeleteSubject) {
					if (!csp.innerSubject.getIsReturned()) {
						RefObject<Guid> surveyorID = new RefObject<Guid>(Guid.Empty);
						csp.getSurvey().InitSubjectProps(surveyorID);
						UploadManager.GetInstance().AddSubjectProgressReport(csp.innerSubject, true);
					}
				}
			}

			// if the interview of a task was canceled by code and the task asks for it,
			// tell the task manager to cancel the task
			if ((resultCode == eQuestionFormFinishStatus.CodeCanceled) && (csp.innerTask != null) && (csp.innerTask.getCancelIfSubjectIsCanceled())) {
				TaskManager.GetInstance().SubjectCanceledTask(csp.innerTask);
			}

		}
		// When looping is allowed by the result but inAllowStartNewInterview is false, the ticket
		// stays registered and GPS stays in survey mode, so the caller can start the next
		// interview with the same parameters.
		csp.innerRunMore = csp.innerRunMore && (keepLooping || !wasCanceled || surveyAskedReset);
		if (csp.innerRunMore) {
			if (inAllowStartNewInterview) {
				DoStartQuestionForm(inActivity, csp);
			}
		} else {
			ClearTicket(inTicket);
			try {
				GPSLocationManager.GetInstance().ExitSurvey();
			} catch (Exception e) {

			}
		}
		Logger.AddDebugTrace("UILogic::DoStartQuestionFormResult end");
		return retVal;
	}

	public boolean SetSubjectOfCurrentSurveyCompleted(SubjectHeader ioSubject, boolean inCompleted) {
		Task task = null;
		return SetSubjectOfCurrentSurveyCompleted(ioSubject, inCompleted, Guid.Empty, task);
	}

	/**
	 * The survey name for the log comes from the loaded survey, or else from the database header
	 * for inSurveyID. When neither exists, nothing is changed and false is returned. The
	 * manually-completed flag only ever turns on: once true, marking a subject incomplete keeps it
	 * true. A subject opened for the first time after being returned loses that state and its
	 * saved-for-surveyor mark.
	 */
	public boolean SetSubjectOfCurrentSurveyCompleted(SubjectHeader ioSubject, boolean inCompleted, Guid inSurveyID, Task ioTask) {
		boolean retVal = false;
		boolean ok = true;
		SurveyHeaderInfo srv = null;
		if (GetCurrSurvey() != null) {
			Logger.LogMessage(R.string.ERROR_UIL003I, GetCurrSurvey().getSurvey().mName, GetCurrSurvey().getSurvey().getID(), ioSubject.ID);
		} else {
			if (!Guid.IsNullOrEmpty(inSurveyID)) {
				srv = Database.GetInstance().GetSurveyHeaderInfo(inSurveyID);
			}
			if (srv != null) {
				Logger.LogMessage(R.string.ERROR_UIL003I, srv.Name, inSurveyID, ioSubject.ID);
			} else {
				ok = false;
			}
		}
		if (ok) {
			ioSubject.Completed = inCompleted;
			ioSubject.setWasManuallyCompletedOnClient(ioSubject.getWasManuallyCompletedOnClient() || inCompleted);
			try {
				// Log subject action
				if (inCompleted) {
					SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.MarkedAsComplete, ioSubject.SurveyID,
							ioSubject.GetDisplayDeviceIndex(),
							String.format("SubjectID[%1$s], %2$s", ioSubject.ID, (ioTask == null ? "From Subject" : "From Task")));
					SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.Submitted, ioSubject.SurveyID,
							ioSubject.GetDisplayDeviceIndex(), "SetAsCompleted");
				} else {
					SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.MarkedAsIncomplete, ioSubject.SurveyID,
							ioSubject.GetDisplayDeviceIndex(), String.format("SubjectID[%1$s]", ioSubject.ID));
				}
			} catch (Exception e) {

			}

			if (ioSubject.getFirstTimeOpenedAfterReturned()) {
				ioSubject.setFirstTimeOpenedAfterReturned(false);
				ioSubject.setSavedForSurveyor(false);
			}

			// update the relevant task if needed
			if (ioTask == null) {
				// With no task passed in, the task is looked up from the subject's TaskID, so
				// completion still updates the task that owns the subject.
				ioTask = GetSubjectTask(ioSubject);
			}
			if (ioTask != null) {
				TaskManager.GetInstance().SubjectCompletedTask(ioTask, ioSubject.ID, inCompleted, true);
			}

			// KeepAllVisitedAnswers comes from the loaded survey when there is one, otherwise from
			// the header found above, which the ok check ensures is not null.
			Database.GetInstance().SetCompleted(
					ioSubject,
					GetCurrSurvey() != null ? GetCurrSurvey().getSurvey().getKeepAllVisitedAnswers() : srv.getKeepAllVisitedAnswers(),
					inCompleted);

			// Initiate Sync
			ServerServiceManager.DoToggleSyncTimer();

			retVal = true;
		}
		return retVal;
	}

	/**
	 * Deletes without a deleted-subject report (inAddSPR false) and then adds a progress report
	 * for the full Subject. A survey must be loaded.
	 */
	public boolean DeleteSubjectOfCurrentSurvey(Subject inSubject, boolean inDoNotDecExe, RefObject<Boolean> outIsUploading) {
		boolean retVal = InnerDoDeleteSubject(SubjectHeader.FromSubject(inSubject), GetCurrSurvey().getSurvey().getID(), inDoNotDecExe, false, false,
				outIsUploading);
		if (retVal) {

			UploadManager.GetInstance().AddSubjectProgressReport(inSubject, true);
		}
		return retVal;
	}

	public boolean DeleteSubjectOfCurrentSurvey(SubjectHeader inSubjectHeader, boolean inDoNotDecExe, RefObject<Boolean> outIsUploading) {
		return InnerDoDeleteSubject(inSubjectHeader, GetCurrSurvey().getSurvey().getID(), inDoNotDecExe, false, true, outIsUploading);
	}

	/**
	 * The header is looked up for the current surveyor. A missing header returns false and sets
	 * outIsUploading to true.
	 */
	public boolean DeleteSubject(int inSubjectID, Guid inSurveyID, RefObject<Boolean> outIsUploading) {
		SubjectHeader sbj = Database.GetInstance().GetSubjectHeader(inSurveyID, GetSurveyor().getID(), inSubjectID, false);
		return InnerDoDeleteSubject(sbj, inSurveyID, false, false, true, outIsUploading);
	}

	/**
	 * After a successful delete, a returned subject gets a deleted-subject report, and any other
	 * subject gets a progress report.
	 */
	private boolean DoDeleteSubject(Subject inSubject, Guid inSurveyID, boolean inDoNotDecExe, boolean inDeleteByParent, RefObject<Boolean> outIsUploading) {
		boolean retVal = InnerDoDeleteSubject(SubjectHeader.FromSubject(inSubject), inSurveyID, inDoNotDecExe, false, false, outIsUploading);
		if (retVal) {
			if (inSubject.getIsReturned()) {
				UploadManager.GetInstance().AddSubjectProgressReportDeleted(SubjectHeader.FromSubject(inSubject), false);
			} else {
				UploadManager.GetInstance().AddSubjectProgressReport(inSubject, true);
			}
		}
		return retVal;
	}

	/**
	 * Marks the subject deleted, drops its buckets, then purges deleted rows. Only when the purge
	 * succeeds does it log, delete child subjects recursively, and update result counts,
	 * multimedia, executings, tasks and the loaded survey's subject list. outIsUploading is set to
	 * true when the header is null or SetSubjectDeleted returns false. Child deletions share the
	 * same out flag, so a child that cannot be deleted sets it to true even when the parent
	 * returns true.
	 */
	private boolean InnerDoDeleteSubject(SubjectHeader inSubjectHeader, Guid inSurveyID, boolean inDoNotDecExe, boolean inDeleteByParent, boolean inAddSPR,
			RefObject<Boolean> outIsUploading) {
		boolean retVal = false;
		outIsUploading.argvalue = false;
		if ((inSubjectHeader != null) && (Database.GetInstance().SetSubjectDeleted(inSubjectHeader.ID))) {
			BucketManager.GetInstance().DeleteSubjectsBuckets(new int[] { inSubjectHeader.ID }, false);
			Logger.LogMessage(R.string.ERROR_UIL005I, inSurveyID, inSubjectHeader.ID);
			if (Database.GetInstance().DeleteDeletedSubject()) {
				try {
					// Log subject action
					SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.Deleted, inSurveyID, inSubjectHeader.GetDisplayDeviceIndex(),
							String.format("SubjectID[%1$s]", inSubjectHeader.ID));

					if (inDeleteByParent) {
						SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.DeletedBecauseOfParent, inSurveyID,
								inSubjectHeader.GetDisplayDeviceIndex(), String.format("SubjectID[%1$s]", inSubjectHeader.ID));
					}
					// Log task action log deleted

					TaskLogManager.GetInstance().AddLog(TaskLogManager.eTaskLogAction.Deleted, inSurveyID, inSubjectHeader.TaskID, "", inSubjectHeader.ID);
				} catch (Exception e) {
				}

				// Delete sons
				ArrayList<SubjectHeader> sons = Database.GetInstance().GetChildSubjectsHeaders(inSubjectHeader.ID, false);
				if ((sons != null) && (sons.size() > 0)) {
					for (SubjectHeader son : sons) {
						// Children are deleted as deleted-by-parent with their own deletion
						// reports, and their executings are not decreased.
						InnerDoDeleteSubject(son, son.SurveyID, true, true, true, outIsUploading);
					}
				}

				// Keep on deleting
				DecResultCount(inSurveyID);
				MuMeHolder.MultiMedia().RemoveSubjectIDs(new int[] { inSubjectHeader.ID }, inSurveyID, inSubjectHeader.GetDisplayDeviceIndex());
				// inDoNotDecExe is passed as true by the form-result paths and for child subjects,
				// so only direct deletions lower the assignment's executing count.
				if (!inDoNotDecExe) {
					AssigningMgr.GetInstance().DecreaseExecutings(inSubjectHeader);
				}
				TaskManager.GetInstance().SubjectsDeleted(new int[] { inSubjectHeader.ID });
				// The loaded survey's subject list is reloaded only when it belongs to the same
				// survey as the deleted subject.
				if ((GetCurrSurvey() != null) && (GetCurrSurvey().getSurvey() != null) && (GetCurrSurvey().getSurvey().getID().equals(inSurveyID))) {
					GetCurrSurvey().ReloadSubjects(null);
				}

				if (inAddSPR) {
					UploadManager.GetInstance().AddSubjectProgressReportDeleted(inSubjectHeader, true);
				}

				retVal = true;
			}
		} else {
			outIsUploading.argvalue = true;

		}

		return retVal;
	}

	/**
	 * Loads the whole map for the current surveyor on first use and returns 0 for a survey that
	 * has no entry.
	 */
	public int GetSurveyResultCount(Guid inSurveyID) {
		if (mResultCount == null) {
			RefObject<HashMap<Guid, Integer>> outDict = new RefObject<HashMap<Guid, Integer>>(mResultCount);
			Database.GetInstance().ReadMainSurveyResultCount(GetSurveyor().getID(), outDict);
			mResultCount = outDict.argvalue;
		}
		int retVal;
		if (mResultCount.containsKey(inSurveyID)) {
			retVal = mResultCount.get(inSurveyID);
		} else {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Does nothing while the cache is unloaded, because the next GetSurveyResultCount reads fresh
	 * counts from the database. A survey with no entry starts at 1.
	 */
	public void IncResultCount(Guid inSurveyID) {
		if (mResultCount != null) {
			if (mResultCount.containsKey(inSurveyID)) {
				mResultCount.put(inSurveyID, mResultCount.get(inSurveyID) + 1);
			} else {
				mResultCount.put(inSurveyID, 1);
			}
		}
	}

	/**
	 * Only lowers an existing entry. A survey with no entry, or an unloaded cache, is left as it
	 * is.
	 */
	public void DecResultCount(Guid inSurveyID) {
		if (mResultCount != null) {
			if (mResultCount.containsKey(inSurveyID)) {
				mResultCount.put(inSurveyID, mResultCount.get(inSurveyID) - 1);
			}
		}
	}

	public void ClearResultCount() {
		mResultCount = null;
	}

	/**
	 * Only a positive TaskID is looked up, and the task is returned only when the filter finds
	 * exactly one. Errors are logged and give null.
	 */
	private static Task GetSubjectTask(SubjectHeader inSubject) {
		Task retVal = null;
		try {
			if (inSubject != null) {
				if (inSubject.TaskID > 0) {
					TaskFilter fil = new TaskFilter();
					fil.TaskIDs = new int[] { inSubject.TaskID };
					Tasks tsks = TaskManager.GetInstance().GetTasks(fil);
					if ((tsks != null) && (tsks.size() == 1)) {
						retVal = tsks.get(0);
					}
				}
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_UIL006E, Utils.GetException(ex));

		}
		return retVal;
	}

	public boolean LockSubjectOfCurrentSurveyForEdit(Guid inSurveyID, int inSubjectID, RefObject<Boolean> outLoadError) {

		boolean retVal = false;
		outLoadError.argvalue = false;
		SubjectHeader sbj = Database.GetInstance().GetSubjectHeader(inSurveyID, GetSurveyor().getID(), inSubjectID, false);

		if (sbj != null) {
			retVal = LockSubjectOfCurrentSurveyForEdit(sbj, outLoadError);
		}

		return retVal;
	}

	/**
	 * Excluding the subject in the database locks it for editing. The form-result methods release
	 * the lock with SetSubjectExcluded(false). The method returns true once the lock is taken even
	 * if loading the subject fails, and outLoadError reports that failure.
	 */
	public boolean LockSubjectOfCurrentSurveyForEdit(SubjectHeader inSubject, RefObject<Boolean> outLoadError) {
		boolean retVal = false;
		outLoadError.argvalue = false;
		if (Database.GetInstance().SetSubjectExcluded(inSubject.ID, true)) {
			Task task = GetSubjectTask(inSubject);
			GetCurrSurvey().setCurrTask(task);
			outLoadError.argvalue = !(GetCurrSurvey().setCurrentSubject(inSubject));
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Placeholders in the display format: $SI is the subject ID, $SN the survey name, $SD the
	 * subject data, $DI the device index, $SDI the survey device index, $TS the time stamp. "* "
	 * is prefixed for incomplete subjects.
	 */
	public static class ChildSurveResult {
		public int SubjectID;
		public Guid SurveyID;
		public String SurveyName;
		public boolean Completed;
		public String SubjectData;
		public Date TimeStamp;
		public String DeviceIndex;
		public String SurveyDeviceIndex;

		String mFormat;

		/**
		 * Turns the placeholders into positional format arguments behind a leading %1$s for the
		 * incomplete mark. For example, "$SN: $SD ($SDI)" becomes "%1$s%3$s: %4$s (%6$s)".
		 */
		public static String CreateFinalFormat(String inFormat) {
			// $SDI goes before $SD, which is its prefix.
			return "%1$s".concat(inFormat).replace("$SI", "%2$s").replace("$SN", "%3$s").replace("$SDI", "%6$s").replace("$SD", "%4$s").replace("$DI", "%5$s")
					.replace("$TS", "%7$s");
		}

		public ChildSurveResult(String inFormat) {
			mFormat = inFormat;
		}

		@Override
		public String toString() {
			// Fills the format built by CreateFinalFormat. A null SubjectData is shown as empty,
			// and TimeStamp must be set because it is formatted without a null check.
			return String.format(mFormat, (!Completed ? "* " : ""), SubjectID, SurveyName, (SubjectData == null ? "" : SubjectData), DeviceIndex,
					SurveyDeviceIndex, TimeStamp.toLocaleString());
		}
	}

	/**
	 * Synchronized, so one instance runs only one sync at a time. UploadOnline uploads the current
	 * surveyor's data and then, when allowed, that of other surveyors. UploadImportedOffline
	 * uploads other surveyors only and warns when nothing was counted. UploadOffline writes
	 * everything into the offline file inside a database transaction. Any exception turns into
	 * ErrorGeneral with false returned, and the misc timer is toggled after every run.
	 */
	public synchronized boolean SyncResults(SyncData inSyncData, RefObject<eSyncError> outSyncError, RefObject<String> outErrorMsg) {

		boolean retVal = true;
		outSyncError.argvalue = eSyncError.None;

		try {
			switch (inSyncData.SyncDetails.SyncType) {
			case UploadOnline:
				retVal = SyncResultsInner(inSyncData, outSyncError, outErrorMsg);
				if (retVal) {
					if (GenInfo.getAllowUploadResultsFromOtherSurveyors()) {
						retVal = UploadFromOtherSurveyors(inSyncData, outSyncError, outErrorMsg);
					}
				}
				break;
			case UploadImportedOffline:
				retVal = UploadFromOtherSurveyors(inSyncData, outSyncError, outErrorMsg);
				if (retVal) {
					if ((inSyncData.SyncDetails.NumberOfAttachmentsWithHidden == 0) && (inSyncData.SyncDetails.NumberOfSubjects == 0)) {
						outSyncError.argvalue = eSyncError.WarningNothingToSync;
					}
				}
				break;
			case UploadOffline:
				Database.GetInstance().beginTransaction();
				// The XML writer wraps the offline file in the stream returned by CipherStreams,
				// and UploadData writes the results into it through OfflineOutput.
				inSyncData.OfflineOutput = new XmlWriter(CipherStreams.GetOutputStream(new FileOutputStream(inSyncData.OfflinePath), null));
				retVal = SyncResultsInner(inSyncData, outSyncError, outErrorMsg);
				if (retVal) {
					// Sync results from other surveyor if setting is true
					if (GenInfo.getAllowUploadResultsFromOtherSurveyors()) {
						retVal = UploadFromOtherSurveyors(inSyncData, outSyncError, outErrorMsg);
						// Breaking out here skips writing the document. retVal is false, so the
						// finally block ends the transaction and deletes the partial file.
						if (!retVal)
							break;
					}

					OfflineSyncManager.GetInstance().WriteSubjectSync(inSyncData.OfflineOutput, inSyncData.SyncDetails);
					inSyncData.OfflineOutput.endDocument();
					// The sync is recorded and the transaction marked successful only when at
					// least one subject or attachment was written. A run that had tasks but whose
					// subject count differs from the task count still succeeds, with a
					// partial-tasks warning.
					if ((inSyncData.SyncDetails.NumberOfAttachmentsWithHidden > 0) || (inSyncData.SyncDetails.NumberOfSubjects > 0)) {
						try {
							// Sync is OK, adding SubjectSync table in the data base
							Database.GetInstance().AddSubjectSync(inSyncData.SyncDetails);
							Database.GetInstance().setTransactionSuccessful();
							if ((inSyncData.TotalTaskCount > 0) && (inSyncData.TotalTaskCount != inSyncData.TotalSubjectCount)) {
								outSyncError.argvalue = eSyncError.WarningOfflinePartialHadTasks;
							}
						} catch (Exception ex) {
							retVal = false;
							Logger.LogError(R.string.ERROR_UIL013E, Utils.GetException(ex));
						}
					} else {
						// Nothing was written, so the empty file is removed. The warning tells
						// whether tasks were involved, based on TotalTaskCount.
						OfflineSyncCleanup(inSyncData);
						if (inSyncData.TotalTaskCount == 0) {
							outSyncError.argvalue = eSyncError.WarningNothingToSync;
						} else {
							outSyncError.argvalue = eSyncError.WarningNothingToSyncBecauseOfTasks;
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			retVal = false;
			outSyncError.argvalue = eSyncError.ErrorGeneral;
			Logger.LogError(R.string.ERROR_UIL014E, Utils.GetException(ex));

		} finally {
			// endTransaction always pairs with the beginTransaction above. On success, every
			// attachment file that still exists is moved into the sync folder named by SyncKey,
			// with one log line per file. On failure, the offline file is deleted.
			if (inSyncData.SyncDetails.SyncType == eSyncType.UploadOffline) {
				Database.GetInstance().endTransaction();
				if (retVal) {
					for (MultimediaItem item : inSyncData.TotalAttachments) {
						File file = new File(item.getFullPath());
						if (file.exists()) {
							boolean success = FileManager.GetInstance().MoveSubjectAttachmentToSyncFolder(item.getFullPath(), inSyncData.SyncKey);

							// Log subject action
							SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.OfflineSyncAttachment, item.getSurveyID(),
									item.getDeviceIndex(), String.format("SyncKey[%1$s], Success[%2$s], Path[%3$s] ", inSyncData.SyncKey, success, item.getFullPath()));

						}
					}
				} else {
					OfflineSyncCleanup(inSyncData);
				}

			}

			// A successful sync marks the subject list for refresh, clears the result-count cache
			// and reloads the loaded survey's subjects.
			if (retVal) {
				PerformUploadToServerUpdates();

			}
		}

		ToggleMiscTimer();

		return retVal;

	}

	/**
	 * Ends the XML document and then deletes the output file. deleteOnExit is registered as a
	 * second attempt in case delete fails. Errors in either step are ignored, including a writer
	 * that was never created.
	 */
	private void OfflineSyncCleanup(SyncData inSyncData) {
		try {
			inSyncData.OfflineOutput.endDocument();
		} catch (Exception e) {
		}
		try {

			File output = new File(inSyncData.OfflinePath);
			if (output.exists()) {
				output.deleteOnExit();
				output.delete();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the inner upload once for each other surveyor of the online surveyor's organisation by
	 * swapping inSyncData.Surveyor, and stops at the first failure. The surveyor is then set to
	 * GetSurveyor(), the current context's surveyor, rather than the value it had on entry.
	 */
	private boolean UploadFromOtherSurveyors(SyncData inSyncData, RefObject<eSyncError> outSyncError, RefObject<String> outErrorMsg) {
		boolean retVal = true;
		Surveyor[] otherSurveyors = Database.GetInstance().GetAllOtherSurveyors(GetOnlineSurveyor().getID(), GetOnlineSurveyor().mOrganizationID);
		if ((otherSurveyors != null) && (otherSurveyors.length > 0)) {
			for (Surveyor otherSurveyor : otherSurveyors) {
				inSyncData.Surveyor = otherSurveyor;
				if (!SyncResultsInner(inSyncData, outSyncError, outErrorMsg)) {
					retVal = false;
					break;
				}
			}
		}
		inSyncData.Surveyor = GetSurveyor();

		return retVal;
	}

	/**
	 * Uploads only when the surveyor has results, ready attachments or tasks, or when subject log
	 * lines are waiting. Otherwise it returns true without contacting anything. An offline sync
	 * never needs a connection. An online sync that is not Connected fails with ErrorNoNetwork.
	 */
	private boolean SyncResultsInner(SyncData inSyncData, RefObject<eSyncError> outSyncError, RefObject<String> outErrorMsg) {
		boolean retVal = true;
		boolean hasResults = ServerService.HasResultsToUpload(inSyncData.Surveyor.getID());
		boolean hasAttachments = Database.GetInstance().GetReadyToSendAttachmentsCount(inSyncData.Surveyor.getID()) > 0;
		boolean hasTasksToUpload = TaskManager.GetInstance().GetUserTaskCount(new TaskFilter(inSyncData.Surveyor.getUserID())) != 0;
		SubjectLogManager.GetInstance();
		boolean hasSubjectActionLogToSync = SubjectLogManager.GetHasSubjectLogLinesToSent();

		if (hasResults || hasAttachments || hasTasksToUpload || hasSubjectActionLogToSync) {
			if ((inSyncData.SyncDetails.SyncType == eSyncType.UploadOffline)
					|| (ServerConnection.GetInstance().GetConnectionState() == ServerConnection.eConnectionState.Connected)) {
				retVal = UploadManager.GetInstance().UploadData(inSyncData, outSyncError, outErrorMsg);
			} else {

				retVal = false;
				outSyncError.argvalue = eSyncError.ErrorNoNetwork;
			}
		}
		return retVal;
	}

	/**
	 * Reloads quotas only for a survey with live quotas that has quotas, and only while the server
	 * connection is Connected. Anything else, including an exception, returns false.
	 */
	public static boolean ReloadLiveQuotas(AndroidSurvey inPSurvey) {
		boolean retVal = false;
		try {
			if (inPSurvey.getSurvey().getLiveQuotas() && inPSurvey.getSurvey().getHasQuotas()
					&& (ServerConnection.GetInstance().GetConnectionState() == ServerConnection.eConnectionState.Connected)) {
				retVal = inPSurvey.ReloadQuotas();

			}
		} catch (Exception ex) {
			Logger.LogException("UILogic::ReloadLiveQuotas", ex);
		}
		return retVal;
	}

	public void PerformUploadToServerUpdates() {
		try {
			mNeedRefreshSubjectListDuringSurvey = true;
			ClearResultCount();
			if (GetCurrSurvey() != null) {
				GetCurrSurvey().ReloadSubjects(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public enum eSyncError {
		None, WarningAttachment, WarningOfflinePartialHadTasks, WarningNothingToSync, WarningNothingToSyncBecauseOfTasks, ErrorNoNetwork, ErrorNoCredits, ErrorOfflinePartial, ErrorCurrentlySyncing, ErrorGeneral, ErrorNotLoggedIn, ErrorRestrictedDevice, ErrorShowMessage
	}

	/**
	 * Undoes Init in roughly reverse order. Each teardown step is wrapped in its own try, so a
	 * failure in one step is logged and the remaining steps still run.
	 */
	public void Kill() {
		UnloadSurvey();

		mResultCount = null;
		mExternalQuotaMgr = null;
		try {
			ServerConnection.GetInstance().StopListening();
		} catch (Exception ex) {
			Logger.LogException("UILogic::Kill::StopListening", ex);
		}

		// Unbind Server Sync Service
		ServerServiceManager.GetInstance().SetPrepareMode(false);
		try {
			ServerServiceManager.GetInstance().UnbindService();
		} catch (Exception ex) {
			Logger.LogException("UILogic::Kill::UnbindService", ex);
		}

		try {
			Logger.AddDebugTrace("UILogic::Init::DisableMiscTimer");
			DisableMiscTimer();
		} catch (Exception ex) {
			Logger.LogException("UILogic::Kill::DisableMiscTimer", ex);
		}

		try {
			Logger.AddDebugTrace("UILogic::Init::DisableTimeChangeTimer");
			DisableTimeChangeTimer();
		} catch (Exception ex) {
			Logger.LogException("UILogic::Kill::DisableTimeChangeTimer", ex);
		}
		
		ClearAttachmentCache();
	}

	/**
	 * Defaults to true, which also covers a missing header or an exception. A completed subject is
	 * blocked when its survey disallows editing, or when it was filtered out and the survey
	 * forbids modifying filtered subjects. For example, a completed subject with FilteredOut 2 in
	 * a survey with DoNotModifyFiltered gives false.
	 */
	public boolean CanEditTaskSubject(int inSubjectID, Guid inSurveyID) {
		boolean retVal = true;
		try {
			SurveyHeaderInfo srv = Database.GetInstance().GetSurveyHeaderInfo(inSurveyID);
			SubjectHeader sbj = Database.GetInstance().GetSubjectHeader(srv.GID, GetSurveyor().getID(), inSubjectID, false);
			if ((sbj != null) && (srv != null)) {
				if (sbj.Completed) {
					if (srv.getDontAllowEdit()) {
						retVal = false;
					} else {
						if ((sbj.FilteredOut != -1) && srv.getDoNotModifyFiltered()) {
							retVal = false;
						} else {
							retVal = true;
						}
					}
				} else {
					retVal = true;
				}
			}
		} catch (Exception e) {

		}
		return retVal;
	}

	/**
	 * Returns true unless the survey header exists and disallows early completion, so a missing
	 * header or an exception gives true.
	 */
	public boolean CanSetTaskAsCompleted(Guid inSurveyID) {
		boolean retVal = true;
		try {
			SurveyHeaderInfo srv = Database.GetInstance().GetSurveyHeaderInfo(inSurveyID);
			if (srv != null) {
				if (!srv.getDisallowEarlyCompletion()) {
					retVal = true;
				} else {
					retVal = false;
				}
			}
		} catch (Exception e) {

		}
		return retVal;
	}

	/**
	 * Unlike CanEditTaskSubject, an incomplete subject gives false here. A completed one passes
	 * only when editing is allowed and it is either not filtered out (FilteredOut is -1) or
	 * filtered subjects may be modified.
	 */
	public boolean CanModifySurvey(SubjectHeader inSubject, Survey inSurvey) {

		return (inSubject.Completed && !inSurvey.getDontAllowEdit()) && ((inSubject.FilteredOut == -1) || !inSurvey.getDoNotModifyFiltered());

	}

	public boolean CanViewIncompleteSurvey(SubjectHeader inSubject, Survey inSurvey) {
		return !inSubject.Completed && !inSurvey.getDisallowViewingIncompleteInterviews();
	}

	/**
	 * A returned subject can be completed only after its first opening since being returned has
	 * been cleared, which SetSubjectOfCurrentSurveyCompleted does.
	 */
	public boolean CanCompleteSurvey(SubjectHeader inSubject, Survey inSurvey) {
		return !inSubject.Completed && !inSurvey.getDontAllowEarlyCompletion() && (!inSubject.getIsReturned() || !inSubject.getFirstTimeOpenedAfterReturned());
	}

	/**
	 * Buckets are updated only for a user-initiated save. If the bucket update fails, it is logged
	 * and the answers are still saved with null buckets. For multimedia surveys, the current
	 * collection is saved after the answers. Returns the int result of
	 * RecordCurrentSubjectAnswers.
	 */
	public static int SaveSurveyAndKeepOnRunning(AndroidSurvey inSurvey, boolean inUserInitiated, String inReason) {
		List<BucketSubject> bucketSubjects = null;
		RefObject<String> bucketsLog = new RefObject<String>(null);
		Subject subject = inSurvey.getCurrentSubject();
		if (inUserInitiated) {
			try {
				bucketSubjects = inSurvey.UpdateBucketsForSubject(subject.getWasFilteredOut(), subject.getIsReturned(), subject.getNotOriginalSurveyor(), false, bucketsLog);
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_UIL008E, Utils.GetException(ex));

			}
		}
		int retVal = inSurvey.RecordCurrentSubjectAnswers(true, false, false, inUserInitiated, false, inReason, bucketSubjects, bucketsLog.argvalue, null);
		 if (inSurvey.getSurvey().getEffectiveAcceptMultimedia()) {
			 MuMeHolder.MultiMedia().SaveCollection(inSurvey.getCurrentSubject().getID(), inSurvey.getSurvey().getID(), true);
		 }

		return retVal;
	}

	/**
	 * This delegate and the three below need a loaded survey.
	 */
	public int GetCurrentSurveyQuestionDisplayIdx() {
		return GetCurrSurvey().GetCurrentSurveyQuestionDisplayIdx();
	}

	public int GetCurrentSurveyQuestionID() {
		return GetCurrSurvey().GetCurrentSurveyQuestionID();
	}

	public int GetCurrentSurveyIterationID() {
		return GetCurrSurvey().GetCurrentSurveyIterationID();
	}

	public int GetCurrentSurveyDefaultAttachmentFlags() {
		return GetCurrSurvey().GetDefaultAttachmentFlags(GetCurrSurvey().GetCurrentSurveyLogicQuestion());
	}

	private Timer mTimerMiscData;

	MyTimerTask mTT;

	/**
	 * Only a Connected state restarts the misc-data timer, with its first run 300 ms later. Any
	 * other state leaves the timer as it is.
	 */
	public void ToggleMiscTimer() {
		// Toggle the MiscData Timer
		ServerConnection.eConnectionState connectionState = ServerConnection.GetInstance().GetConnectionState();

		switch (connectionState) {
		case Connected:
			// Start the timer
			InitMiscTime(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels and purges the timer and detaches the task from this object, so a run already in
	 * progress sees a null mLogic after its local copy was taken.
	 */
	private void DisableMiscTimer() {
		try {
			if (mTimerMiscData != null) {
				mTimerMiscData.cancel();
				mTimerMiscData.purge();
				mTimerMiscData = null;
			}
			if (mTT != null) {
				mTT.mLogic = null;
				mTT = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Single permit shared by InitMiscTime and MyTimerTask. InitMiscTime uses tryAcquire, so while
	 * a task holds the permit during an upload, a reschedule request is skipped; the task
	 * reschedules itself when it finishes.
	 */
	private final Semaphore mMiscTimerSyncer = new Semaphore(1);

	/**
	 * Each call replaces the timer with a new one. The period comes from GenInfo in milliseconds,
	 * and the first run is after 300 ms when inInvokeImmediatly is set, otherwise after one full
	 * interval.
	 */
	private void InitMiscTime(boolean inInvokeImmediatly) {
		int interval = GenInfo.GetMiscDataInterval();

		if (mMiscTimerSyncer.tryAcquire()) {
			try {
				DisableMiscTimer();

				mTimerMiscData = new Timer();
				mTT = new MyTimerTask(this);
				mTimerMiscData.scheduleAtFixedRate(mTT, inInvokeImmediatly ? 300 : interval, interval);
			} catch (Exception e) {
				Logger.LogException("UILogic::InitMiscTime", e);
			} finally {
				mMiscTimerSyncer.release();
			}
		}
	}

	static class MyTimerTask extends TimerTask {
		UILogic mLogic = null;

		public MyTimerTask(UILogic inLogic) {
			mLogic = inLogic;
		}

		@Override
		public void run() {
			UILogic logic;
			try {
				if (ServerConnection.GetInstance().GetConnectionState() != ServerConnection.eConnectionState.Connected || mLogic == null) {
					return;
				}
				// keep a local reference, DisableMiscTimer clears mLogic
				logic = mLogic;
				try {
					mLogic.mMiscTimerSyncer.acquire();
					logic.DisableMiscTimer();
					try {
						MiscDataManager.Manager().UploadData();
					} catch (Throwable e) {
					}
				} finally {
					try {
						logic.mMiscTimerSyncer.release();
						logic.InitMiscTime(false);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				Logger.LogException("UILogic::MyTimerTask::run", e);
			}
		}
	}

	/**
	 * Returns the UI text of the given type for the survey.
	 * 
	 * @param inSurvey
	 *            the survey, may be null.
	 * @param inText
	 *            the text type.
	 * @return the survey text.
	 */
	public String GetSurveyText(AndroidSurvey inSurvey, eUIPartsSubType inText) {
		// A null survey is passed on as a null Survey.
		return GetSurveyText(inSurvey == null ? null : inSurvey.getSurvey(), inText);
	}

	/**
	 * Reads the stored SID for the web service user. An empty or unparseable value becomes
	 * negative, and any negative value triggers up to kGenerateSIDMaxRetries calls to GenerateSID.
	 * A negative result with login blocking on sets outBadSID; otherwise the result is stored.
	 * When no setting exists at all, no generation happens, and the initial placeholder is passed
	 * to SetSID. The final value goes to GenInfo and to the user info when present.
	 */
	public static void DoCheckSID(RefObject<Boolean> outBadSID) {
		outBadSID.argvalue = false;
		try {
			RefObject<String> outSidStr = new RefObject<String>(null);
			int sidInt = -555;
			if (Database.GetInstance().GetDeviceSetting(eDeviceSetting.SID, WebService.GetUserID(), outSidStr)) {
				try {
					if (DotNetToJavaStringHelper.isNullOrEmpty(outSidStr.argvalue))
						sidInt = -999;
					else
						sidInt = Integer.parseInt(outSidStr.argvalue);
				} catch (Exception ex) {
					sidInt = -999;
					Logger.LogError(R.string.ERROR_UIL009E, Utils.GetException(ex));

				}
				if (sidInt < 0) {
					int retry = 0;
					while ((sidInt < 0) && (retry < kGenerateSIDMaxRetries)) {
						sidInt = WebService.GetInstance().GenerateSID();
						if ((sidInt < 0) && (GenInfo.getBlockLoginWhenMissingSID())) {
							outBadSID.argvalue = true;
							Logger.LogError(R.string.ERROR_UIL018W, sidInt, WebService.GetUserID(), WebService.GetOrgID());

						} else {
							Database.GetInstance().InsDeviceSetting(eDeviceSetting.SID, WebService.GetUserID(), Integer.toString(sidInt));
						}
						retry++;
					}
				}
			}
			GenInfo.SetSID(sidInt);
			if (WebService.GetInstance() != null && WebService.GetInstance().GetUserInfo() != null) {
				WebService.GetInstance().GetUserInfo().SetSID(sidInt);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_UIL010E, Utils.GetException(ex));

		}
	}

	/**
	 * Asks the server for a device ID only while the stored one is zero or negative, and stores
	 * only a positive result.
	 */
	public static void DoCheckDeviceID() {
		try {
			if (GenInfo.GetDeviceIDNew() <= 0) {
				int deviceID = WebService.GetInstance().GenerateDeviceID();
				if (deviceID > 0) {
					GenInfo.SetDeviceIDNew(deviceID);
					if (WebService.GetInstance() != null && WebService.GetInstance().GetUserInfo() != null) {
						WebService.GetInstance().GetUserInfo().SetDeviceID(deviceID);
					}
				}
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_UIL011E, Utils.GetException(ex));
		}
	}

	public static void DoCheckGcmToken(Activity inActivity) {
	}

	/**
	 * Unknown surveys give an empty string and are not cached.
	 */
	public String GetSurveyName(Guid inSurveyID) {
		String retVal = "";
		if (mSurveysNames.containsKey(inSurveyID)) {
			retVal = mSurveysNames.get(inSurveyID);
		} else {
			SurveyHeaderInfo info = Database.GetInstance().GetSurveyHeaderInfo(inSurveyID);
			if (info != null) {
				retVal = info.Name;
				mSurveysNames.put(inSurveyID, retVal);
			}
		}
		return retVal;
	}

	/**
	 * Subject IDs of zero or less give an empty string without a database query. The lookup uses
	 * the current surveyor's ID.
	 */
	public String GetSubjectData(Guid inSurveyID, int inSubjectID) {
		String retVal = "";
		if (inSubjectID > 0) {
			SubjectHeader header = Database.GetInstance().GetSubjectHeader(inSurveyID, GetSurveyor().getID(), inSubjectID, false);
			if (header != null) {
				retVal = header.SubjectData;
			}
		}
		return retVal;
	}

	public void ClearSurveyNamesCache() {
		mSurveysNames.clear();
	}

	/**
	 * Emergency save after an uncaught exception. It acts only while a question form is running:
	 * it marks the subject as failed on the client, logs, and saves as not user-initiated, so
	 * buckets are not updated. Otherwise, or if the save throws, a server log line is written
	 * instead.
	 */
	public void LastTrySaveCurrentResult(String inExceptionText) {
		try {
			if (GetCurrSurvey() != null && mQuestionFormRunning) {
				Subject s = GetCurrSurvey().getCurrentSubject();
				if (s != null) {
					s.setFailedOnClient(true);
				}
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.SavedOnException, GetCurrSurvey(), s, inExceptionText);
				Logger.AddTrace("trying to save the subject running....");
				SaveSurveyAndKeepOnRunning(GetCurrSurvey(), false, "Uncaught Exception - LastTrySaveCurrentResult");
			}
			else
			{
				ServerLogManager.GetInstance().AddServerLog("LastTrySaveCurrentResult not saving...");
			}
		} catch (Exception e) {
			Logger.LogException("UILogic::SaveCurrentResult", e);
			ServerLogManager.GetInstance().AddServerLog("LastTrySaveCurrentResult exception: %s", Utils.GetException(e));			
		}
	}

	/**
	 * A fix is forwarded to the survey only while a question form runs. Otherwise it is dropped,
	 * and a debug build shows a toast. Any exception is swallowed.
	 */
	public void OnGpsLocation(Location location) {
		try {
			if (mQuestionFormRunning) {
				GetCurrSurvey().OnGPSLocation(location);
			} else {
				if (GenInfo.IsDebug()) {
					Toast t = Toast.makeText(UILogic.GetInstance().GetContext(), "dropping OnGpsLocation QuestionFormIsDown", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		} catch (Exception e) {
			// Silent for now
		}

	}

	/**
	 * Lists the child subjects of the survey's current subject, filtered by completion state.
	 * inSurveyID equal to Guid.Empty keeps every child survey. The display format is built once
	 * and shared by all entries. No current subject, or a subject with ID -1, gives an empty list.
	 */
	public ArrayList<ChildSurveResult> GetChildSurveyResults(AndroidSurvey inSrv, Guid inSurveyID, boolean inIncludeComplete, boolean inIncludeInComplete) {
		ArrayList<ChildSurveResult> retVal = new ArrayList<UILogic.ChildSurveResult>();

		if ((inSrv != null) && (inSrv.getCurrentSubject() != null) && (inSrv.getCurrentSubject().getID() != -1)) {
			ArrayList<SubjectHeader> sbjs = Database.GetInstance().GetChildSubjectsHeaders(inSrv.getCurrentSubject().getID(), false);
			if (sbjs != null) {
				String finalFormat = ChildSurveResult.CreateFinalFormat(GetSurveyText(inSrv, eUIPartsSubType.QuestionFormEditChildSurveyPopupFmt));
				for (SubjectHeader s : sbjs) {
					if ((inIncludeComplete && s.Completed) || (inIncludeInComplete && !s.Completed)) {
						if ((inSurveyID.equals(Guid.Empty)) || (s.SurveyID.equals(inSurveyID))) {
							ChildSurveResult res = new ChildSurveResult(finalFormat);
							res.SubjectData = s.SubjectData;
							res.TimeStamp = s.TimeStamp;
							res.SubjectID = s.ID;
							res.SurveyID = s.SurveyID;
							res.SurveyName = GetSurveyName(s.SurveyID);
							res.Completed = s.Completed;
							res.SurveyDeviceIndex = s.GetSurveyDisplayDeviceIndex();
							res.DeviceIndex = s.GetDisplayDeviceIndex();

							retVal.add(res);
						}
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Same rules as GetChildSurveyResults for one child ID, giving null when the parent has no
	 * stored subject or the child is not found.
	 */
	public ChildSurveResult GetChildSurveyResult(AndroidSurvey inSrv, int inChildID) {
		ChildSurveResult retVal = null;

		if ((inSrv != null) && (inSrv.getCurrentSubject() != null) && (inSrv.getCurrentSubject().getID() != -1)) {
			SubjectHeader sbj = Database.GetInstance().GetChildSubjectsHeader(inSrv.getCurrentSubject().getID(), inChildID, false);
			if (sbj != null) {
				String finalFormat = ChildSurveResult.CreateFinalFormat(GetSurveyText(inSrv, eUIPartsSubType.QuestionFormEditChildSurveyPopupFmt));

				retVal = new ChildSurveResult(finalFormat);
				retVal.SubjectData = sbj.SubjectData;
				retVal.TimeStamp = sbj.TimeStamp;
				retVal.SubjectID = sbj.ID;
				retVal.SurveyID = sbj.SurveyID;
				retVal.SurveyName = GetSurveyName(sbj.SurveyID);
				retVal.Completed = sbj.Completed;
				retVal.SurveyDeviceIndex = sbj.GetSurveyDisplayDeviceIndex();
				retVal.DeviceIndex = sbj.GetDisplayDeviceIndex();

			}
		}
		return retVal;
	}

	/**
	 * Loads the child survey definition by ID and initialises it at page 0 under the parent
	 * subject. Any exception, including an unknown survey ID, gives null.
	 */
	public AndroidSurvey LoadChildSurvey(Guid childID, AndroidSurvey inParent, int inParentSubjectID, RefObject<String> outError) throws InterruptedException {
		outError.argvalue = "";
		AndroidSurvey retVal = null;
		try {
			if ((inParent == null) || (inParent.getCurrentSubject() == null)) {
				retVal = null;
			}

			Survey s = SurveyManager.GetInstance().GetSurveyByIDStream(childID);

			retVal = CreateAndroidSurvey(s);
			retVal.InitSurvey(s, GetSurveyor(), 0, inParentSubjectID, inParent, outError);
		} catch (Exception e) {
			retVal = null;
		}
		return retVal;
	}

	/**
	 * @param inSubjectIDToIgnore
	 *            - SubjectID to leave out of the concurrent interviews count
	 * @return true if exceeding concurrent interview limit else false
	 */
	public boolean CheckLimitConcurrentInterviews(int inSubjectIDToIgnore) {
		boolean retVal = false;
		if (mCurrAndroidSurvey.getSurvey().getLimitConcurrentInterviews()) {
			int count = Database.GetInstance().GetResultCountConcurrent(mCurrAndroidSurvey.getSurvey().getID(), this.GetSurveyor().getID(), inSubjectIDToIgnore);
			// For example, with a limit of 3 and 3 other concurrent interviews counted, the limit
			// is reached and true is returned. Surveys without the limit always give false.
			if (count >= mCurrAndroidSurvey.getSurvey().getLimitConcurrentInterviewsCount()) {
				retVal = true;
			} else {
				retVal = false;
			}
		}
		return retVal;
	}

	public boolean HasFreeQuotaToConductSurvey() {
		boolean retVal = true;
		try {
			boolean foundCancelBucket = false;
			HashSet<Integer> existingBuckets = new HashSet<Integer>();

			Hashtable<Integer, Integer> bucketCounts = BucketManager.GetInstance().GetBucketCounts(mCurrAndroidSurvey.getUsableSurveyID(), mCurrAndroidSurvey.getSurvey().getCapturedQuotasIgnoredForIncompleteInterviews());

			// First case: only CancelAction type buckets are checked - if a bucket counters do not exceed the limit
			// we can continue surveying
			for (InstanceBucket bucket : mCurrAndroidSurvey.getBuckets()) {
				existingBuckets.add(bucket.getBucketID());
				if (bucket.getExceedAction() == InstanceBucket.ExceedActionType.Cancel) {
					retVal = false;
					foundCancelBucket = true;
					int i = bucketCounts.containsKey(bucket.getBucketID()) ? bucketCounts.get(bucket.getBucketID()) : 0;
					// The current count is the bucket's own counter plus the locally counted
					// results for that bucket. For example, target 10, counter 7 and 3 local
					// results give 10, which is not below 10, so this bucket is full and the
					// search goes on. The first Cancel bucket with room ends the search with true.
					if (bucket.getCountCurr() + i < bucket.getCountTarget()) {
						retVal = true;
						break;
					}
				}
			}

			// Second case: if no cancel bucket is found we check if one of the bucket names assigned to the
			// survey was not assigned to the instance, and in that case we don't allow the survey to continue
			if (retVal && !foundCancelBucket) {
				for (BucketName bn : mCurrAndroidSurvey.getSurvey().getBucketNames()) {
					if (!existingBuckets.contains(bn.getBucketID())) {
						// Found a bucketName that wasn't assigned to the instance - we don't allow interview to continue
						retVal = false;
						break;
					}
				}
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_UIL015E, Utils.GetException(ex));

			// An error while checking quotas allows the interview to go on.
			retVal = true;
		}

		return retVal;
	}

	public boolean IsSurveyAvailable(Guid childSurveyID) {
		// -1 is passed as HasSurvey's second argument unchanged.
		return SurveyManager.GetInstance().HasSurvey(childSurveyID, -1);
	}

	/**
	 * Returns an empty string when the GPS manager is null or an exception occurs. Otherwise it
	 * gives the provider states followed by the full location, or a not-available note.
	 */
	public static String GetGPSStatusString(Location inLocation) {
		StringBuilder sb = new StringBuilder();
		try {
			// Check for the manager to be non null, and for the location to be non null
			if (GPSLocationManager.GetInstance() != null) {

				sb.append("Available Providers: " + GPSLocationManager.GetInstance().GetProviderStatesString() + "\r\n");

				if (inLocation != null) {

					sb.append(CoordinatesImpl.GetFullLocationInfo(inLocation));

				} else {
					sb.append("Provider: Cannot find provider\n");
					sb.append("Location Not available");
				}

			}
		} catch (Exception e) {
			Logger.LogMessage(R.string.ERROR_UIL016E, e.getMessage());
		}
		return sb.toString();
	}


	/*
	 * Time Change Handling
	 */
	public static String GetTimeZoneAsHours(short inOffset) {
		// Splits the offset in minutes into hours and minutes with integer division and remainder.
		// For example, 330 gives 5 and 30, formatted as "+05:30", and 0 gives "00:00" with no
		// sign.
		int hours = inOffset / 60;
		int minutes = inOffset % 60;
		return String.format(Locale.US, "%1$s%2$02d:%3$02d", (inOffset > 0 ? "+" : ""), hours, minutes);
	}

	public static short GetTimeZone(Date inDate) {
		// getOffset includes daylight saving at that instant. The millisecond offset is divided by
		// 60000 to get minutes, so +2 hours is 7200000 / 60000 = 120.
		return (short) (TimeZone.getDefault().getOffset(inDate.getTime()) / 60000);
	}

	public long mLastSavedCurrTimeRealTimeDiff = 0;
	public long mLastSavedCurrTimeRealTimeDiffInitial = 0;
	/**
	 * Last wall-clock time and zone offset sampled by the time-change task. Both are written under
	 * mTimeChangeTimerSyncer.
	 */
	public Date mLastSavedCurrTime = null;
	public short mLastSavedCurrTimeZoneMinutes = -1;

	/**
	 * Single permit held by the time-change task while it writes the snapshot. InitTimeChangeTimer
	 * only tries to take it, so a restart is skipped while a snapshot is being written.
	 */
	public final Semaphore mTimeChangeTimerSyncer = new Semaphore(1);
	static class MyTimeChangeTimerTask extends TimerTask {
		UILogic mLogic = null;

		public MyTimeChangeTimerTask(UILogic inLogic) {
			mLogic = inLogic;
		}

		@Override
		public void run() {
			try {
				mLogic.mTimeChangeTimerSyncer.acquire();
				
				mLogic.mLastSavedCurrTime = new Date();
				mLogic.mLastSavedCurrTimeZoneMinutes = UILogic.GetTimeZone(mLogic.mLastSavedCurrTime);
				
			} catch (Exception e) {
			} finally {
				if (mLogic != null) {
					mLogic.mTimeChangeTimerSyncer.release();
				}
			}
		}
	}

	/**
	 * The snapshot is taken right away, so the fields are valid before the first tick. The timer
	 * then runs after 300 ms and every 60000 ms, which is once a minute.
	 */
	private void InitTimeChangeTimer() {
		// Initialize the current time for the first time
		mLastSavedCurrTime = new Date();
		mLastSavedCurrTimeZoneMinutes = UILogic.GetTimeZone(mLastSavedCurrTime);
		
		if (mTimeChangeTimerSyncer.tryAcquire()) {
			try {
				DisableTimeChangeTimer();
				mTimeChangeTimer = new Timer();
				mTCT = new MyTimeChangeTimerTask(this);
				mTimeChangeTimer.scheduleAtFixedRate(mTCT, 0 + 300, 60000);
			} catch (Exception e) {
			} finally {
				mTimeChangeTimerSyncer.release();
			}
		}
	}

	/**
	 * Cancels and purges the timer and detaches its task, leaving both fields null so
	 * InitTimeChangeTimer can create new ones.
	 */
	private void DisableTimeChangeTimer() {
		try {
			if (mTimeChangeTimer != null) {
				mTimeChangeTimer.cancel();
				mTimeChangeTimer.purge();
				mTimeChangeTimer = null;
			}
			if (mTCT != null) {
				mTCT.mLogic = null;
				mTCT = null;
			}
		} catch (Exception e) {

		}
	}
	/*
	 * Time Change Handling
	 */
}
