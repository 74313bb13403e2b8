/*
 * Binds the app to ServerService, forwards sync-timer commands to it, and tracks sync state.
 * SetPrepareMode(true) must come before BindService, which binds only while unbound. The
 * connection callback stores the service, and each timer-forwarding call checks both that
 * reference and the bound flag. The manual-sync flags and the last SyncStateChangedArgs are
 * combined with the service's answers in IsSyncingSurveys and IsSyncingResults. A one-permit
 * semaphore is handed out by SyncAndLoadingAcquire and returned by SyncAndLoadingRelease.
 */
package jaltadex.zenrimex.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.services.ServerService;
import jaltadex.zenrimex.services.helpers.SyncStateChangedArgs;

import java.util.concurrent.Semaphore;

public class ServerServiceManager {

	private static ServerServiceManager sInstance = null;

	private Context mContext;
	private SyncStateChangedArgs mLastSyncStateChangedArgs;
	private boolean mManualSyncingResults;
	private boolean mManualSyncingSurveys;
	boolean mPrepared;

	private ServerServiceManager(Context inContext) {
		this.mContext = inContext;
	}

	/**
	 * Unbinds when the manager is garbage-collected, for example after CreateInstance has replaced
	 * it.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			UnbindService();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Replaces any existing instance without unbinding it.
	 */
	public static ServerServiceManager CreateInstance(Context inContext) {
		sInstance = new ServerServiceManager(inContext);
		return sInstance;
	}

	public static ServerServiceManager GetInstance() {
		return sInstance;
	}

	public void ToggleService() {
		if (mIsBound) {
			UnbindService();
		} else {
			BindService();
		}
	}

	public void SetPrepareMode(boolean inMode) {
		mPrepared = inMode;
	}

	/**
	 * Without prepare mode, only a trace is written. mIsBound takes bindService's return value, so
	 * a failed bind leaves it false and a later call tries again.
	 */
	public void BindService() {
		if (mPrepared) {
			Logger.LogMessage(R.string.ERROR_SSM003I, mIsBound);
			if (!mIsBound) {
				Intent currentIntent = new Intent(mContext, ServerService.class);
				mIsBound = mContext.bindService(currentIntent, mConnection,
						Context.BIND_AUTO_CREATE);
			}
		} else {
			Logger.AddTrace("service not binding - not prepared (not loggedin)");
		}
	}

	/**
	 * The timer is stopped before unbinding so that no further sync starts. mBoundService may
	 * still be null if the connection callback has not yet arrived.
	 */
	public void UnbindService() {
		Logger.LogMessage(R.string.ERROR_SSM004I, mIsBound);
		if (mIsBound) {
			// This will prevent next sync since we are closing
			StopSyncTimer();
			// the service may not be connected yet
			if (mBoundService != null)
				mBoundService.stopSelf();
			mContext.unbindService(mConnection);
			mIsBound = false;
		}
	}
	private boolean mIsBound = false;
	private ServerService mBoundService;
	/**
	 * These callbacks arrive after bindService returns, so mBoundService can be null while
	 * mIsBound is already true.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((ServerService.ServerServiceBinder) service)
					.getService();
			Logger.LogMessage(R.string.ERROR_SSM001I);

		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
			Logger.LogMessage(R.string.ERROR_SSM002I);
		}
	};

	/**
	 * The static wrappers catch and log every exception, including the null instance before
	 * CreateInstance.
	 */
	public static void DoToggleSyncTimer() {
		try {
			GetInstance().ToggleSyncTimer();
		} catch (Exception ex) {
			Logger.LogException("DoToggleSyncTimer", ex);
		}
	}

	public static void DoEnableSyncTimer() {
		try {
			GetInstance().EnableSyncTimer();
		} catch (Exception ex) {
			Logger.LogException("DoEnableSyncTimer", ex);
		}
	}

	/**
	 * Returns true on failure as well as when no service is bound.
	 */
	public static boolean DoStopSyncTimer() {
		boolean retVal = true;
		try {
			retVal = GetInstance().StopSyncTimer();
		} catch (Exception ex) {
			Logger.LogException("DoStopSyncTimer", ex);
		}
		return retVal;
	}

