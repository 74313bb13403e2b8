/*
 * Checks a web service for a newer app version and tells the user the outcome. Sync starts a
 * SyncVersionCheckTask, which shows a progress dialog and queries WebService off the UI thread. It
 * maps the reply to an eSyncVersionStatus and stores the download URL in the shared mURL field.
 * Back on the UI thread, the task shows a toast for no update, a prompt for an optional or
 * required update, or an error dialog. Accepting an update starts SyncVersionUpgradeTask with
 * mURL.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.VersionSyncerBase;
import jaltadex.zenrimex.services.WebService;

public class VersionSyncer extends VersionSyncerBase {
	/**
	 * Written by the background check and read later by the dialog click listeners. Holds the URL
	 * from the most recent successful reply.
	 */
	String mURL;
	
	private enum eSyncVersionStatus {
		Error,
		NoNeed,
		HasUpdate,
		MustUpdate
	} 
	
	public VersionSyncer(Activity inCtx) {
		super(inCtx);
	}

	@Override
	protected String GetAuthority() {
		return "jaltadex.zenrimex";
	}
	
	public void Sync(boolean inSilent)
	{
		// A fresh task is built on each call because an AsyncTask instance can run only once.
		new SyncVersionCheckTask(inSilent).execute();
	}


	private class SyncVersionCheckTask extends AsyncTask<Void, Void, eSyncVersionStatus>
	{

		/**
		 * Only chooses which of two error messages is shown.
		 */
		private boolean mCurrentlySyncing = false;
		/**
		 * Silent mode hides only the error dialogs. The progress dialog, the no-update toast and
		 * the update prompts still appear.
		 */
		private boolean mSilent = false;
		Dialog mSyncingDialog;
		
		public SyncVersionCheckTask(boolean inSilent)
		{
			mSilent = inSilent;
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
				mSyncingDialog = (new CustomAlertDialog(mCtx)).SetProgressIndeterminate(true).SetTitle(R.string.version_syncer_syncingVersionTitle).SetMessage(mCtx.getString(R.string.version_syncer_syncingVersionUpdating));
				mSyncingDialog.show();
			
		}
		
		@Override
		protected eSyncVersionStatus doInBackground(Void... params) {
			// Starts as Error, so a false return from GetVersionURL and any exception both end as
			// Error.
			eSyncVersionStatus retVal = eSyncVersionStatus.Error;
			
			try
			{
				RefObject<Boolean> hasNew = new RefObject<Boolean>(null);
				RefObject<Boolean> mustUpgrade = new RefObject<Boolean>(null);
				RefObject<String> url = new RefObject<String>(null);
				RefObject<String> error = new RefObject<String>(null);
				if (WebService.GetInstance().GetVersionURL(GenInfo.GetInstance().GetAppVersion(), GenInfo.GetInstance().MODE_NoSTGBrandVersion(), GenInfo.GetInstance().GetVersionInfoForUpgrade(), hasNew, mustUpgrade, url, error))
				{
					mURL = url.argvalue;
					// A required upgrade takes priority over an optional one. For example,
					// mustUpgrade true with hasNew true gives MustUpdate.
					if (mustUpgrade.argvalue)
					{
						retVal = eSyncVersionStatus.MustUpdate; 
					}
					else if (hasNew.argvalue)
					{
						retVal = eSyncVersionStatus.HasUpdate; 
					}
					else
					{
						retVal = eSyncVersionStatus.NoNeed; 					
					}
				}
			}
			catch (Exception ex)
			{
				retVal = eSyncVersionStatus.Error;
				Logger.LogError(R.string.ERROR_SLD006E, Utils.GetException(ex));
			}
			
			return retVal;
		
		}
		
		@Override
		protected void onPostExecute(eSyncVersionStatus inResult) {
			// If the activity is finishing, no UI is touched, but the dialog reference is still
			// cleared.
			if (!mCtx.isFinishing())
			{
				if (mSyncingDialog != null && mSyncingDialog.isShowing())
				{
					try
					{
						// Any exception from dismiss is swallowed so that the result is still
						// reported.
						mSyncingDialog.dismiss();
					}
					catch (Exception exIgnore)
					{}
				}
				// The must-update dialog has only an OK button and can't be cancelled, so the user
				// can only start the upgrade. The has-update dialog allows declining.
				if (inResult != eSyncVersionStatus.Error)
				{
					if (inResult == eSyncVersionStatus.NoNeed)
					{
						Toast t = Toast.makeText(UILogic.GetInstance().GetContext(), R.string.version_syncer_syncingVersion_no_need, Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();						
					}
					else if (inResult == eSyncVersionStatus.HasUpdate)
					{
						(new CustomAlertDialog(mCtx))
						.SetMessage(R.string.version_syncer_syncingVersionHasNew)
						.SetPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new SyncVersionUpgradeTask().execute(mURL);
							}
						})
						.SetNegativeButton(R.string.no, null)
						.SetCancelable(false)
						.SetTitle(R.string.version_syncer_syncingVersionTitle)
						.show();
					}
					else if (inResult == eSyncVersionStatus.MustUpdate)
					{
						(new CustomAlertDialog(mCtx))
						.SetMessage(R.string.version_syncer_syncingVersionMustUpgrade)
						.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new SyncVersionUpgradeTask().execute(mURL);
							}
						})
						.SetCancelable(false)
						.SetTitle(R.string.version_syncer_syncingVersionTitle)
						.show();
					}
				}
				else if (!mSilent)
				{
					// Error
					if (mCurrentlySyncing)
					{
						(new CustomAlertDialog(mCtx)).SetMessage(R.string.surveylistdisplay_syncingErrorSyncing).SetPositiveButton(R.string.ok, null).SetTitle(R.string.error).show();
					}
					else
					{
						(new CustomAlertDialog(mCtx)).SetMessage(R.string.version_syncer_syncingError).SetPositiveButton(R.string.ok, null).SetTitle(R.string.error).show();
					}
				}
			}
			mSyncingDialog = null;
		}
	}

}
