/*
 * Downloads an updated APK in the background and hands it to the system installer. Subclasses
 * supply the authority prefix used with FileProvider. SyncVersionUpgradeTask shows a progress
 * dialog on the UI thread and downloads the URL given as the first execute argument into a public
 * file. Back on the UI thread, it then either launches installation or shows an error dialog.
 */
package jaltadex.zenrimex.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.GenInfoBase;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.services.helpers.WebUtils;

import java.io.File;

public abstract class VersionSyncerBase
{

	protected Activity mCtx;

	/**
	 * Joined with ".fileprovider" to form the FileProvider authority on API 29 and up, so it has
	 * to match a provider declared by the app.
	 */
	protected abstract String GetAuthority();

	public VersionSyncerBase(Activity inCtx)
	{
		mCtx = inCtx;
	}

	public class SyncVersionUpgradeTask extends AsyncTask<String, Void, Boolean>
	{
		Dialog mSyncingDialog;
		File mFile;
		Uri mURI;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mSyncingDialog = new CustomAlertDialog(mCtx).SetProgressIndeterminate(true)
					.SetTitle(R.string.version_syncer_syncingVersionTitle)
					.SetMessage(mCtx.getString(R.string.version_syncer_syncingVersionUpdating));
			mSyncingDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean retVal = false;
			try
			{
				// An existing file is deleted and recreated so the download writes into an empty
				// file.
				File temp = FileManagerBase.GetInstance().GetPublicFile("STG_", ".apk");
				if (temp != null)
				{
					boolean downloaded = false;
					if (temp.exists())
					{
						temp.delete();
						temp.createNewFile();
					}
					RefObject<String> error = new RefObject<String>("");
					// params[0] is the download URL, so execute must be given at least one
					// argument.
					downloaded = WebUtils.DownloadFromUrl(params[0], temp, error);

					if (downloaded)
					{
						retVal = true;
						// mURI and mFile are set only on success, and onPostExecute reads them
						// only when the result is true.
						mURI = Uri.fromFile(temp);
						mFile = temp;
					}
				}
			}
			catch (Exception ex)
			{
				Logger.LogError(R.string.ERROR_SLD007E, Utils.GetException(ex));
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Boolean inResult)
		{
			// Dismissed before the finishing check, so the dialog closes even when no further UI
			// follows.
			mSyncingDialog.dismiss();
			// No further UI once the activity is finishing
			if (mCtx.isFinishing())
			{
				return;
			}

			if (inResult)
			{
				if (GenInfoBase.GetInstance().GetDiagnostigMode() == true)
					Logger.LogMessage("Finished downloading updated APK, launching installer");

				Intent intent;
				// On API 29 and up the installer gets a FileProvider content URI with read
				// permission granted; older versions get the raw file URI through VIEW with the
				// APK MIME type.
				if (Build.VERSION.SDK_INT >= 29) {
					Uri apkUri = FileProvider.getUriForFile(mCtx, GetAuthority() + ".fileprovider", mFile);
					intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
					intent.setData(apkUri);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setDataAndType(mURI, "application/vnd.android.package-archive");
				}
				mCtx.startActivity(intent);

			}
			else
			{
				// A failure is shown as a missing-storage message when external storage is
				// unavailable, and as a generic sync error otherwise.
				if (FileManagerBase.GetInstance().IsExternalAvailable())
				{
					new CustomAlertDialog(mCtx).SetMessage(R.string.version_syncer_syncingError).SetPositiveButton(R.string.ok, null).SetTitle(R.string.error)
							.show();
				}
				else
				{
					new CustomAlertDialog(mCtx).SetMessage(R.string.version_syncer_syncingVersion_nosd).SetPositiveButton(R.string.ok, null)
							.SetTitle(R.string.error).show();
				}
			}
		}
	}

}
