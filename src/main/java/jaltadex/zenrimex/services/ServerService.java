/*
 * Runs as a foreground Android service that periodically synchronises with the server, first
 * uploading results and then downloading survey blocks. onStartCommand creates the timer, and
 * StartTimer schedules SyncronizeTimerTask at the interval from GenInfo. Each tick posts DoSync to
 * the handler, and DoSync starts a SyncronizeASyncTask only when no earlier one is still pending
 * or running. The async task stops the timer while it works and schedules a fresh one afterwards.
 * Each phase reports progress and outcome through OnSyncStatusChanged, which stores the latest
 * arguments in ServerServiceManager and broadcasts them. Clients bind through ServerServiceBinder
 * to reach the public timer and state methods.
 */
package jaltadex.zenrimex.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.ZenriMex;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.DAL.TaskFilter;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSyncType;
import jaltadex.zenrimex.managers.DownloadManager;
import jaltadex.zenrimex.managers.ServerServiceManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.managers.TaskManager;
import jaltadex.zenrimex.managers.UploadManager;
import jaltadex.zenrimex.services.helpers.AuthInfoHeader;
import jaltadex.zenrimex.services.helpers.SyncStateChangedArgs;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class ServerService extends Service {

	public enum eSyncState {
		StartSyncResults,
		EndSyncResultsGood, 
		EndSyncResultsBad,
		StartSyncSurveys, 
		EndSyncSurveysGood, 
		EndSyncSurveysBadVersion,
		EndSyncSurveysBad, 
		EndSyncSurveysBadNoLogin,
		EndSyncSurveysVeryBad, 
		StartSyncVer, 
		EndSyncVerNoUpdate, 
		EndSyncVerUpdateNotDone,
		EndSyncVerUpdating, 
		EndSyncVerException, 
		EndSyncVerUpdateBadNoLogin,
		BeginProgressSyncSurveys, 
		SetProgressSyncSurveys, 
		SetProgressSecondarySyncSurveys, 
		SetProgressSyncResults
	};

	/**
	 * Performs one full sync on a background thread and returns true only when both the results
	 * phase and the surveys phase succeed.
	 */
	private class SyncronizeASyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... inParams) {
			Boolean retVal = false;
			// When not connected the task does nothing and returns false, leaving the timer as it
			// is.
			if (ServerConnection.GetInstance().GetConnectionState() == ServerConnection.eConnectionState.Connected) {
				StopTimer();
				// Because && short-circuits, SyncResults runs only when auto sync is on, and
				// SyncSurveys runs only when SyncResults returned true. The timer was stopped just
				// before, and it is rescheduled below, so the next tick comes a full interval
				// after this sync ends.
				Logger.LogMessage(R.string.ERROR_SS001I);
				// Upload results, then sync surveys from the server
				if (GenInfo.GetInstance().GetAutoSync() && SyncResults(true) && SyncSurveys(true)) {
					retVal = true;
				}
				Logger.LogMessage(R.string.ERROR_SS002I, retVal);
				StartTimer(false);
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Forwards upload progress as SetProgressSyncResults, always with silent set, the percent as
	 * value and -1 as index.
	 */
	private class ServerSyncResultsProgress extends UploadManager.OnServerSyncResultsProgressBase {

		@Override
		public void ReportProgress(int inPercent) {
			OnSyncStatusChanged(eSyncState.SetProgressSyncResults, true, null, inPercent, -1);
		}

	}

	// Constants
	private final int STARTING_NOTIFICATION = 1;

	private final IBinder mBinder = new ServerServiceBinder();

	/**
	 * The most recent sync task; DoSync reads its status to keep sync tasks from overlapping.
	 */
	private SyncronizeASyncTask mLastSync = null;
	/**
	 * Created when the service is constructed, which happens on the main thread. Timer ticks and
	 * dialogs are posted through it so they run on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * One permit, so concurrent SyncResults calls run one after another.
	 */
	private Semaphore mSyncResultsSemp = new Semaphore(1);
	private Timer mSyncTimer;
	/**
	 * While true, SyncSurveys skips acquiring the sync/loading lock and so downloads nothing.
	 */
	private boolean mPreventSurveySync = false;

	/**
	 * These flags are true while the matching phase runs and are cleared in that phase's finally
	 * block.
	 */
	boolean mSyncingSurveys = false;
	boolean mSyncingResults = false;

	public class ServerServiceBinder extends Binder {
		public ServerService getService() {
			return ServerService.this;
		}
	}

	@Override
	public void onCreate() {
		// create the intent
		Intent intent = new Intent(this, ZenriMex.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Tapping the notification opens the launcher activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(ServerService.this, 0, intent, 0);

		// build the notification
		String contentTitle = getResources().getString(R.string.app_name);
		String service_title = getResources().getString(R.string.service_title);
		String tickerText = getResources().getString(R.string.service_startup_msg);
		int icon = R.drawable.ic_status_stg;
		Notification notify = new Notification(icon, tickerText, System.currentTimeMillis());
		notify.setLatestEventInfo(ServerService.this, contentTitle, service_title, pendingIntent);

		// Keeps the notification ongoing and stops the user from clearing it while the service
		// runs in the foreground.
		notify.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

		// Ties the service to this notification so it runs as a foreground service.
		startForeground(STARTING_NOTIFICATION, notify);
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		// Cancels pending ticks so no sync is posted after the service is destroyed.
		StopTimer();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// create the syncing timer
		if (mSyncTimer != null) {
			// Discards any earlier timer and its scheduled tasks; the new timer has nothing
			// scheduled until StartTimer runs.
			mSyncTimer.cancel();
			mSyncTimer.purge();
		}
		mSyncTimer = new Timer("SyncTimer");
		// START_STICKY asks the system to restart the service if it is killed.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private class SyncronizeTimerTask extends TimerTask {

		@Override
		public void run() {
			// The TimerTask runs on the Timer's thread; posting moves DoSync, and the AsyncTask it
			// starts, onto the handler's thread. Any error thrown by DoSync is dropped, so the
			// timer keeps running.
			mHandler.post(new Runnable() {
				public void run() {
					try {
						ServerService.this.DoSync(null);
					} catch (Throwable inE) {
						// ignore errors in the timer task
					}
				}
			});
		}
	}

	// start an immediate sync when the server connection is up
	public synchronized void ToggleSyncTimer() {
		// When connected this syncs at once. Disconnected and Unknown do nothing, and
		// GetConnectionState never returns Unknown.
		switch (ServerConnection.GetInstance().GetConnectionState()) {
		case Connected:
			StartTimer(true);
			break;
		case Disconnected:
			break;
		}
	}

	// refresh the timer (maybe it was stopped?) according to the state of the
	// server connection
	public synchronized void EnableSyncTimer() {
		Logger.AddDebugTrace("ServerService::EnableSyncTimer - start");
		ServerConnection.eConnectionState connState = ServerConnection.GetInstance().GetConnectionState();
		switch (connState) {
		case Connected:
			Logger.AddDebugTrace("ServerService::EnableSyncTimer - before starttimer");
			// Restarts the periodic schedule and drops any earlier timer, so calling this
			// repeatedly never stacks timers.
			StartTimer(false);
			Logger.AddDebugTrace("ServerService::EnableSyncTimer - after starttimer");
			break;
		case Disconnected:
			break;
		}
		Logger.AddDebugTrace("ServerService::EnableSyncTimer - end");
	}

	/**
	 * Always replaces the timer. In the immediate case nothing is scheduled; the sync task itself
	 * reschedules when it finishes while connected. Otherwise the first delay and the period both
	 * equal GetSyncInterval in milliseconds, so 300000 means a first sync after five minutes and
	 * then one every five minutes.
	 */
	public synchronized void StartTimer(boolean inInvokeImmediatly) {
		// creating a new timer
		if (mSyncTimer != null) {
			mSyncTimer.cancel();
			mSyncTimer.purge();
		}
		mSyncTimer = new Timer("SyncTimer");
		Logger.AddDebugTrace("Starting sync timer");
		if (inInvokeImmediatly == true) {
			try {
				// Calling run directly only posts DoSync to the handler, so the caller does not
				// wait for the sync.
				new ServerService.SyncronizeTimerTask().run();
			} catch (Exception ex) {
			}
		} else {
			mSyncTimer.scheduleAtFixedRate(new ServerService.SyncronizeTimerTask(), GenInfo.GetInstance().GetSyncInterval(), GenInfo.GetInstance().GetSyncInterval());
		}

	}

	/**
	 * Cancels the timer, and returns false when the last sync task is still running so the caller
	 * knows a sync is in progress; otherwise returns true.
	 */
	public synchronized boolean StopTimer() {
		boolean retVal = true;
		if (mSyncTimer != null) {
			mSyncTimer.cancel();
			mSyncTimer.purge();
			mSyncTimer = null;
		}
		Logger.AddDebugTrace("Stopping sync timer");

		if (mLastSync != null && mLastSync.getStatus().equals(AsyncTask.Status.RUNNING)) {
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Starts a new sync task only when none exists yet or the last one has finished. While one is
	 * pending or running the call does nothing, so extra ticks are dropped rather than queued.
	 */
	protected void DoSync(Object inState) {
		if (mLastSync == null) {
			mLastSync = new SyncronizeASyncTask();
			mLastSync.execute();

		} else if (mLastSync.getStatus().equals(AsyncTask.Status.FINISHED)) {
			mLastSync = new SyncronizeASyncTask();
			mLastSync.execute();
		}
	}

	// inSilent = true -> the sync should show no msgbox or prompt !
	private boolean SyncSurveys(boolean inSilent) {
		// Downloads survey blocks only when auto-sync of surveys is on, the sync is not prevented
		// and the main form is inactive. The main form is checked again after the shared lock is
		// taken. It returns false only when the download throws; a skipped sync and an
		// incompatible-version result both return true.
		boolean incompatibleSurveys = true;
		boolean allGood = true;
		boolean acquired = false;
		try {

			if (GenInfo.GetInstance().GetAutoSyncSurveys()) {
				if (!mPreventSurveySync && !UILogic.GetInstance().IsMainFormActive()) {
					acquired = ServerServiceManager.GetInstance().SyncAndLoadingAcquire(true);
				}

				if (acquired && !UILogic.GetInstance().IsMainFormActive()) {
					if (allGood) {
						try {
							mSyncingSurveys = true;

							OnSyncStatusChanged(eSyncState.StartSyncSurveys, inSilent);

							RefObject<AuthInfoHeader> authInfoHeader = new RefObject<AuthInfoHeader>(null);
							// A false result leaves incompatibleSurveys true, which reports
							// EndSyncSurveysBadVersion and clears the survey names cache.
							if (DownloadManager.CallPollServerBlocks(getApplicationContext(), new DownloadManager.OnServerSyncProgressBase() {

								// Starts at -1 so the first primary report always sends
								// BeginProgressSyncSurveys.
								private int mTotal = -1;

								@Override
								public void ReportPrimary(int inCount, int inTotal) {
									// A change in the total restarts the progress range; for
									// example, totals of 10 then 12 send two begin events, each
									// followed by the current count.
									if (inTotal != mTotal) {
										OnSyncStatusChanged(eSyncState.BeginProgressSyncSurveys, false, "", inTotal, 0);
										mTotal = inTotal;
									}
									OnSyncStatusChanged(eSyncState.SetProgressSyncSurveys, false, "", inCount, 0);
								}

								@Override
								public void ReportSecondary(int inPrimaryCount, int inIndex, int inSecondaryCount, String inText) {
									OnSyncStatusChanged(eSyncState.SetProgressSyncSurveys, false, "", inPrimaryCount, 0);
									// The primary count is refreshed first, then the secondary
									// progress is sent with its text, its count as value and its
									// index.
									OnSyncStatusChanged(eSyncState.SetProgressSecondarySyncSurveys, false, inText, inSecondaryCount, inIndex);
								}

							}, authInfoHeader)) {
								incompatibleSurveys = false;

							}

							if (incompatibleSurveys) {
								OnSyncStatusChanged(eSyncState.EndSyncSurveysBadVersion, inSilent);

								// refresh survey names
								UILogic.GetInstance().ClearSurveyNamesCache();
							} else {
								OnSyncStatusChanged(eSyncState.EndSyncSurveysGood, inSilent);
							}

						} catch (Exception ex) {
							allGood = false;
							Logger.LogError(R.string.ERROR_SS003E, Utils.GetException(ex));
							// The exception text is sent to listeners as well as written to the
							// log.
							OnSyncStatusChanged(eSyncState.EndSyncSurveysVeryBad, inSilent, Utils.GetException(ex), 0, 0);
						}
					} else {
						OnSyncStatusChanged(eSyncState.EndSyncSurveysBad, inSilent);
					}
				} else {
					// Logged when the lock was not acquired or the main form became active.
					Logger.LogMessage(R.string.ERROR_SS004I);
				}
			}

		} finally {
			// Releases only a lock this call acquired, so a lock held by the loading side is never
			// freed here.
			if (acquired) {
				ServerServiceManager.GetInstance().SyncAndLoadingRelease();
			}
			mSyncingSurveys = false;
		}
		return allGood;
	}

	private boolean SyncVersion(boolean inSilent) {
		// not implemented
		return true;
	}

	/**
	 * Uploads pending results, attachments, tasks and subject log lines when auto-sync of subjects
	 * is on. It returns true when there is nothing to upload and false when the upload fails or
	 * throws. On success it applies the post-upload updates before reporting.
	 */
	private boolean SyncResults(boolean inSilent) {
		boolean allGood = true;
		try {

			// Blocks until any other SyncResults call finishes; an interrupt is caught and logged
			// at the end of the method.
			mSyncResultsSemp.acquire();

			RefObject<String> refAttachError = new RefObject<String>(null);
			if (GenInfo.GetInstance().GetAutoSyncSubjects()) {
				boolean canSync = true;
				boolean hasWork = true;

				if (allGood) {
					boolean hasResults = HasResultsToUpload();
					Surveyor load = UILogic.GetInstance().GetSurveyor();
					// Attachments are counted by surveyor ID, while tasks are counted by the
					// surveyor's user ID.
					boolean hasAttachmentsToUpload = Database.GetInstance().GetReadyToSendAttachmentsCount(load.getID()) > 0;
					boolean hasTasksToUpload = TaskManager.GetInstance().GetUserTaskCount(new TaskFilter(load.getUserID())) != 0;

					boolean hasSubjectActionLogToSync = SubjectLogManager.GetInstance().GetHasSubjectLogLinesToSent();

					hasWork = hasResults || hasTasksToUpload || hasAttachmentsToUpload || hasSubjectActionLogToSync;
				}

				if (canSync && hasWork) {
					RefObject<String> outErrorMsg = new RefObject<String>("");
					RefObject<UILogic.eSyncError> outSyncError = new RefObject<UILogic.eSyncError>(null);

					OnSyncStatusChanged(eSyncState.StartSyncResults, inSilent);

					try {
						mSyncingResults = true;

						// An online upload for the current surveyor, using Guid.Empty; progress is
						// sent to listeners through ServerSyncResultsProgress.
						UILogic.SyncData data = new UILogic.SyncData(Guid.Empty, UILogic.GetInstance().GetSurveyor(), eSyncType.UploadOnline, null);
						data.SyncResultsProgress = new ServerSyncResultsProgress();
						allGood = UploadManager.GetInstance().UploadData(data, outSyncError, outErrorMsg);

					} catch (Exception e) {
						allGood = false;

						try {
							// keep an error message already set by the upload
							if (outErrorMsg.argvalue == null || outErrorMsg.argvalue.length() == 0) {
								outErrorMsg.argvalue = e.toString();
							}
						} catch (Exception e2) {
						}
						Logger.LogException("ServerService::SyncResults", e);
					}

					if (allGood) {
						UILogic.GetInstance().PerformUploadToServerUpdates();
						if (refAttachError.argvalue == null) {
							OnSyncStatusChanged(eSyncState.EndSyncResultsGood, inSilent);
						} else {
							OnSyncStatusChanged(eSyncState.EndSyncResultsBad, inSilent, refAttachError.argvalue, 0, 0);
						}

					} else {
						// The no-credits dialog appears only in non-silent mode and is built on
						// the handler's thread. The failure is broadcast in either case.
						if (outSyncError.argvalue == UILogic.eSyncError.ErrorNoCredits && inSilent == false) {
							mHandler.post(new ParaRunnable<String>(outErrorMsg.argvalue) {
								public void PaRun(String inParam) {
									CustomAlertDialog builder = new CustomAlertDialog(ServerService.this);
									builder.SetMessage(inParam).SetCancelable(false).SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
									builder.show();
								}
							});
						}
						OnSyncStatusChanged(eSyncState.EndSyncResultsBad, inSilent, outErrorMsg.argvalue, 0, 0);
					}
				}
			}
		} catch (InterruptedException inE) {
			Logger.LogException("ServerService::SyncResults", inE);
		} finally {

			// Runs on every exit path, so later SyncResults calls are not blocked.
			mSyncResultsSemp.release();
			mSyncingResults = false;
		}

		return allGood;
	}

	/**
	 * True when the database holds at least one subject for the current surveyor under the given
	 * filter flags; a count of 0 gives false.
	 */
	public static boolean HasResultsToUpload() {
		boolean retVal = true;
		if (Database.GetInstance().GetSubjectsCount(true, Guid.Empty, UILogic.GetInstance().GetSurveyor().getID(), false, null, true) == 0) {
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Same check as above, but for the given surveyor instead of the current one.
	 */
	public static boolean HasResultsToUpload(Guid inSurveyorID) {
		boolean retVal = true;
		if (Database.GetInstance().GetSubjectsCount(true, Guid.Empty, inSurveyorID, false, null, true) == 0) {
			retVal = false;
		}
		return retVal;
	}

	private void OnSyncStatusChanged(eSyncState inState, boolean inSilent) {
		OnSyncStatusChanged(inState, inSilent, "", 0, 0);
	}

	/**
	 * Stores the arguments before broadcasting, so a component that registers later can read the
	 * last state from ServerServiceManager. Errors are swallowed so that reporting never aborts a
	 * sync.
	 */
	private void OnSyncStatusChanged(eSyncState inState, boolean inSilent, String inText, int inValue, int inIndex) {
		try {

			Intent intent = SyncStateChangedArgs.GetIntent(inState, inSilent, inText, inValue, inIndex);
			ServerServiceManager.GetInstance().SetLastSyncStateChangedArgs(new SyncStateChangedArgs(intent));
			sendBroadcast(intent);

		} catch (Exception e) {
		}

	}

	/**
	 * While set to true, survey downloads are skipped; result uploads are not affected.
	 */
	public synchronized void PreventSurveySync(boolean inValue) {
		mPreventSurveySync = inValue;
	}

	public boolean IsSyncingSurveys() {
		return mSyncingSurveys;
	}

	public boolean IsSyncingResults() {
		return mSyncingResults;
	}


}
