/*
 * Supervisor screen that lists subjects imported from offline sync files, grouped under one header
 * row per survey and narrowed by a survey spinner and a surveyor spinner. Files to import arrive
 * as an intent extra path, an ACTION_VIEW data URI, or an ACTION_PICK "Files" array. They queue on
 * a stack and are imported one at a time: ReadOfflineFileTask, then ImportSyncTask, then a result
 * dialog whose OK moves to the next file. Once the stack is empty, LoadSubjectsTask reloads the
 * list. Tapping a row loads that subject's survey through the LoadSurvey dialog before its result
 * is shown, and the menu can upload imported results to the server.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import jaltadex.zenrimex.android.AndroidSurvey;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.DAL.OfflineSubject;
import jaltadex.zenrimex.android.DAL.SubjectSync;
import jaltadex.zenrimex.android.LoadSurvey;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSyncType;
import jaltadex.zenrimex.managers.BucketManager;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.OfflineSyncManager;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.SurveyManager;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.proxy.eUserType;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

/**
 * Works only after login: when STGApp.sAfterLogin is false, onCreate finishes at once and hands
 * any viewed file to the app start so it can be imported after login.
 */
public class SupervisorForm extends Activity {
	/**
	 * Keys for showDialog and onCreateDialog; the import, import error and import success dialogs
	 * read the name of the file on top of mFilesToImport, so they must only be shown while that
	 * stack is not empty.
	 */
	private static final int DIALOG_LOADING = 0;
	private static final int DIALOG_IMPORT = 1;
	private static final int DIALOG_ERROR_IMPORT = 2;
	private static final int DIALOG_IMPORT_SUCCESS = 3;
	private static final int DIALOG_LOAD_SURVEY = 4;
	private static final int DIALOG_NO_SURVEY = 5;
	private static final int DIALOG_SYNC_RESULTS = 6;
	private static final int DIALOG_ERROR_SYNC = 7;
	private static final int DIALOG_ERROR_SYNC_NO_NETWORK = 8;
	private static final int DIALOG_ERROR_SYNC_NOT_LOGGED_IN = 9;
	private static final int DIALOG_ERROR_SYNC_OFFLINE_NOTHING = 10;
	private static final int DIALOG_ERROR_NOT_SUPERVISOR = 11;
	private static final int DIALOG_ERROR_SYNC_RESTRICTED = 12;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int ACTIVITY_IMPORT = 0;
	private static final int ACTIVITY_APPROVE_REJECT = 1;
    private static final int ACTIVITY_TRANSFER = 2;
	
	/**
	 * Read by HandleIntent (file path) and onCreate (logout flag); StartActivity is the usual way
	 * to set both.
	 */
	public static final String INTENT_EXTRA_SUPERVISOR_IMPORT_FILE = "SupervisorImportFile";
	public static final String INTENT_EXTRA_SUPERVISOR_LOGOUT = "SupervisorLogout";
	/**
	 * Import queue: peek() is the file being imported and pop() discards it once its result dialog
	 * is confirmed. Stack.add appends, so for an ACTION_PICK array [a, b] file b is imported
	 * first. Null or empty means no import is running, which is also the only time onBackPressed
	 * lets the user leave.
	 */
	private Stack<File> mFilesToImport;
	/**
	 * Subject whose survey was last chosen for loading; the DIALOG_LOAD_SURVEY builder and the row
	 * click check both read it.
	 */
	private OfflineSubject mRequestedSubject;
	
	private LinearLayout mFilters;
	private ListView mListView;
	private TextView mListEmpty;
	private Spinner mSurveyFilter;
	private Spinner mSurveyorFilter;
	
	/**
	 * When true, the user is logged out on leaving the screen, either from onBackPressed or from
	 * onDestroy.
	 */
	private boolean mShouldLogout;
	
