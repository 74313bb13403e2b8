package jaltadex.zenrimex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.DAL.SubjectSync;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSyncType;
import jaltadex.zenrimex.managers.BucketManager;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.OfflineSyncManager;
import jaltadex.zenrimex.managers.ServerServiceManager;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.proxy.eUserType;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

/**
 * Offline sync files of the logged-in user (AdminOptions, "restore offline sync"). The list holds
 * the syncs the database keeps: results saved to a file (UploadOffline) and files imported
 * (ImportOffline), newest first. A row can be restored (OfflineSyncManager.RestoreSync: its results
 * are pending again, so they can be synced or saved once more) or removed (RemoveSync: its results
 * and attachments are deleted). The menu saves the pending results to a new file in a chosen
 * folder (export), or imports chosen files into a supervisor's database (import), the way
 * SupervisorForm does.
 */
public class OfflineSyncs extends Activity {
	private static final int ACTIVITY_EXPORT = 0;
	private static final int ACTIVITY_IMPORT = 1;

	private ListView mListView;
	/**
	 * Files still to import. The top one is being read or imported, and is popped when its result
	 * dialog is confirmed.
	 */
	private Stack<File> mFilesToImport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean customTitle = Utils.AskCustomTitle(this);
		setContentView(R.layout.frm_offline_syncs);
		if (customTitle)
			STGUtils.SetCustomTitle(this);

