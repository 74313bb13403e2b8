/*
 * A progress dialog that, once started, loads a survey on a background worker thread and then
 * hands the outcome back to the calling activity's UI thread. onStart launches the worker, which
 * refuses to load while surveys are syncing, and otherwise holds the shared sync/loading lock
 * while it prepares and sets the current survey. The worker then removes and dismisses the dialog
 * and posts either the success runnable or the failure callback, which is given the error text.
 * mLock keeps the cancel listener and the worker from acting on the thread field at the same time.
 * When the worker finishes, it logs the survey version and how long the load took.
 */
package jaltadex.zenrimex.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.UILogicBase;

import java.util.Date;

public class LoadSurvey extends CustomAlertDialog {

    /**
     * Set in onStart and cleared under mLock, either by the worker's finally block or by the
     * cancel listener.
     */
    private Thread mLoadSurveyThread;
    public Guid mInSurveyID = Guid.Empty;
    /**
     * Reset to false at the start of every load; nothing else in this class sets it.
     */
    public boolean outShouldReload = false;
    /**
     * Holds the SetCurrentSurvey result, or false when a sync blocked the load; it decides which
     * callback runs.
     */
    public boolean retVal = false;
    /**
     * Guards mLoadSurveyThread and the posting of the callbacks, which are shared by the worker
     * and the cancel listener.
     */
    private Object mLock = new Object();
    /**
     * Set by dismiss and read by the show listener, so a dismiss that comes before the dialog is
     * shown still closes it.
     */
    private boolean mShouldDismiss = false;
    private Activity mCallingActivity;
    /**
     * Dialog id that is passed to removeDialog on the calling activity.
     */
    private int mDialog;
    private Runnable mAfterLoad;
    private ParaRunnable<String> mAfterFailedLoad;
    private DialogInterface.OnShowListener mOnShownListener;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException
     * here.
     */
    public LoadSurvey(final Context inCallingActivity, int inDialog, Guid inSurveyID, boolean inCancelable,
            Runnable inAfterLoad, ParaRunnable<String> inAfterFailedLoad) {
        super(inCallingActivity);
        mCallingActivity = (Activity) inCallingActivity;
        mDialog = inDialog;
        mAfterLoad = inAfterLoad;
        mAfterFailedLoad = inAfterFailedLoad;
        mInSurveyID = inSurveyID;

        if (inCancelable) {
            this.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    synchronized (mLock) {
                        // Only a live worker is interrupted and its dialog removed; in both
                        // branches the field is cleared, so the worker's finally finds it already
                        // null.
                        if ((mLoadSurveyThread != null) && (mLoadSurveyThread.isAlive())) {
                            mCallingActivity.removeDialog(mDialog);
                            // request thread to stop
                            mLoadSurveyThread.interrupt();
                            mLoadSurveyThread = null;
                        } else {
                            mLoadSurveyThread = null;
                        }
                    }
                }
            });
        } else {
            this.setCancelable(false);
        }
        // OnShowListener is only available from API level 8, so on older devices an early dismiss
        // is not reapplied.
        if (Build.VERSION.SDK_INT >= 8) {
            // a dismiss requested before the dialog was shown is applied once it shows
            this.mOnShownListener = new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    if (mShouldDismiss) {
                        LoadSurvey.this.dismiss();
                    }
                }
            };
            setOnShowListener(this.mOnShownListener);

        }
        SetProgressIndeterminate(true);
        SetTitle(R.string.load_survey_loadingSurveyTitle);
        SetMessage(mCallingActivity.getString(R.string.load_survey_loadingSurvey));

    }

    @Override
    public void onStart() {
        super.onStart();
        // The thread is created with a requested stack size of 50 * 1024 = 51200 bytes, which is
        // only a hint to the VM.
        mLoadSurveyThread = new Thread(null, new Runnable() {

            public void run() {
                Logger.LogMessage(R.string.ERROR_LS001I, mInSurveyID.toString());
                Date startTime = new Date();
                RefObject<String> error = new RefObject<String>(null);
                try {
                    outShouldReload = false;
                    boolean lockSet = false;
                    try {
                        // Syncing is checked once before and once after taking the lock, so a sync
                        // that starts between the two is still caught. When the first check fails,
                        // short-circuiting keeps lockSet false, so the finally block does not
                        // release a lock it never took.
                        if (UILogicBase.GetInstance().IsSyncingSurveys() == false
                                && (lockSet = UILogicBase.GetInstance().SyncAndLoadingAcquire(false))
                                && (UILogicBase.GetInstance().IsSyncingSurveys() == false)) {
                            UILogicBase.GetInstance().PrepareToShowSurvey();
                            retVal = UILogicBase.GetInstance().SetCurrentSurvey(mInSurveyID, error);
                        } else {
                            retVal = false;
                            // This text becomes the failure callback's parameter.
                            error.argvalue = getContext().getString(R.string.load_survey_msg_synchronizing);
                        }
                    } finally {
                        if (lockSet) {
                            UILogicBase.GetInstance().SyncAndLoadingRelease();
                        }
                    }

                    // The dialog is removed and dismissed before either callback is posted, so the
                    // callbacks run with the progress dialog already gone.
                    mCallingActivity.removeDialog(mDialog);
                    dismiss();

                    Cleanup();

                    synchronized (mLock) {
                        // mAfterLoad is posted with no null check, while the failure callback is
                        // skipped when none was supplied.
                        if (retVal) {
                            mCallingActivity.runOnUiThread(mAfterLoad);
                        } else {
                            if (mAfterFailedLoad != null) {
                                mAfterFailedLoad.SetParam(error.argvalue);
                                mCallingActivity.runOnUiThread(mAfterFailedLoad);
                            }
                        }
                    }

                } catch (InterruptedException ex) {
                    // An interrupt only logs the error, and neither callback runs.
                    Logger.LogError(R.string.ERROR_LS004E, new Object[] { mInSurveyID.toString() });

                } finally {
                    synchronized (mLock) {
                        // Clearing the field here means a later cancel finds no thread to
                        // interrupt.
                        mLoadSurveyThread = null;
                    }
                }
                // Elapsed wall-clock time. For example, 2500 ms is logged both as a time span and
                // as 2.5 seconds.
                long spanMilliSec = (new Date()).getTime() - startTime.getTime();
                // Stays at -1 when no current survey is loaded, for example after a failed or
                // blocked load.
                int surveyVersion = -1;
                if (UILogicBase.GetInstance() != null && UILogicBase.GetInstance().GetCurrentSurvey() != null) {
                    surveyVersion = UILogicBase.GetInstance().GetCurrentSurvey().getVersion();
                }
                Logger.LogMessage(R.string.ERROR_LS002I, mInSurveyID.toString(), surveyVersion, Utils.TimeSpanFromMilliSeconds(spanMilliSec),
                        spanMilliSec / 1000f);
            }
        }, "LoadSurveyThread", 50 * 1024);
        mLoadSurveyThread.start();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The flag stays set after a dismiss, so the show listener closes any later show of this
        // same dialog at once.
        this.mShouldDismiss = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= 8) {
            // The show listener is detached on stop so that the dialog no longer keeps a reference
            // to it.
            this.setOnShowListener(null);
        }
        this.mOnShownListener = null;
    }
}