	/**
	 * The path extra is only added when non-empty, so HandleIntent's hasExtra check does not queue
	 * an empty file; the logout flag is always put and defaults to false on read.
	 */
	public static void StartActivity(Activity inActivity, String inPath, boolean inShouldLogout) {
		Intent intent = new Intent(inActivity, SupervisorForm.class);
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inPath))
			intent.putExtra(SupervisorForm.INTENT_EXTRA_SUPERVISOR_IMPORT_FILE, inPath);		
		intent.putExtra(SupervisorForm.INTENT_EXTRA_SUPERVISOR_LOGOUT, inShouldLogout);
		inActivity.startActivity(intent);
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reached when the activity is opened before login, for example by an external viewer. It
		// closes with no transition animation and, for ACTION_VIEW, passes the data path on so the
		// import can happen once the user has logged in.
		if (!STGApp.sAfterLogin) {
			super.onCreate(null);
			finish();
			overridePendingTransition(0,0);
			
			// Start the app and pass the file to import along
			if (DotNetToJavaStringHelper.stringsEqual(getIntent().getAction(), Intent.ACTION_VIEW))
				ZenriMex.StartAppForSupervisorImport(this, getIntent().getData().getPath());
			return;
		}
		// Get invocation intent
		mShouldLogout = getIntent().getBooleanExtra(INTENT_EXTRA_SUPERVISOR_LOGOUT, false);
		
		// A non-supervisor gets the error dialog, whose OK finishes the activity. The return comes
		// before setContentView, so none of the view fields are bound in this case.
		if (LoginManager.GetInstance().getUserType() != eUserType.Supervisor) {
			if (mShouldLogout) {
				STGApp.getInstance().Logout();
			}
			showDialog(DIALOG_ERROR_NOT_SUPERVISOR);
			return;
		}
		// Switched back to false in onDestroy, so the two calls are paired over this activity's
		// lifetime.
		UILogic.GetInstance().SwitchSyncContext(true);		
		boolean customTitle = Utils.AskCustomTitle(this);    
    	this.setContentView(R.layout.frm_supervisor_form);
		if (customTitle)
			STGUtils.SetCustomTitle(this);
		
		if (mListView != null)
			mListView.setOnItemClickListener(null);
		mFilters = (LinearLayout)findViewById(R.id.supervisor_form_filters);
		mListView = (ListView) findViewById(R.id.supervisor_form_list_view);
		mListEmpty = (TextView) findViewById(R.id.supervisor_form_listempty);
		mSurveyFilter = (Spinner) findViewById(R.id.supervisor_form_survey_filter);
		mSurveyorFilter = (Spinner) findViewById(R.id.supervisor_form_surveyor_filter);
		
		// Header rows are disabled by the adapter's isEnabled, so a click reaches here only for
		// subject rows, whose holder carries a Subject. If the survey matches the last requested
		// one it is taken as already loaded and the result is shown directly. Otherwise the survey
		// is loaded through the dialog when HasSurvey(..., -1) finds it, or the no-survey dialog
		// is shown.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (view.getTag() != null) {
					ViewHolder holder = (ViewHolder)view.getTag();
					// Check if the currently selected subject is the same desired by the user for automatic loading, no need to load twice the same...					
					if ((mRequestedSubject != null) && (mRequestedSubject.SurveyID.equals(holder.Subject.SurveyID))) {
					    ShowResult(holder.Subject.SubjectID);
					} else if (SurveyManager.GetInstance().HasSurvey(holder.Subject.SurveyID, -1)) {
						mRequestedSubject = holder.Subject;
						SupervisorForm.this.showDialog(DIALOG_LOAD_SURVEY);
					} else {
						SupervisorForm.this.showDialog(DIALOG_NO_SURVEY);
					}
				}
			}
		});
		// The orientation is applied before the list loads, and HandleIntent runs last, so a
		// queued import starts while LoadSubjectsTask is already under way.
		SetFiltersOrientation(getResources().getConfiguration());
		BindData();
			
		HandleIntent(getIntent());
	}	
	
	/**
	 * Spinner entry; ArrayAdapter shows toString(), which is the Name. The "All" entry carries
	 * Guid.Empty, which SubjectFilter treats as no constraint.
	 */
	private static class FilterItem {
		public FilterItem(Guid inGuid, String inName) {
			Guid = inGuid;
			Name = inName;
		}
		@Override
		public String toString() {
			return Name;
		}
		public Guid Guid;
		public String Name; 
	}
	
	/**
	 * Does a linear search of the currently loaded survey's subject headers for a matching ID and
	 * opens the HTML result for it. When no header matches, nothing is shown. It relies on
	 * UILogic's current survey being the survey of the requested subject.
	 */
	private void ShowResult(int inRequestedSubjectID) {
	    AndroidSurvey survey = UILogic.GetInstance().GetCurrSurvey();
        SubjectHeader found = null;
        for (SubjectHeader subject : survey.getSubjectHeaders()) {
            if (subject.ID == inRequestedSubjectID) {
                found = subject;
                break;
            }
        }
        if (found != null) {
            SurveyHTMLViewer.ShowResult(this,survey.getSurvey(),found,false,true,1);
        } 
	}

	
	/**
	 * Back is ignored while files remain in the import queue. Clearing mShouldLogout after logging
	 * out keeps onDestroy from logging out a second time.
	 */
	@Override
	public void onBackPressed() {
		if ((mFilesToImport == null) || (mFilesToImport.size() == 0)) {
			super.onBackPressed();
			if (mShouldLogout) {
				STGApp.getInstance().Logout();
				mShouldLogout = false;
			}
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in line with the newest intent for later reads.
		setIntent(intent);
		HandleIntent(intent);
	}

	/**
	 * Rebuilds the import queue from the intent, in priority order: the path extra first, then
	 * ACTION_VIEW data, then the ACTION_PICK "Files" array. Any earlier queue is dropped.
	 */
	private void HandleIntent(Intent inIntent) {
		mFilesToImport = null;
		if (inIntent.hasExtra(INTENT_EXTRA_SUPERVISOR_IMPORT_FILE)) {
			// Get invocation intent
			mFilesToImport = new Stack<File>();
			mFilesToImport.add(new File(getIntent().getStringExtra(INTENT_EXTRA_SUPERVISOR_IMPORT_FILE)));
		} else {
			if (DotNetToJavaStringHelper.stringsEqual(inIntent.getAction(), Intent.ACTION_VIEW)) {
				// Called from external app/intent
				Uri file = inIntent.getData();
				mFilesToImport = new Stack<File>();
				mFilesToImport.add(new File(file.getPath()));
				
			} else if (DotNetToJavaStringHelper.stringsEqual(inIntent.getAction(), Intent.ACTION_PICK)) {
				// Files returned from the file browser or transfer screen
				String[] files = inIntent.getStringArrayExtra("Files");	
				// A missing or empty "Files" array leaves the queue null, so nothing is imported.
				if ((files != null) && (files.length > 0)) {
					mFilesToImport = new Stack<File>();
					for (String file : files) {
						mFilesToImport.add(new File(file));
					}
				}
			}
		}
		// inShouldPop is false because the first file is still on top and has not been imported
		// yet.
		if ((mFilesToImport != null) && (mFilesToImport.size() > 0)) {
			// Import all files automatically specified 
			HandleImport(false);
		}
	}
	
	/**
	 * removeDialog, rather than dismiss, makes onCreateDialog build these dialogs again for the
	 * next file, because a created dialog is otherwise reused with the old file name in its
	 * message.
	 */
	DialogInterface.OnClickListener mFileImportEvent = new DialogInterface.OnClickListener() {
        // Called when an import result dialog is confirmed; moves on to the next file
        public void onClick(DialogInterface dialog, int which) {
        	removeDialog(DIALOG_ERROR_IMPORT);
        	removeDialog(DIALOG_IMPORT_SUCCESS);
        	HandleImport(true);
        }
    };
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	SetFiltersOrientation(newConfig);
    }
    
    /**
     * Align the filter and search bar depending on the current screen orientation
     * @param inConfig Configuration info
     */
    private void SetFiltersOrientation(Configuration inConfig) {
    	// Landscape (width greater than height, for example 640 by 360 dp) lays the filters side
    	// by side and gives the second child weight 2; portrait stacks them and resets the weight
    	// to 1.
    	if (inConfig.screenWidthDp > inConfig.screenHeightDp) {
    		mFilters.setOrientation(LinearLayout.HORIZONTAL);
    		((LinearLayout.LayoutParams)mFilters.getChildAt(1).getLayoutParams()).weight = 2;
    	} else {
    		mFilters.setOrientation(LinearLayout.VERTICAL);
    		((LinearLayout.LayoutParams)mFilters.getChildAt(1).getLayoutParams()).weight = 1;
    	}
    	
    }
	/**
	 * Bind data to main view
	 */
	private void BindData() {		
		// Each call starts a new task that replaces the list and spinner adapters once it
		// finishes.
		new LoadSubjectsTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.supervisor_form_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.supervisor_form_menu_import:
			// The file browser allows several files of the sync file types; its result comes back
			// through onActivityResult into HandleIntent.
			startActivityForResult(FileBrowser.GetFileBrowserIntent(this, FileBrowser.eType.FileSelectionMultiple, OfflineSyncManager.SYNC_FILE_TYPES), ACTIVITY_IMPORT);
			break;
		case R.id.supervisor_form_menu_transfer:
			startActivityForResult(TransferSyncs.GetTransferIntent(this, null, true), ACTIVITY_TRANSFER);
			break;
		case R.id.supervisor_form_menu_sync:			
		{
		    new SyncResultsTask().execute(new Void[0]);		    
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
		// Only RESULT_OK with a non-null intent is acted on. An approve/reject result just reloads
		// the list.
		switch (requestCode) {
		case ACTIVITY_IMPORT:
			if (resultCode == RESULT_OK) {
				if (intent != null)
					HandleIntent(intent);
			}
			break;
		case ACTIVITY_APPROVE_REJECT:
			if (resultCode == RESULT_OK) {
				BindData();
			}
			break;
		case ACTIVITY_TRANSFER:
			if (resultCode == RESULT_OK) {
				if (intent != null)
					HandleIntent(intent);
			}
			break;
		}
	}	
	
	/**
	 * Drives the import queue one file at a time. With the stack [a, b], file b is read first; its
	 * result dialog's OK pops b and reads a; the next OK pops a; the stack is now empty, so the
	 * queue is set to null and the list reloads. A file that cannot be read is popped right away
	 * and the next one starts, with no dialog for it.
	 */
	private void HandleImport(boolean inShouldPop) {	
		if (inShouldPop)
			mFilesToImport.pop();
		if (mFilesToImport.size() > 0) {
			new OfflineSyncManager.ReadOfflineFileTask(this, mFilesToImport.peek()) {
	            @Override
	            public void OnCompletion(boolean inSuccess, File inFile, Guid inSyncKey) {
	                if (inSuccess) {
		                new ImportSyncTask(inFile.getAbsolutePath(), inSyncKey).execute(new Void[0]);
	                } else {
	                	HandleImport(true);
	                }
	            };
			}.execute(new Void[0]);					
		} else {
			mFilesToImport = null;
			BindData();
		}
	}
	
	/**
	 * Imports one sync file that has already been read, keyed by the sync key that
	 * ReadOfflineFileTask returned.
	 */
	private class ImportSyncTask extends AsyncTask<Void, Void, Boolean> {
		private final String mPath;
		private final Guid mSyncKey;

		public ImportSyncTask(String inPath, Guid inSyncKey) {
			mPath = inPath;
			mSyncKey = inSyncKey;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// DIALOG_IMPORT names the file on top of the queue, which is the one this task
			// imports.
			showDialog(DIALOG_IMPORT);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean retVal = false;
			if (!isFinishing()) {
				try {
					RefObject<SubjectSync> subjectSync = new RefObject<SubjectSync>(null);
					// On success, the imported subjects are pushed to the server and instance
					// buckets are notified. Any exception is logged with the key and path, and the
					// import counts as failed.
					retVal = OfflineSyncManager.GetInstance().ImportSyncFile(mPath, mSyncKey, subjectSync);
					if (retVal) {
						// Try to upload imported subjects
		    			UILogic.GetInstance().PerformUploadToServerUpdates();
		    			BucketManager.GetInstance().NotifyInstanceBuckets();
					}
				} catch (Exception ex) {
					Logger.LogError(R.string.ERROR_SUP001E, mSyncKey, mPath, Utils.GetException(ex));
					retVal = false;
				}
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The next file is started only from the result dialog's OK, so when the activity is
			// finishing the queue does not advance past this file.
			if (!isFinishing()) {
    			removeDialog(DIALOG_IMPORT);
    			if (result) {        					
    				showDialog(DIALOG_IMPORT_SUCCESS);
    			} else {            			
    				showDialog(DIALOG_ERROR_IMPORT);
    			}
			}
		}
	}

	/**
	 * The background step reads the stored subjects, inserts survey header rows and builds both
	 * filter lists; onPostExecute binds the list and spinners on the UI thread.
	 */
	private class LoadSubjectsTask extends AsyncTask<Void, Void, Void> {
		OfflineSubject[] mSubjects;
		private Hashtable<Guid, String> mSurveys;
		private Hashtable<Guid, String> mSurveyors;
		private ArrayList<FilterItem> mFilterSurveyItems;
		private ArrayList<FilterItem> mFilterSurveyorItems;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the list first so rows from the previous load cannot be clicked while
			// loading.
			mListView.setAdapter(null);
			showDialog(DIALOG_LOADING);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!isFinishing()) {
				// A null result leaves only the "All" filter entries and the empty-list view.
				mSubjects = Database.GetInstance().GetOfflineSubjects();
				mSurveys = new Hashtable<Guid, String>();
				mFilterSurveyItems = new ArrayList<FilterItem>();
				mFilterSurveyItems.add(new FilterItem(Guid.Empty, "All"));
				mFilterSurveyorItems = new ArrayList<FilterItem>(); 
				mFilterSurveyorItems.add(new FilterItem(Guid.Empty, "All"));
				if (mSubjects != null) {
					// Populate survey/surveyor info matching the desired results
					ArrayList<SubjectSync> syncs = Database.GetInstance().GetSubjectSyncsByUserIDAndType(WebService.GetUserID(), eSyncType.ImportOffline);
					if (syncs != null) {
						for (SubjectSync sync : syncs) {
							mSurveys.putAll(sync.Surveys);
						}
					}
					// Rebuild list to separate different surveys, by adding a header marker
					Guid last = Guid.Empty;					
					ArrayList<OfflineSubject> subjects = new ArrayList<OfflineSubject>();
					Hashtable<Guid, String> usedSurveys = new Hashtable<Guid, String>();
					for (OfflineSubject sub : mSubjects) {
						if (!sub.SurveyID.equals(last)) {
							subjects.add(new OfflineSubject(sub.SurveyID, sub.SurveyorID));
							last = sub.SurveyID;
						}
						subjects.add(sub);
						// Keeps names only for surveys that actually have subjects, and falls back
						// to "Unknown Survey (id)" when no sync supplied a name.
						if (!usedSurveys.containsKey(sub.SurveyID)) {
							if (mSurveys.containsKey(sub.SurveyID)) {
								usedSurveys.put(sub.SurveyID, mSurveys.get(sub.SurveyID));				
							} else {
								usedSurveys.put(sub.SurveyID, String.format("Unknown Survey (%1$s)", sub.SurveyID)); 
							}
						}
					}
					mSurveys = usedSurveys;
					mSubjects = subjects.toArray(new OfflineSubject[subjects.size()]);
					
					// Get surveyors names...
					mSurveyors = new Hashtable<Guid, String>();
					// Survey filter entries follow the Hashtable's iteration order, which is
					// unspecified, after "All".
					for (Map.Entry<Guid, String> entry : mSurveys.entrySet()) {						
						mFilterSurveyItems.add(new FilterItem(entry.getKey(), entry.getValue()));
				    }
							
					// Lists the other surveyors of the current surveyor's organization, without
					// the current surveyor, for row labels and the surveyor filter.
					Surveyor currentSurveyor = UILogic.GetInstance().GetOnlineSurveyor();
					for (Surveyor surveyor : Database.GetInstance().GetAllOtherSurveyors(currentSurveyor.getID(), currentSurveyor.mOrganizationID)) {
						mSurveyors.put(surveyor.getID(), surveyor.getName());
						mFilterSurveyorItems.add(new FilterItem(surveyor.getID(), surveyor.getName()));
					}
				}
			}
			return null;
		}
    
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
			    dismissDialog(DIALOG_LOADING);
				ArrayAdapter<FilterItem> surveyFilterAdapter = new ArrayAdapter<FilterItem>(SupervisorForm.this, android.R.layout.simple_spinner_item, mFilterSurveyItems);
				surveyFilterAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				mSurveyFilter.setAdapter(surveyFilterAdapter);
				ArrayAdapter<FilterItem> surveyorFilterAdapter = new ArrayAdapter<FilterItem>(SupervisorForm.this, android.R.layout.simple_spinner_item, mFilterSurveyorItems);
				surveyorFilterAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				mSurveyorFilter.setAdapter(surveyorFilterAdapter);
				// Remove filter listeners while setting adapters, to prevent filtering to be activated
				mSurveyFilter.setOnItemSelectedListener(null);
				mSurveyorFilter.setOnItemSelectedListener(null);
				if ((mSubjects != null) && (mSubjects.length > 0)) {					
					OfflineSubjectsAdapter adapter = new OfflineSubjectsAdapter(SupervisorForm.this, mSubjects, mSurveys, mSurveyors);
					mListView.setAdapter(adapter);					
					// Set filter listeners only after adapters are in place
					mSurveyFilter.setOnItemSelectedListener(new FilterAdapter(adapter, true));
					mSurveyorFilter.setOnItemSelectedListener(new FilterAdapter(adapter, false));
					mListEmpty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);					
				} else {
					mListEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Holds the full list with header rows in mItems and the list on screen in mItemsFiltered.
	 * getItem and getCount read the filtered list, so list positions always refer to what is
	 * shown.
	 */
	private static class OfflineSubjectsAdapter extends ArrayAdapter<OfflineSubject> {
		private DateFormat mFormat;
		private ArrayList<OfflineSubject> mItems;
		private ArrayList<OfflineSubject> mItemsFiltered;
		private Filter mFilter;
		private final Hashtable<Guid, String> mSurveys;
		private final Hashtable<Guid, String> mSurveyors;
		private final LayoutInflater mLayoutInflater;
		
		/**
		 * Filters on the IDs that FilterAdapter sets; Guid.Empty in either field means that field
		 * is not constrained.
		 */
		private class SubjectFilter extends Filter {
			public Guid SurveyID;
			public Guid SurveyorID;
			
			public SubjectFilter() {
				SurveyID = Guid.Empty;
				SurveyorID = Guid.Empty;
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults(); 
				
				// With no constraint the full list is returned, header rows included.
				if (Guid.IsNullOrEmpty(SurveyorID) && Guid.IsNullOrEmpty(SurveyID)) {
					results.values = mItems;
					results.count = mItems.size(); 
				} else {
					ArrayList<OfflineSubject> itemsFiltered = new ArrayList<OfflineSubject>();
					OfflineSubject header = null;
					// Each header is held until the first matching item of its group and is then
					// inserted before that item, so every group keeps at most one header and
					// groups with no match lose theirs. For example, H1, a(X), b(Y), H2, c(X)
					// filtered on surveyor X gives H1, a, H2, c.
					for (OfflineSubject item : mItems) {
						if (item.IsHeader) {
							header = item;
							continue;
						}
						int before = itemsFiltered.size();
						if (Guid.IsNullOrEmpty(SurveyID)) {
							if (item.SurveyorID.equals(SurveyorID)) {
								itemsFiltered.add(item);
							}
						} else {
							if (Guid.IsNullOrEmpty(SurveyorID)) {
								if (item.SurveyID.equals(SurveyID)) {
									itemsFiltered.add(item);
								}
							} else {
								if (item.SurveyorID.equals(SurveyorID) && item.SurveyID.equals(SurveyID)) {
									itemsFiltered.add(item);
								}
							}
						}
						if ((itemsFiltered.size() > before) && (header != null)) {
							itemsFiltered.add(before, header);
							header = null;
						}
					}
					results.values = itemsFiltered;
					results.count = itemsFiltered.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,FilterResults results) {
				// Runs on the UI thread; an empty result invalidates the data set instead of
				// reporting a change.
				mItemsFiltered = (ArrayList<OfflineSubject>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}				
			}
			
		}		
		
		public OfflineSubjectsAdapter(Context inContext, OfflineSubject[] inItems, Hashtable<Guid, String> inSurveys, Hashtable<Guid, String> inSurveyors) {
			super(inContext, R.layout.supervisor_form_row, inItems);
			mFormat = SimpleDateFormat.getDateTimeInstance();
			mSurveys = inSurveys;
			mSurveyors = inSurveyors;
			// The array is copied into an ArrayList, and mItemsFiltered starts out as that same
			// list object.
			mItems = new ArrayList<OfflineSubject>(Arrays.asList(inItems));
			mItemsFiltered = mItems;
			mLayoutInflater = (LayoutInflater)inContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public OfflineSubject getItem(int position) {
			return mItemsFiltered.get(position);
		}
		@Override
		public int getCount() {			
			return mItemsFiltered.size();
		}
		
		@Override
	    public boolean isEnabled(int position) { 
	    	OfflineSubject item = getItem(position);
	    	return (item != null) ? !item.IsHeader : super.isEnabled(position); 
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retVal = convertView;			
			OfflineSubject item = getItem(position);
			if (item != null) {
				ViewHolder holder;
				if (retVal == null) {
					retVal = mLayoutInflater.inflate(R.layout.supervisor_form_row, null);
					holder = new ViewHolder();
					holder.SurveyNameText = (TextView)retVal.findViewById(R.id.supervisor_form_row_surveyname_text);
					holder.SurveyName = (ViewGroup)retVal.findViewById(R.id.supervisor_form_row_surveyname);
					holder.Details = (ViewGroup)retVal.findViewById(R.id.supervisor_form_row_details);
					holder.DeviceIndex = (TextView)retVal.findViewById(R.id.supervisor_form_row_deviceIndex);
					holder.Surveyor = (TextView)retVal.findViewById(R.id.supervisor_form_row_surveyor);
					holder.Date = (TextView)retVal.findViewById(R.id.supervisor_form_row_date);
					holder.SupervisorState = (TextView)retVal.findViewById(R.id.supervisor_form_row_supervisorState);
					holder.Icon = (ImageView)retVal.findViewById(R.id.supervisor_form_row_icon);
					
					retVal.setTag(holder);
				} else {
					holder = (ViewHolder)retVal.getTag();
				}
				if (item.IsHeader) {
					holder.SurveyName.setVisibility(View.VISIBLE);
					holder.Details.setVisibility(View.GONE);
					holder.SurveyNameText.setText(mSurveys.get(item.SurveyID));							
				} else {
					// Only subject rows set holder.Subject, which the row click listener reads.
					holder.Subject = item;
					holder.Date.setText(mFormat.format(item.SubmitTime));
					if (mSurveyors.containsKey(item.SurveyorID)) {
						holder.Surveyor.setText(mSurveyors.get(item.SurveyorID));
					} else {
						holder.Surveyor.setText("Unknown Surveyor");
					}
					holder.DeviceIndex.setText(item.DeviceIndex);
					// Each of the three supervisor states maps to its own label and icon.
					switch (item.SupervisorState) {
					case None:
						holder.SupervisorState.setText(R.string.supervisor_state_None);
						holder.Icon.setImageResource(R.drawable.icon_neutral);
						break;
					case Approved:
						holder.SupervisorState.setText(R.string.supervisor_state_Approved);
						holder.Icon.setImageResource(R.drawable.icon_completed);
						break;
					case Rejected:
						holder.SupervisorState.setText(R.string.supervisor_state_Rejected);
						holder.Icon.setImageResource(R.drawable.icon_canceled);
						break;
					}
					holder.SurveyName.setVisibility(View.GONE);
					holder.Details.setVisibility(View.VISIBLE);				
				}
			}			
			return retVal;
		}		
		
		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new SubjectFilter();
			}
			return mFilter;
		}
	}
	
	private static class ViewHolder {
		ViewGroup SurveyName;				
		ViewGroup Details;				
		OfflineSubject Subject;
		TextView DeviceIndex;
		TextView Surveyor;
		TextView Date;
		TextView SupervisorState;
		TextView SurveyNameText;
		ImageView Icon;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		CustomAlertDialog retVal = new CustomAlertDialog(this);
		switch (id) {
		case DIALOG_LOADING:
		{
		    retVal.SetProgressIndeterminate(true)
			.SetMessage(R.string.supervisor_form_dialog_loading_message);			
		}
		break;
		case DIALOG_IMPORT:
		{
		    retVal.SetProgressIndeterminate(true)
			.SetCancelable(false)
			.SetMessage(getString(R.string.supervisor_form_dialog_import_message, mFilesToImport.peek().getName()))
			.SetTitle(R.string.supervisor_form_dialog_import_title);
		}
		break;
		case DIALOG_ERROR_IMPORT:
		{
		    retVal.SetTitle(R.string.error)
			.SetCancelable(false)
			.SetMessage(getString(R.string.supervisor_form_dialog_error_import_message, mFilesToImport.peek().getName()))
			.SetPositiveButton(R.string.ok, mFileImportEvent);			
		}
		break;
		case DIALOG_IMPORT_SUCCESS:
		{
		    retVal.SetTitle(R.string.app_name)
			.SetCancelable(false)
			.SetMessage(getString(R.string.supervisor_form_dialog_import_success_message, mFilesToImport.peek().getName()))
			.SetPositiveButton(R.string.ok, mFileImportEvent);
		}
		break;
		case DIALOG_LOAD_SURVEY:
			// The generic dialog is replaced by a LoadSurvey for the requested subject's survey.
			// On success it shows that subject's result; on failure it shows the error text, or
			// "Could not load survey" when the text is empty.
			retVal = new LoadSurvey(this, DIALOG_LOAD_SURVEY, mRequestedSubject.SurveyID, 
					false,
					// Once the survey is loaded, show the requested result
					new Runnable() {
						@Override
						public void run() {
						    ShowResult(SupervisorForm.this.mRequestedSubject.SubjectID);
						}
					},
					new ParaRunnable<String>(null) {
						@Override
						public void PaRun(String inError) {
							// Skips the alert when the activity is already closing.
							if (!isFinishing()) {
								new CustomAlertDialog(SupervisorForm.this)
								.SetTitle(getString(R.string.app_name))
								.SetMessage(DotNetToJavaStringHelper.isNullOrEmpty(inError) ? "Could not load survey" : inError)
								.SetIcon(R.drawable.ic_dialog_warning)
								.SetPositiveButton(R.string.ok, null)
								.show();
							}
						}
						
					});
			break;
		case DIALOG_NO_SURVEY:
		{
		    retVal.SetTitle(R.string.error)
			.SetMessage(R.string.supervisor_form_dialog_error_no_survey_message)
			.SetPositiveButton(R.string.ok, null);
		}
		break;
		case DIALOG_SYNC_RESULTS:
		{
            retVal.SetCancelable(false)
            .SetProgressIndeterminate(true)
            .SetTitle(R.string.surveylistdisplay_syncingResultsTitle)
            .SetMessage(getString(R.string.surveylistdisplay_syncingResults));			
		}
		break;
		case DIALOG_ERROR_SYNC:
            retVal.SetMessage(R.string.version_syncer_syncingError)
            .SetPositiveButton(R.string.ok, null)
            .SetTitle(R.string.error);
break;
case DIALOG_ERROR_SYNC_NO_NETWORK:
            retVal.SetMessage(R.string.surveylistdisplay_syncingError_no_network)
            .SetPositiveButton(R.string.ok, null)
            .SetTitle(R.string.error);
break;
case DIALOG_ERROR_SYNC_NOT_LOGGED_IN:
    retVal .SetMessage(R.string.surveylistdisplay_syncingError_not_logged_in)
    .SetPositiveButton(R.string.ok, null)
    .SetTitle(R.string.error);
    break;
case DIALOG_ERROR_SYNC_RESTRICTED:
    retVal.SetMessage(R.string.surveylistdisplay_syncingError_restricted_device)
    .SetPositiveButton(R.string.ok, null)
    .SetTitle(R.string.error);
    break;
case DIALOG_ERROR_SYNC_OFFLINE_NOTHING:
    retVal.SetMessage(R.string.surveylistdisplay_syncingError_nothing_to_sync)
    .SetPositiveButton(R.string.ok, null)
    .SetTitle(R.string.error);
    break;
case DIALOG_ERROR_NOT_SUPERVISOR:
	retVal.SetTitle(R.string.error)
	.SetMessage(R.string.supervisor_form_dialog_error_not_supervisor_message)
	.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {				
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SupervisorForm.this.finish();
		}
	});
	break;
		default:
			break;
		}
		return retVal;
	}
	
	/**
	 * Connects a spinner to the adapter's SubjectFilter: the selected item's Guid goes into either
	 * SurveyID or SurveyorID, chosen by mIsSurveyAdapter, and then filtering runs.
	 */
	private static class FilterAdapter implements AdapterView.OnItemSelectedListener {
		private ArrayAdapter mAdapter;
		private boolean initial = true;
		private final boolean mIsSurveyAdapter;
		
		public FilterAdapter(ArrayAdapter inAdapter, boolean inIsSurveyAdapter) {
			mAdapter = inAdapter;
			mIsSurveyAdapter = inIsSurveyAdapter;
		}
		
	    @SuppressWarnings("unchecked")
		public void onItemSelected(AdapterView<?> parent, View view, 
	            int pos, long id) {
	    	// Ignore initial selection which is caused when listview has data to show for an item
	    	if (!initial) {
	    		if (mIsSurveyAdapter) {
	    			((OfflineSubjectsAdapter.SubjectFilter)mAdapter.getFilter()).SurveyID = ((FilterItem)parent.getItemAtPosition(pos)).Guid;
	    		} else {
	    			((OfflineSubjectsAdapter.SubjectFilter)mAdapter.getFilter()).SurveyorID = ((FilterItem)parent.getItemAtPosition(pos)).Guid;
	    		}
	    		// performFiltering ignores the constraint text and filters only on the ID fields
	    		// set above.
	    		mAdapter.getFilter().filter("Must Send something");
	    	} else {
	    		initial = false;
	    	}
	    }

	    @SuppressWarnings("unchecked")
		public void onNothingSelected(AdapterView<?> parent) {
	    	// Filters again with the IDs already stored, leaving them unchanged.
	    	mAdapter.getFilter().filter(null);
	    }
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Ends the sync context opened in onCreate, and logs out if the flag is still set, since a
	    // back press will already have cleared it.
	    UILogic.GetInstance().SwitchSyncContext(false);
		if (mShouldLogout) {
			STGApp.getInstance().Logout();
		}
	}

	/**
	 * Uploads imported offline results. The two RefObjects carry the error kind and message from
	 * the background step to onPostExecute.
	 */
	private class SyncResultsTask extends AsyncTask<Void, Void, Boolean> {
		private RefObject<String> outErrorMsg = new RefObject<String>("");
		private RefObject<UILogic.eSyncError> outSyncError = new RefObject<UILogic.eSyncError>(null);

		@Override
		protected void onPreExecute() {
		    super.onPreExecute();
		    showDialog(DIALOG_SYNC_RESULTS);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
		    boolean retVal;
		    try {      		    	
		        // Syncs with Guid.Empty, the current surveyor and the UploadImportedOffline type.
		        UILogic.SyncData syncData = new UILogic.SyncData(Guid.Empty, UILogic.GetInstance().GetSurveyor(), eSyncType.UploadImportedOffline, null);
		        retVal = UILogic.GetInstance().SyncResults(syncData, outSyncError, outErrorMsg);
		    } catch (Exception ex) {
		        retVal = false;
		        // Any exception is reported as ErrorGeneral, which falls to the generic error
		        // dialog.
		        outSyncError.argvalue = UILogic.eSyncError.ErrorGeneral;
		        Logger.LogError(R.string.ERROR_SUP002E,Utils.GetException(ex));
		    }
		    return retVal;
		}

		@Override
		protected void onPostExecute(Boolean inResult) {
		    // The progress dialog is removed before the finishing check, so it never outlives the
		    // task.
		    removeDialog(DIALOG_SYNC_RESULTS);
		    // Skip UI updates if the activity is finishing
		    if (!isFinishing()) {
		    	if (inResult) {        		
		    		// On success, WarningAttachment reloads the list and shows the generic sync
		    		// error, and WarningNothingToSync shows only its dialog without a reload.
		    		// Every other outcome just reloads.
		    		switch (outSyncError.argvalue) {
		    		case WarningAttachment:
		    		    BindData();
		    			showDialog(DIALOG_ERROR_SYNC);
		    			break;
		    		case WarningNothingToSync:
		    			showDialog(DIALOG_ERROR_SYNC_OFFLINE_NOTHING);
		    			break;
                    default:
                        BindData();
                        break;
		    		}
		    	} else {        		
		    		switch (outSyncError.argvalue) {
		    		case ErrorRestrictedDevice:
		    			showDialog(DIALOG_ERROR_SYNC_RESTRICTED);
		    			break;
		    		case ErrorNoNetwork:
		    			showDialog(DIALOG_ERROR_SYNC_NO_NETWORK);
		    			break;
                    case ErrorNoCredits:
                        // No-credits failures show the message returned by the sync instead of a
                        // fixed string.
                        new CustomAlertDialog(SupervisorForm.this)        
                            .SetMessage(outErrorMsg.argvalue)
                            .SetPositiveButton(R.string.ok, null)
                            .SetTitle(R.string.error)
                            .show();
                        break;
                    case ErrorNotLoggedIn:
		    		    // Also report the not-logged-in failure to the server log
                        try {
                            // The dialog is shown before logging, so if logging throws, the
                            // generic sync error dialog is shown as well.
                            showDialog(DIALOG_ERROR_SYNC_NOT_LOGGED_IN);
                            Logger.LogError(R.string.ERROR_SUP003E);
                            ServerLogManager.GetInstance().AddServerLog("Error syncing results, user not logged in");                            
                        } catch (Exception ex) {
                            showDialog(DIALOG_ERROR_SYNC);
                        }
                        break;                            
                    default:
                        showDialog(DIALOG_ERROR_SYNC);
                        break;
		    		}		    		
		    	}
		    }      	            
		}
	}
	
}
