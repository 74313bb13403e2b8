package jaltadex.zenrimex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.DAL.SubjectSync;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSyncType;
import jaltadex.zenrimex.managers.OfflineSyncManager;
import jaltadex.zenrimex.services.WebService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Offline sync files of the logged-in user (AdminOptions, "restore offline sync"). The list holds
 * the syncs the database keeps: results saved to a file (UploadOffline) and files imported
 * (ImportOffline), newest first. A row can be restored (OfflineSyncManager.RestoreSync: its results
 * are pending again, so they can be synced or saved once more) or removed (RemoveSync: its results
 * and attachments are deleted).
 */
public class OfflineSyncs extends Activity {
	private ListView mListView;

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