		mListView = (ListView) findViewById(R.id.offline_syncs_list_view);
		mListView.addHeaderView(getLayoutInflater().inflate(R.layout.offline_syncs_header, mListView, false), null, false);
		mListView.setEmptyView(findViewById(R.id.offline_syncs_listempty));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShowSync((SubjectSync) parent.getItemAtPosition(position));
			}
		});
		BindData();
	}

	private void BindData() {
		new LoadSyncsTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.offline_syncs_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.offline_syncs_menu_item_export:
			startActivityForResult(FileBrowser.GetFileBrowserIntent(this, FileBrowser.eType.FolderSelection, OfflineSyncManager.SYNC_FILE_TYPES), ACTIVITY_EXPORT);
			break;
		case R.id.offline_syncs_menu_item_import:
			// Only a supervisor's database takes imported results.
			if (LoginManager.GetInstance().getUserType() != eUserType.Supervisor) {
				ShowMessage(getString(R.string.supervisor_form_dialog_error_not_supervisor_message), null);
			} else {
				startActivityForResult(FileBrowser.GetFileBrowserIntent(this, FileBrowser.eType.FileSelectionMultiple, OfflineSyncManager.SYNC_FILE_TYPES), ACTIVITY_IMPORT);
			}
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != RESULT_OK || intent == null) {
			return;
		}
		switch (requestCode) {
		case ACTIVITY_EXPORT:
			if (intent.getData() != null) {
				new ExportTask(intent.getData().getPath()).execute();
			}
			break;
		case ACTIVITY_IMPORT:
			String[] files = intent.getStringArrayExtra("Files");
			if (files != null && files.length > 0) {
				mFilesToImport = new Stack<File>();
				for (String file : files) {
					mFilesToImport.add(new File(file));
				}
				HandleImport(false);
			}
			break;
		}
	}

	/**
	 * The sync's details, with restore and remove. Remove asks once more, since it deletes results.
	 */
	private void ShowSync(final SubjectSync inSync) {
		new CustomAlertDialog(this).SetTitle(getString(R.string.offline_syncs_dialog_title, inSync.SyncKey))
				.SetMessage(getString(R.string.offline_syncs_dialog_message, inSync.UserName, inSync.Time, inSync.NumberOfSubjects,
						inSync.NumberOfAttachmentsWithHidden))
				.SetPositiveButton(R.string.offline_syncs_restore, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new SyncActionTask(inSync.SyncKey, true).execute();
					}
				})
				.SetNeutralButton(R.string.offline_syncs_remove, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new CustomAlertDialog(OfflineSyncs.this).SetTitle(R.string.offline_syncs_remove)
								.SetMessage(R.string.offline_syncs_dialog_remove_message)
								.SetPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										new SyncActionTask(inSync.SyncKey, false).execute();
									}
								}).SetNegativeButton(R.string.no, null).show();
					}
				})
				.SetNegativeButton(R.string.cancel, null).show();
	}

	private void ShowMessage(String inMessage, DialogInterface.OnClickListener inOnOK) {
		if (!isFinishing()) {
			new CustomAlertDialog(this).SetTitle(R.string.app_name).SetCancelable(inOnOK == null).SetMessage(inMessage)
					.SetPositiveButton(R.string.ok, inOnOK).show();
		}
	}

	/**
	 * Reads the top file's sync details, lets the user confirm, then imports it; a file that cannot
	 * be read or was imported before is skipped. The list is reloaded after the last file.
	 */
	private void HandleImport(boolean inShouldPop) {
		if (inShouldPop)
			mFilesToImport.pop();
		if (mFilesToImport.size() > 0) {
			new OfflineSyncManager.ReadOfflineFileTask(this, mFilesToImport.peek()) {
				@Override
				public void OnCompletion(boolean inSuccess, File inFile, Guid inSyncKey) {
					if (inSuccess) {
						new ImportTask(inFile, inSyncKey).execute();
					} else {
						HandleImport(true);
					}
				}
			}.execute();
		} else {
			mFilesToImport = null;
			BindData();
		}
	}

	private final DialogInterface.OnClickListener mNextImport = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			HandleImport(true);
		}
	};

	private class LoadSyncsTask extends AsyncTask<Void, Void, ArrayList<SubjectSync>> {
		@Override
		protected ArrayList<SubjectSync> doInBackground(Void... params) {
			ArrayList<SubjectSync> retVal = new ArrayList<SubjectSync>();
			if (!isFinishing()) {
				for (eSyncType type : new eSyncType[] { eSyncType.UploadOffline, eSyncType.ImportOffline }) {
					ArrayList<SubjectSync> syncs = Database.GetInstance().GetSubjectSyncsByUserIDAndType(WebService.GetUserID(), type);
					if (syncs != null) {
						retVal.addAll(syncs);
					}
				}
				Collections.sort(retVal, new Comparator<SubjectSync>() {
					public int compare(SubjectSync lhs, SubjectSync rhs) {
						// Newest first; a sync without a time goes last.
						return Long.compare(rhs.Time == null ? 0 : rhs.Time.getTime(), lhs.Time == null ? 0 : lhs.Time.getTime());
					}
				});
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(ArrayList<SubjectSync> result) {
			if (!isFinishing()) {
				mListView.setAdapter(new SyncsAdapter(OfflineSyncs.this, result));
			}
		}
	}

	/**
	 * Restores (inRestore) or removes one sync, then reloads the list.
	 */
	private class SyncActionTask extends AsyncTask<Void, Void, Boolean> {
		private final Guid mSyncKey;
		private final boolean mRestore;

		public SyncActionTask(Guid inSyncKey, boolean inRestore) {
			mSyncKey = inSyncKey;
			mRestore = inRestore;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return mRestore ? OfflineSyncManager.GetInstance().RestoreSync(mSyncKey) : OfflineSyncManager.GetInstance().RemoveSync(mSyncKey);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isFinishing()) {
				int message = mRestore ? (result ? R.string.offline_syncs_restore_done : R.string.offline_syncs_restore_failed)
						: (result ? R.string.offline_syncs_remove_done : R.string.offline_syncs_remove_failed);
				Toast.makeText(OfflineSyncs.this, message, Toast.LENGTH_LONG).show();
				BindData();
			}
		}
	}

	/**
	 * Saves the pending results to a new offline sync file in the folder, as SurveyListDisplay's
	 * "save results to file" does (the sync timer is held while it runs).
	 */
	private class ExportTask extends AsyncTask<Void, Void, Boolean> {
		private final String mFolder;
		private final RefObject<UILogic.eSyncError> mSyncError = new RefObject<UILogic.eSyncError>(UILogic.eSyncError.ErrorGeneral);
		private final RefObject<String> mErrorMsg = new RefObject<String>("");
		private String mPath;
		private CustomAlertDialog mProgress;

		public ExportTask(String inFolder) {
			mFolder = inFolder;
		}

		@Override
		protected void onPreExecute() {
			mProgress = new CustomAlertDialog(OfflineSyncs.this).SetProgressIndeterminate(true).SetCancelable(false)
					.SetTitle(R.string.surveylistdisplay_syncingResultsTitle).SetMessage(R.string.surveylistdisplay_syncingResults);
			mProgress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean retVal = false;
			try {
				if (ServerServiceManager.DoStopSyncTimer()) {
					UILogic.SyncData data = new UILogic.SyncData(Guid.Empty, UILogic.GetInstance().GetSurveyor(), eSyncType.UploadOffline, mFolder);
					mPath = data.OfflinePath;
					retVal = UILogic.GetInstance().SyncResults(data, mSyncError, mErrorMsg);
				} else {
					mSyncError.argvalue = UILogic.eSyncError.ErrorCurrentlySyncing;
				}
			} catch (Exception ex) {
				Logger.LogException("OfflineSyncs::Export", ex);
				retVal = false;
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ServerServiceManager.DoEnableSyncTimer();
			if (!isFinishing()) {
				mProgress.dismiss();
				if (result && mSyncError.argvalue == UILogic.eSyncError.WarningNothingToSync) {
					ShowMessage(getString(R.string.surveylistdisplay_syncingError_nothing_to_sync), null);
				} else if (result) {
					ShowMessage(getString(R.string.offline_syncs_export_done, mPath), null);
				} else {
					ShowMessage(getString(R.string.offline_syncs_export_failed), null);
				}
				BindData();
			}
		}
	}

	/**
	 * Imports one file confirmed by ReadOfflineFileTask; its result dialog moves to the next file.
	 */
	private class ImportTask extends AsyncTask<Void, Void, Boolean> {
		private final File mFile;
		private final Guid mSyncKey;
		private CustomAlertDialog mProgress;

		public ImportTask(File inFile, Guid inSyncKey) {
			mFile = inFile;
			mSyncKey = inSyncKey;
		}

		@Override
		protected void onPreExecute() {
			mProgress = new CustomAlertDialog(OfflineSyncs.this).SetProgressIndeterminate(true).SetCancelable(false)
					.SetTitle(R.string.supervisor_form_dialog_import_title)
					.SetMessage(getString(R.string.supervisor_form_dialog_import_message, mFile.getName()));
			mProgress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean retVal = false;
			try {
				retVal = OfflineSyncManager.GetInstance().ImportSyncFile(mFile.getAbsolutePath(), mSyncKey, new RefObject<SubjectSync>(null));
				if (retVal) {
					UILogic.GetInstance().PerformUploadToServerUpdates();
					BucketManager.GetInstance().NotifyInstanceBuckets();
				}
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_SUP001E, mSyncKey, mFile.getAbsolutePath(), Utils.GetException(ex));
				retVal = false;
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isFinishing()) {
				mProgress.dismiss();
				ShowMessage(getString(result ? R.string.supervisor_form_dialog_import_success_message : R.string.supervisor_form_dialog_error_import_message,
						mFile.getName()), mNextImport);
			}
		}
	}

	private static class SyncsAdapter extends ArrayAdapter<SubjectSync> {
		private final LayoutInflater mInflater;
		private final DateFormat mFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

		public SyncsAdapter(Context inContext, ArrayList<SubjectSync> inSyncs) {
			super(inContext, R.layout.offline_syncs_row, inSyncs);
			mInflater = LayoutInflater.from(inContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retVal = convertView != null ? convertView : mInflater.inflate(R.layout.offline_syncs_row, parent, false);
			SubjectSync sync = getItem(position);
			((TextView) retVal.findViewById(R.id.offline_syncs_row_date)).setText(sync.Time == null ? "" : mFormat.format(sync.Time));
			((TextView) retVal.findViewById(R.id.offline_syncs_row_key)).setText(sync.SyncKey.toString());
			((TextView) retVal.findViewById(R.id.offline_syncs_row_userName)).setText(sync.UserName);
			return retVal;
		}
	}
}