	/**
	 * Toggles the timer and then forwards the flag to the service; both steps are skipped when the
	 * service is not bound.
	 */
	public static void PreventSurveySync(boolean inValue) {
		try {
			GetInstance().ToggleSyncTimer();
			if (GetInstance().mBoundService != null && GetInstance().mIsBound)
				GetInstance().mBoundService.PreventSurveySync(inValue);
		} catch (Exception ex) {
			Logger.LogException("PreventSurveySync", ex);
		}
	}

	void ToggleSyncTimer() {
		if (mBoundService != null && mIsBound)
			mBoundService.ToggleSyncTimer();
	}

	void EnableSyncTimer() {
		if (mBoundService != null && mIsBound)
			mBoundService.EnableSyncTimer();
	}

	boolean StopSyncTimer() {
		boolean retVal = true;
		if (mBoundService != null && mIsBound)
			retVal = mBoundService.StopTimer();
		return retVal;
	}
	
	public boolean IsSyncingSurveys()
	{
		boolean retVal = false;
		try{
            // Exceptions from the service are ignored, leaving the manual flag alone to decide.
            if (mBoundService != null) {
                retVal = mBoundService.IsSyncingSurveys();
            }
		} catch (Exception ex){}
        if (retVal || mManualSyncingSurveys) {
            retVal = true;
        }
        else {
            retVal = false;
        }
		return retVal;
	}
	
	public boolean IsSyncingResults()
	{
		boolean retVal = false;
		try{
            if (mBoundService != null) {
                retVal = mBoundService.IsSyncingResults();
            }
		} catch (Exception ex){}
        if (retVal || mManualSyncingResults) {
            retVal = true;
        }
        else
        {
            retVal = false;
        }

        // Even when syncing is reported, a last state outside the listed start and progress states
        // turns the answer to false. A null last state leaves the answer unchanged.
        if (retVal && mLastSyncStateChangedArgs != null)
        {
            switch (mLastSyncStateChangedArgs.State) {
                case StartSyncResults:
                case StartSyncSurveys:
                case BeginProgressSyncSurveys:
                case SetProgressSyncSurveys:
                case SetProgressSecondarySyncSurveys:
                case SetProgressSyncResults:
                    break;
                default:
                    retVal = false;
                    break;
            }
        }
		return retVal;
	}

	public SyncStateChangedArgs GetLastSyncStateChangedArgs()
	{
		return mLastSyncStateChangedArgs;
	}

	public void SetLastSyncStateChangedArgs(SyncStateChangedArgs inValue)
	{
		mLastSyncStateChangedArgs = inValue;
	}
	
	public void SetManualSyncingResults(boolean inValue)
	{
		mManualSyncingResults = inValue;
	}

	public void SetManualSyncingSurveys(boolean inValue)
	{
		mManualSyncingSurveys = inValue;
	}
	/**
	 * A single permit. With true, Acquire blocks until the permit is free; with false, it returns
	 * at once with whether it got the permit.
	 */
	private Semaphore mSyncAndLoadingLock = new Semaphore(1);
	public boolean SyncAndLoadingAcquire(boolean inWaitForAcquire)
	{
		boolean retVal = true;
		try{
			if (inWaitForAcquire){
				mSyncAndLoadingLock.acquire();
				retVal = true;
			}else
				retVal = mSyncAndLoadingLock.tryAcquire();
		} catch (Exception ex)
		{
			// Any exception, such as an interrupted wait, is logged and reported as true.
			retVal = true;
			Logger.LogMessage(String.format("ServerServiceManager::SyncAndLoadingAcquire failure - Exception[%1$s]", Utils.GetException(ex)));
		}
		return retVal;
	}
	
	/**
	 * A release adds a permit even if none is held, so each release should match one successful
	 * acquire.
	 */
	public void SyncAndLoadingRelease()
	{
		try{
			mSyncAndLoadingLock.release();
		} catch (Exception ex){}
	}
}
