/*
 * Gives administrators maintenance actions over the app's local SQLite database, log and
 * attachment files. onCreate wires each button to a handler, and most handlers first record the
 * action through ReportAdminAction. Some buttons are hidden depending on debug mode, the
 * organization name or the login state. Long-running repairs run as AsyncTask subclasses: they
 * show a progress dialog in onPreExecute, change rows in doInBackground off the UI thread, and
 * close the dialog and report in onPostExecute. Importing a database goes through a password
 * dialog and then a file browser started for result; onActivityResult backs up the current
 * database before importing. The progress dialog field is shared by the tasks and is dismissed in
 * onPause.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.execute_engine.ExecuteData;
import jaltadex.zenrimex.logic.Surveyor;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSyncType;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager.eSubjectLogAction;
import jaltadex.zenrimex.managers.SurveyHeaderInfo;
import jaltadex.zenrimex.managers.SurveyManager;
import jaltadex.zenrimex.managers.UploadManager;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.helpers.WebUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class AdminOptions extends Activity{

	/**
	 * Request code passed to startActivityForResult in DoSelectDBToImport; onActivityResult acts
	 * only on results carrying this code.
	 */
	private static final int ATTACH_DB = 99;
	private CustomAlertDialog mMainDialog;
	/**
	 * Holds the dialog most recently created by showProgressDialog. dismissProgressDialog closes
	 * it and sets it to null, and onPause calls that, so the dialog does not outlive the visible
	 * activity.
	 */
	private CustomAlertDialog mProgressDialog;
	
	/**
	 * SerBag length threshold in characters; RemoveEELogFromSerBag selects only subjects whose
	 * SerBag is longer than this.
	 */
	private static final int kMaxSerBagSize = 1024;

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
		counter ++;
		if(counter==10){
			GenInfo.SetDebug(true);
			Toast.makeText(AdminOptions.this, "Debug mode enabled", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Writes the action name to the subject log. Any exception is swallowed so that a logging
	 * failure never stops the action it describes.
	 */
	private void ReportAdminAction(String inAction) {
		try {
			SubjectLogManager.GetInstance().AddLogGeneral(eSubjectLogAction.AdminActionPerformed, inAction);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The custom-title request is made before setContentView and applied after it;
		// SetCustomTitle runs only when the request was granted.
		boolean customTitle = Utils.AskCustomTitle(this);
		setContentView(R.layout.frm_adminoptions);
		if (customTitle)
			STGUtils.SetCustomTitle(this);

		// copy DB
		View b = this.findViewById(R.id.adminoptions_copydb);
		b.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ReportAdminAction("CopyDB");
				// false means the backup file name gets no restore suffix; only the import path in
				// onActivityResult passes true.
				CopyDB(false);
			}
		});
		
		b = this.findViewById(R.id.adminoptions_testExtStorage);
		b.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				TestExternalStoreage();
			}
		});
	
		b = this.findViewById(R.id.adminoptions_fixTRK);
		b.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ReportAdminAction("FixTurkSurveyors");
				new FixTurkSurveyors().execute();
			}
		});

		b = this.findViewById(R.id.adminoptions_fixTNS);
		// Defaults to hidden. In debug mode the short-circuit skips the organization lookup.
		// Otherwise the name must equal one of the two fixed names, ignoring case. If the lookup
		// throws, the exception is swallowed and the button stays hidden.
		boolean showTNSButton = false;
		try {
			UILogic Logic = UILogic.GetInstance();
			
			showTNSButton =  (GenInfo.IsDebug() || (Logic.GetOrgName().compareToIgnoreCase("tns brazil")==0) || (Logic.GetOrgName().compareToIgnoreCase("ipsos brazil")==0) );
		} catch (Exception ex) {
			// ignore
		}
		if (showTNSButton) {
			b.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					ReportAdminAction("CheckTNS");
					CheckTNSButton();
				}
			});
		} else {
			// GONE removes the button from the layout instead of leaving an empty gap.
			b.setVisibility(View.GONE);
		}
		
		// Arabic digits fix, shown only in debug mode or for one organization
		b = this.findViewById(R.id.adminoptions_fixArabic);
		boolean showArabicButton = false;
		try {
			UILogic Logic = UILogic.GetInstance();
			
			// Same visibility rule as the button above, with a single organization name.
			showArabicButton =  (GenInfo.IsDebug() || (Logic.GetOrgName().compareToIgnoreCase("mirs")==0) );
		} catch (Exception ex) {
			// ignore
		}
		if (showArabicButton) {
			b.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					ReportAdminAction("FixArabic");
					new FixArabic().execute();
				}
			});
		} else {
			b.setVisibility(View.GONE);
		}
		
		// Fix subjects with an empty surveyor ID
		b = this.findViewById(R.id.adminoptions_fixEmptySurveyors);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ReportAdminAction("FixEmptySurveyors");
				new FixEmptySurveyors().execute();
			}
		});
				
		b = this.findViewById(R.id.adminoptions_ClearSrvAttachments);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This delete cannot be undone, so it runs only after the user confirms. The
				// action is reported only on confirmation, not when the button is first pressed.
				new CustomAlertDialog(AdminOptions.this).SetTitle(getString(R.string.app_name))
				.SetMessage(getString(R.string.adminoptions_ClearSrvAttachments_warning)) 
				.SetPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ReportAdminAction("ClearSrvAttachments");
						new ClearSrvAttachments().execute();		
					}
				})
				.SetNegativeButton(R.string.no, null).show();	
			}
		});		

		b = this.findViewById(R.id.adminoptions_LostAttachments);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ReportAdminAction("LostAttachments");
				startActivity(new Intent(AdminOptions.this, LostAttachments.class));
			}
		});		

		//Send logs To support
		b = this.findViewById(R.id.adminoptions_sendSupport);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ReportAdminAction("SendToSupport");
				LogSender logSender = new LogSender(AdminOptions.this);
				logSender.SendLogs();	
			}
		});
		
		// import DB
		b = this.findViewById(R.id.adminoptions_importdb);
		b.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ReportAdminAction("ImportDB");
				// Opens the password prompt; the file browser opens only when the entered code
				// matches.
				SelectDBToImport();
			}
		});

		// Clear log
		b = this.findViewById(R.id.adminoptions_clearlog);
		b.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ReportAdminAction("ClearLog");
				ClearLog();
			}
		});
		
		b = this.findViewById(R.id.adminoptions_restore_offline_sync);
		b.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ReportAdminAction("RestoreOfflineSync");
				startActivity(new Intent(AdminOptions.this, OfflineSyncs.class));
			}
		});
		
		b = this.findViewById(R.id.adminoptions_audioDiagnostics);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ReportAdminAction("AudioDiagnostics");
				startActivity(new Intent(AdminOptions.this, AudioDiagnostics.class));
			}
		});		
		
		b = this.findViewById(R.id.adminoptions_test_locale);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Not reported through ReportAdminAction, unlike most other actions.
				new LocaleTestTask().execute();
			}
		});		
		
		b = this.findViewById(R.id.adminoptions_removeEELogFromSerBag);
		// The task queries subjects by the logged-in surveyor's ID, so the button is offered only
		// after login.
		if (UILogic.mLoggedIn)
		{
			b.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ReportAdminAction("RemoveEELog");
					new RemoveEELogFromSerBag().execute();
				}
			});
		}
		else {
			b.setVisibility(View.GONE);
		}

		// These controls are made visible only here. Outside debug mode they keep the visibility
		// set in the layout.
		if (GenInfo.IsDebug()) {
			b = this.findViewById(R.id.adminoptions_testDownloadInstall);
			b.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						// An existing temporary APK is deleted and recreated so the download
						// starts from an empty file. Any download error text is written into
						// error.
						File temp = FileManager.GetInstance().GetPublicFile("STG_", ".apk");
						if (temp.exists()) {
							temp.delete();
							temp.createNewFile();
						}
						RefObject<String> error = new RefObject<String>("");
						WebUtils.DownloadFromUrl("http://10.0.0.19/stg_ws_Db/android/stg.apk", temp, error);
						
						// ACTION_VIEW with the APK MIME type passes the downloaded file to the
						// system package installer.
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(temp), "application/vnd.android.package-archive");
						startActivity(intent);
					} catch (IOException e) {
					}
				}
			});
			b.setVisibility(View.VISIBLE);

			b = this.findViewById(R.id.adminoptions_copy_surveys);
			b.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ReportAdminAction("CopySurveys");
					new CopySurveys().execute();
				}
			});
			b.setVisibility(View.VISIBLE);
			
			TextView deviceInfo = (TextView) findViewById(R.id.adminoptions_deviceInfo);
			// Positional arguments 1 to 6 fill the manufacturer, model, product, device, SDK level
			// and release string.
			deviceInfo.setText(String.format(" Manufacturer: %1$s \r\n Model: %2$s \r\n Product: %3$s \r\n Device: %4$s \r\n OS: %5$s [%6$s] ", 
					Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.DEVICE, Build.VERSION.SDK_INT, Build.VERSION.RELEASE));
			deviceInfo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, which passes true to the same call when the activity leaves the
		// foreground.
		STGApp.getInstance().SetScreenshotWindow(false, getWindow());
	}
	
	/**
	 * Uses the SD card directory first and falls back to the root directory. When both are null or
	 * empty it shows a "path not found" dialog instead of copying. inFromRestore is passed through
	 * unchanged.
	 */
	private void CopyDB(boolean inFromRestore) {

		String path = UILogic.GetSDCardDir();
		if (!DotNetToJavaStringHelper.isNullOrEmpty(path)) {
			CopyDBToPath(path, inFromRestore);
		} else {
			path = UILogic.GetRootDir();
			if (!DotNetToJavaStringHelper.isNullOrEmpty(path)) {
				CopyDBToPath(path, inFromRestore);
			} else {
				new CustomAlertDialog(this)
						.SetTitle(getString(R.string.app_name))
						.SetMessage(getString(R.string.adminoptions_couldnotfindpath))
						.SetPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();
			}
		}
	}

	/**
	 * Builds a time-stamped file name with a "_RESTORE_BACKUP" suffix when called from a restore,
	 * creates the Jaltadex/STG/Backup folder under path, and asks Database to copy into the new
	 * file. A success dialog shows the final path. Any other outcome ends in the failure dialog.
	 */
	private void CopyDBToPath(String path, boolean inFromRestore) {
		File f = new File(path);

		boolean allGood = false;

		try {

			// If the base directory does not exist, nothing is created, allGood stays false and
			// the failure dialog is shown.
			if (f.exists()) {
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

				String fileName = "STG_DB_" + dateFormat.format(date) + (inFromRestore ? "_RESTORE_BACKUP" : "") + ".db3";
				// File(parent, child) treats the child as relative even with a leading slash, so
				// the backup folder always lands under the base path.
				f = new File(f, "/Jaltadex/STG/Backup/");
				f.mkdirs();

				f = new File(f, fileName);
				f.createNewFile();

				
				// Logged before the copy runs, so the entry exists even when the copy then fails.
				SubjectLogManager.GetInstance().AddLogGeneral(eSubjectLogAction.DBSaved,
						String.format("From Restore[%1$s]", inFromRestore));
				if (inFromRestore)
					ServerLogManager.GetInstance().AddServerLog("Save DB. Info: %s", STGApp.CreateInfoString());
				if (Database.GetInstance().CopyDB(f.getAbsolutePath())) {
					String msg = getString(R.string.adminoptions_dbcopied_fmt, f.getAbsolutePath());
					new CustomAlertDialog(this)
							.SetTitle(getString(R.string.app_name))
							.SetMessage(msg)
							.SetPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).show();
					// Set only when Database.CopyDB reports success. A thrown exception is logged,
					// and the failure dialog below is shown.
					allGood = true;
				}
			}
		} catch (Exception ex) {
			Logger.LogException("AdminOptions::CopyDBToPath", ex);
		}
		if (!allGood) {
			// f may be the base directory, the backup folder or the new file, depending on how far
			// the steps got, and the message shows that path.
			String msg = String.format(getString(R.string.adminoptions_couldnotcopydb_fmt), f.getAbsolutePath());

			new CustomAlertDialog(this).SetTitle(getString(R.string.app_name))
					.SetMessage(msg)
					.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();

		}
	}

	/**
	 * Asks for confirmation. Only the Yes button reaches DoClearLog; No does nothing.
	 */
	private void ClearLog() {
		new CustomAlertDialog(this).SetTitle(getString(R.string.app_name))
				.SetMessage(getString(R.string.adminoptions_clearlog_dialog_text))
				.SetPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						DoClearLog();
					}
				}).SetNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Handles the file chosen for a database import. It needs RESULT_OK and a non-null intent, URI
	 * and path; otherwise nothing happens. CopyDB(true) first saves the current database as a
	 * restore backup; its result does not stop the import, and it shows its own dialog. After a
	 * successful import, a non-cancelable dialog returns result code 666 to the caller and closes
	 * this screen. A failed import shows only a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {

		case (ATTACH_DB): {
			if (resultCode == Activity.RESULT_OK && intent != null) {

				Uri uri = intent.getData();
				if (uri  != null) {
					String sSurveyFileName = uri.getPath();
					if (sSurveyFileName != null ) {
						CopyDB(true);
						if (Database.GetInstance().ImportDB(sSurveyFileName)) {
							SubjectLogManager.GetInstance().AddLogGeneral(eSubjectLogAction.DBRestored, "");
							ServerLogManager.GetInstance().AddServerLog("Restore DB. Info: %s", STGApp.CreateInfoString());
							new CustomAlertDialog(this).SetCancelable(false)
									.SetTitle(getString(R.string.app_name))
									.SetMessage(getString(R.string.adminoptions_afterimport_dialog_text))
									.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											setResult(666);
											finish();
										}
									}).show();
						} else {
							Toast t = Toast.makeText(getApplicationContext(), "DB NOT Restored", Toast.LENGTH_LONG);
							t.show();
						}
						
					}
				}
			}

			break;
		}
		}
	}
	/**
	 * Runs logcat with -c as a separate process, with a filter argument built from the app's log
	 * tag. If exec throws, the exception is ignored and the "Log cleared" trace is not written.
	 */
	void DoClearLog() {
		try {
			Runtime.getRuntime().exec(new String[] {
					"logcat",
					"-c",
					Logger.TAG.concat(":V *:S")
			});
			
			Logger.AddTrace("Log cleared");
		} catch (IOException ex) {
		}
	}

	/**
	 * Shows the message with an information icon. Unlike showErrorDialog, it swallows any
	 * exception thrown while building or showing the dialog.
	 */
	void showSuccessDialog(final String errorMessage) {
		try {
			new CustomAlertDialog(this).SetTitle(getString(R.string.app_name)).SetMessage(errorMessage)
			.SetIcon(R.drawable.ic_dialog_information).SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		} catch (Exception ex) {

		}

	}

	void showErrorDialog(String errorMessage) {
		new CustomAlertDialog(this).SetTitle(getString(R.string.app_name)).SetMessage(errorMessage)
		.SetIcon(R.drawable.ic_dialog_warning).SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	/**
	 * Only a dialog that is still showing is dismissed and released; otherwise the field is left
	 * as it is.
	 */
	void dismissMainDialog() {
		if ((mMainDialog != null) && mMainDialog.isShowing()) {
			mMainDialog.dismiss();
			mMainDialog = null;
		}
	}
	
	/**
	 * 
	 * @param message
	 * @param inIsIndeterminate If true will just use a "spinning wheel", if false, will show a 0-100 progress
	 * 
	 */
	void showProgressDialog(String message, boolean inIsIndeterminate) {
		// Nothing is shown once the activity is finishing. For determinate mode the 0 to 100 range
		// is started before the indeterminate flag is set. The dialog can be cancelled with Back,
		// but the task that opened it keeps running.
		if (!isFinishing()) {

			mProgressDialog = new CustomAlertDialog(this);
			if (!inIsIndeterminate)
			{
				mProgressDialog.StartProgress(100);
			}
			mProgressDialog.SetProgressIndeterminate(inIsIndeterminate);				
			mProgressDialog.SetMessage(message);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Both dialogs are dismissed before super.onPause. A task that finishes later calls
	 * dismissProgressDialog, finds the field null and does nothing.
	 */
	@Override
	protected void onPause() {
		dismissProgressDialog();
		dismissMainDialog();
		STGApp.getInstance().SetScreenshotWindow(true, getWindow());
		super.onPause();
	}

	//helper function
	private void CheckTNSButton() {	
		// Reuses the import-password layout. TNSTask starts only when the typed text matches the
		// fixed code, ignoring case. A wrong code closes the dialog without any message.
		new CustomAlertDialog(this).
		SetView(LayoutInflater.from(this).inflate(R.layout.adminoptions_dialog_importdb_password, null)).
		SetTitle(getString(R.string.app_name)).SetMessage(getString(R.string.adminoptions_dialog_TNS_title)).
		SetPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText passwordText = (EditText) ((CustomAlertDialog) dialog).findViewById(R.id.adminoptions_dialog_importdb_password_passwordText);

				if (passwordText.getText().toString().compareToIgnoreCase("snt") == 0) {
					new TNSTask().execute();
				}
			}
		}).SetNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}
	
	private void SelectDBToImport() {
		// Same gate as CheckTNSButton, with a different fixed code. A mismatch silently does
		// nothing, and a match opens the file browser.
		new CustomAlertDialog(this).
				SetView(LayoutInflater.from(this).inflate(R.layout.adminoptions_dialog_importdb_password, null)).
				SetTitle(getString(R.string.app_name)).SetMessage(getString(R.string.adminoptions_dialog_importdb_password_title)).
				SetPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						EditText passwordText = (EditText) ((CustomAlertDialog) dialog).findViewById(R.id.adminoptions_dialog_importdb_password_passwordText);

						if (passwordText.getText().toString().compareToIgnoreCase("1977") == 0) {
							DoSelectDBToImport();
						}
					}
				}).SetNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
	
	/**
	 * Opens the app's file browser in file-selection mode. The chosen file comes back through
	 * onActivityResult under ATTACH_DB, and a failure to start it is only logged.
	 */
	private void DoSelectDBToImport() {
		try {
				startActivityForResult(FileBrowser.GetFileBrowserIntent(this, FileBrowser.eType.FileSelection,  null), ATTACH_DB);
		} catch (Exception ex) {
			Logger.LogException("AdminOptions::ImportDB", ex);
		}
	}	

	/**
	 * Number of openOptionsMenu calls in this activity instance; read only by openOptionsMenu.
	 */
	int counter = 0; 
	
	/**
	 * Collects the external storage state, the data, root, external and public directory paths,
	 * and whether test files named with prefix "aaa" and suffix "bbb" can be created in the
	 * public, root and data areas. Each line is written to the trace log as it is gathered, and
	 * the combined text is shown in a long toast and logged once more as info. A null file from
	 * FileManager is reported as "could not create".
	 */
	private void TestExternalStoreage () {
		try {
			StringBuilder sb = new StringBuilder();
			
			String state = Environment.getExternalStorageState();
			Logger.AddTrace("External storeage state is : [%s]", state);
			sb.append (String.format("External storeage state is : [%s]\r\n", state));
			
			Logger.AddTrace("External storeage state is : [%s]" ,	(FileManager.GetInstance().IsExternalAvailable() ? "Available" : "unavailable"));
			sb.append(String.format("External storeage state is : [%s]\r\n" , (FileManager.GetInstance().IsExternalAvailable() ? "Available" : "unavailable")));
		
			String dir = Environment.getDataDirectory().toString();
			Logger.AddTrace("data dir is : [%s]", dir);
			sb.append(String.format("data dir is : [%s]\r\n", dir));
			dir = Environment.getRootDirectory().toString();
			Logger.AddTrace("root dir is : [%s]", dir);
			sb.append(String.format("root dir is : [%s]\r\n", dir));
			dir = Environment.getExternalStorageDirectory().toString();
			Logger.AddTrace("External storage dir is : [%s]", dir);
			sb.append(String.format("External storage dir is : [%s]\r\n", dir));
			
			dir = FileManager.GetInstance().GetPublicDir().toString();
			Logger.AddTrace("Public dir is: [%s]", dir);
			sb.append(String.format("Public dir is: [%s]\r\n", dir));
			
			File publicFile = FileManager.GetInstance().GetPublicFile("aaa", "bbb");
			if (publicFile != null) {
				Logger.AddTrace("Public file is: [%s]", publicFile.toString());
				sb.append(String.format("Public file is: [%s]\r\n", publicFile.toString()));
			} else {
				Logger.AddTrace("Could not create public file");
				sb.append("Could not create public file\r\n");
			}		
			
			File rootFile = FileManager.GetInstance().GetRootFile("aaa", "bbb");
			if (rootFile != null) {
				Logger.AddTrace("Root file is: [%s]", rootFile.toString());
				sb.append(String.format("Root file is: [%s]\r\n", rootFile.toString()));
			} else {
				Logger.AddTrace("Could not create root file");
				sb.append("Could not create root file\r\n");
			}		
				
			File dataFile = FileManager.GetInstance().GetDataFile("aaa","bbb");
			if (dataFile != null) {
				Logger.AddTrace("Data file is: [%s]", dataFile.toString());
				sb.append(String.format("Data file is: [%s]\r\n", dataFile.toString()));
			} else {
				Logger.AddTrace("Could not create data file");
				sb.append("Could not create data file\r\n");
			}				
			
			Toast tt = Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG); 
			tt.show();
			Logger.AddInfoTrace(sb.toString());
		} catch (IOException e) {
			Logger.LogException("testExtStorage", e);
		}
	}
	
	/**
	 * Compares number formatting and parsing between the device's default locale, Locale.US and
	 * the XMLConvert helpers. The report is built on the UI thread in onPreExecute, and
	 * doInBackground uploads it as a log. A toast shows whether the upload succeeded.
	 */
	private class LocaleTestTask extends AsyncTask<Void, Integer, Boolean> {
		private String mData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			StringBuilder sb = new StringBuilder();
			
			// Both formatters are fixed to Locale.US with grouping off. The no-fraction one allows
			// 0 fraction digits, so 12.34 prints as "12". df allows up to 15 fraction digits and
			// shows the separator only when there is a fraction, so 10L prints "10" and 12.34
			// prints "12.34".
			NumberFormat NumberFormatNoFractions = NumberFormat.getInstance(Locale.US);
			DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
		
			df.setMaximumFractionDigits(15);
			df.setDecimalSeparatorAlwaysShown(false);
			df.setGroupingUsed(false);
			NumberFormatNoFractions.setGroupingUsed(false);
			NumberFormatNoFractions.setMaximumFractionDigits(0);
			
			sb.append("Current Locale: ").append(Locale.getDefault().toString()).append("\r\n");
			sb.append("Integer.ToString(10): ").append(Integer.toString(10)).append("\r\n");
			sb.append("String.ValueOf(10): ").append(String.valueOf(10)).append("\r\n");
			sb.append("XMLConvert.ToString(10): ").append(XMLConvert.ToString(10)).append("\r\n");
			sb.append("String.Format(%%1$s, 10): ").append(String.format("%1$s", 10)).append("\r\n");
			sb.append("String.Format(%%1$d, 10): ").append(String.format("%1$d", 10)).append("\r\n");
			sb.append("XMLConvert.GetLocalFormat().format(10): ").append(XMLConvert.GetLocalFormat().format(10)).append("\r\n");
			sb.append("String.Format(Locale.US, %1$s, 10): ").append(String.format(Locale.US, "%1$s", 10)).append("\r\n");
			sb.append("NumberFormat.getNumberInstance().format(10): ").append(NumberFormat.getNumberInstance().format(10L)).append("\r\n");
			sb.append("NumberFormat.getNumberInstance(Locale.US).format(10): ").append(NumberFormat.getNumberInstance(Locale.US).format(10L)).append("\r\n");
			sb.append("NumberFormatNoFractions.format(10): ").append(NumberFormatNoFractions.format(10L)).append("\r\n\r\n");
			
			sb.append("Double.ToString(12.34): ").append(Double.toString(12.34d)).append("\r\n");
			sb.append("String.ValueOf(12.34): ").append(String.valueOf(12.34)).append("\r\n");
			sb.append("String.Format(%1$s, 12.34): ").append(String.format("%1$s", 12.34)).append("\r\n");
			sb.append("String.Format(%1$f, 12.34): ").append(String.format("%1$f", 12.34)).append("\r\n");
			sb.append("String.Format(Locale.US, %1$s, 12.34): ").append(String.format(Locale.US, "%1$s", 12.34)).append("\r\n");
			sb.append("XMLConvert.ToString(12.34): ").append(XMLConvert.ToString(12.34)).append("\r\n");
			sb.append("XMLConvert.GetLocalFormat().format(12.34): ").append(XMLConvert.GetLocalFormat().format(12.34)).append("\r\n");
			sb.append("NumberFormat.getNumberInstance().format(12.34): ").append(NumberFormat.getNumberInstance().format(12.34)).append("\r\n");
			sb.append("NumberFormat.getNumberInstance(Locale.US).format(12.34): ").append(NumberFormat.getNumberInstance(Locale.US).format(12.34)).append("\r\n");
			sb.append("NumberFormatNoFractions.format(12.34): ").append(NumberFormatNoFractions.format(12.34)).append("\r\n");
			
			sb.append("XMLConvert.ToInt(\"10\"): ").append(XMLConvert.ToInt("10")).append("\r\n");
			sb.append("XMLConvert.ToLong(\"10\"): ").append(XMLConvert.ToLong("10")).append("\r\n");
			sb.append("XMLConvert.ToDecimal(\"12.34\"): ").append(XMLConvert.ToDecimal("12.34")).append("\r\n");

			sb.append("df.format(10) setMaximumFractionDigits(15): ").append(df.format(10L)).append("\r\n");
			
			sb.append("df.format(12.34) setMaximumFractionDigits(15): ").append(df.format(12.34)).append("\r\n");
			
			// The literal has more digits than a double can hold, so this line shows how the
			// stored double is rounded at 15 fraction digits.
			sb.append("df.format(10.123456789123456789123456789123456789) setMaximumFractionDigits(15): ").append(df.format(10.123456789123456789123456789123456789d)).append("\r\n");
			
			// This changes df for every later line. The lines that follow show the same values at
			// 100 fraction digits, and then at 10.
			df.setMaximumFractionDigits(100);
			sb.append("df.format(10) setMaximumFractionDigits(100): ").append(df.format(10L)).append("\r\n");
			sb.append("df.format(10) setMaximumFractionDigits(100): ").append(df.format(12.34)).append("\r\n");
			sb.append("df.format(10.123456789123456789123456789123456789) setMaximumFractionDigits(100): ").append(df.format(10.123456789123456789123456789123456789d)).append("\r\n");
			
			df.setMaximumFractionDigits(10);
			sb.append("df.format(10) setMaximumFractionDigits(10): ").append(df.format(10L)).append("\r\n");
			sb.append("df.format(10) setMaximumFractionDigits(10): ").append(df.format(12.34)).append("\r\n");
			sb.append("df.format(10.123456789123456789123456789123456789) setMaximumFractionDigits(10): ").append(df.format(10.123456789123456789123456789123456789d)).append("\r\n");
		
			// The integer case is passed as 10d because ToString_LOCAL is called here with a
			// double.
			sb.append("XMLConvert.ToString_LOCAL(10): ").append(XMLConvert.ToString_LOCAL(10d)).append("\r\n");
			sb.append("XMLConvert.ToString_LOCAL(12.34): ").append(XMLConvert.ToString_LOCAL(12.34)).append("\r\n");
			sb.append("XMLConvert.ToString_LOCAL(10.123456789123456789123456789123456789): ").append(df.format(10.123456789123456789123456789123456789d)).append("\r\n");			

			sb.append("String.ValueOf(10.123456789123456789123456789123456789): ").append(String.valueOf(10.123456789123456789123456789123456789)).append("\r\n");
			sb.append("XMLConvert.ToString(10.123456789123456789123456789123456789): ").append(XMLConvert.ToString(10.123456789123456789123456789123456789)).append("\r\n");
			sb.append("String.Format(%%1$s, 10.123456789123456789123456789123456789): ").append(String.format("%1$s", 10.123456789123456789123456789123456789)).append("\r\n");						
			sb.append("XMLConvert.GetLocalFormat().format(10.123456789123456789123456789123456789): ").append(XMLConvert.GetLocalFormat().format(10.123456789123456789123456789123456789)).append("\r\n");
			sb.append("String.Format(Locale.US, %1$s, 10.123456789123456789123456789123456789): ").append(String.format(Locale.US, "%1$s", 10.123456789123456789123456789123456789)).append("\r\n");
			sb.append("NumberFormat.getNumberInstance().format(10.123456789123456789123456789123456789): ").append(NumberFormat.getNumberInstance().format(10.123456789123456789123456789123456789)).append("\r\n");
			sb.append("NumberFormat.getNumberInstance(Locale.US).format(10.123456789123456789123456789123456789): ").append(NumberFormat.getNumberInstance(Locale.US).format(10.123456789123456789123456789123456789)).append("\r\n");
			sb.append("NumberFormatNoFractions.format(10.123456789123456789123456789123456789): ").append(NumberFormatNoFractions.format(10.123456789123456789123456789123456789)).append("\r\n\r\n");			
			
			mData = sb.toString();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
		
			// Sends the report through the chunked log upload with an empty name. The returned
			// flag selects the toast in onPostExecute.
			boolean allGood = WebService.GetInstance().UploadDataAsChunks(WebService.eDataType.Log, "",
					mData, null);					
		    return allGood;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast t = Toast.makeText(AdminOptions.this, "Info Sending succeeded", Toast.LENGTH_LONG);
				t.show();
			} else {
				Toast t = Toast.makeText(AdminOptions.this, "Info Sending failed",  Toast.LENGTH_LONG);
				t.show();
			}
		}
	}

	/**
	 * Each thread gets its own parser because a SimpleDateFormat keeps mutable calendar state
	 * between calls. The pattern ends in Z, a numeric zone offset such as +0200. FixArabic's
	 * StringToDate uses it from the background thread.
	 */
	private final ThreadLocal<ThreadSafeSimpleDateFormatOld> sDateTimeparser = 
		new ThreadLocal<ThreadSafeSimpleDateFormatOld>() {  
			@Override 
			protected ThreadSafeSimpleDateFormatOld initialValue() {  
				return new ThreadSafeSimpleDateFormatOld("yyyy-MM-dd'T'HH:mm:ssZ");  
			}  
	};        
	
	/**
	 * Wraps a SimpleDateFormat so that format and parse return null instead of throwing on any
	 * exception.
	 */
	private class ThreadSafeSimpleDateFormatOld {  
		
		private SimpleDateFormat df;  
		 
		public ThreadSafeSimpleDateFormatOld(String format) {  
			// The locale is built from this string as its language code.
			Locale loc = new Locale("Arabic");   
			df = new SimpleDateFormat(format,loc);  
		} 
		
		public String format(Date date) {  
			String retVal = null;  
			try {  
				retVal = df.format(date);  
			} catch (Exception exception) {}  
			return retVal;  
		} 
		 
		/**
		 * Parsing a string with a zone offset rewrites the formatter calendar's zone, ZONE_OFFSET
		 * and DST_OFFSET. These are saved before the parse and restored after it, so the next
		 * parse on this thread starts from the same state. If parse throws, the restore is skipped
		 * and null is returned.
		 */
		public Date parse(String string) {  
			Date retVal = null;  
			try {  
				int beforeZone = df.getCalendar().get(Calendar.ZONE_OFFSET);  
				int beforeDST = df.getCalendar().get(Calendar.DST_OFFSET);  
				TimeZone tz = df.getCalendar().getTimeZone();  
				retVal = df.parse(string);  
				df.getCalendar().setTimeZone(tz);  
				df.getCalendar().set(Calendar.ZONE_OFFSET, beforeZone);  
				df.getCalendar().set(Calendar.DST_OFFSET, beforeDST);  
			} catch (Exception exception) {}  
			return retVal;  
		}  
	}  
	
	/**
	 * Merges user IDs that contain the dotless i (U+0131) with their plain-i form. It maps user ID
	 * (column 3) to surveyor ID (column 0) from surveyors, so it depends on that table's column
	 * order; for duplicate user IDs the last row wins. If the corrected ID already exists, for
	 * example when "kadın" and "kadin" both exist, the old surveyor's subjects and attachments
	 * move to the existing surveyor. Otherwise the user ID is renamed in four tables.
	 */
	private class FixTurkSurveyors extends AsyncTask<Void, Void, Void> { 
		@Override
		protected void onPreExecute() { 
			showProgressDialog("Fixing issues", true);
		}
		@Override
		protected Void doInBackground(Void... params) {
			Cursor cursor = null;
			try { 
				String getQuery = "select * from surveyors";
				HashMap<String, String> userIDToSurveyorID = new HashMap<String, String>();
				SQLiteDatabase db = Database.GetInstance().getWritableDatabase();
				cursor = db.rawQuery(getQuery, null);
				if(cursor != null) {
					while(cursor.moveToNext()) {
						userIDToSurveyorID.put(cursor.getString(3), cursor.getString(0));
					} 
					cursor.close();
				}
				for (String userID: userIDToSurveyorID.keySet()) {
					int index1 = -1;
					// 305 is the Turkish dotless i
					index1 = userID.indexOf(305);
					if (index1 != -1) {
						// Replaces every dotless i (305) with the ASCII 'i' (105), not just the
						// first one found.
						String fixedUserID = userID.replace((char)305,(char)105);
						if (userIDToSurveyorID.containsKey(fixedUserID)) {
							//found his replacement:
							String oldSurveyorID = userIDToSurveyorID.get(userID);
							String newSurveyorID = userIDToSurveyorID.get(fixedUserID);
							Logger.AddInfoTrace("TRK - user FOUND changing from [%1$s] to [%2$s] new surveyorid [%3$s] old surveyorid [%4$s]", 
									userID, fixedUserID, newSurveyorID, oldSurveyorID);
							String updateSubjectAttachmentsQuery = "Update SubjectAttachments set SurveyorID = ? where SurveyorID = ?";
							db.execSQL(updateSubjectAttachmentsQuery, new Object[] { newSurveyorID, oldSurveyorID });
							
							String updateSubjectsQuery = "Update subjects set SurveyorID = ? where SurveyorID = ?";
							db.execSQL(updateSubjectsQuery, new Object[] { newSurveyorID, oldSurveyorID });
						} else {
							Logger.AddInfoTrace("TRK - user not found changing from [%1$s] to [%2$s]", userID, fixedUserID );
							
							String updateDeviceGeneralSettings = "update DeviceGeneralSettings set userid = ? where userid = ?";
							db.execSQL(updateDeviceGeneralSettings, new Object[] { fixedUserID, userID });
							
							String updateDeviceIndex = "update DeviceIndex set userid = ? where userid = ?";
							db.execSQL(updateDeviceIndex, new Object[] { fixedUserID, userID });
							
							String updateSurveyors = "update Surveyors set userid = ? where userid = ?";
							db.execSQL(updateSurveyors, new Object[] { fixedUserID, userID });
							
							// The dotless i is a fixed character written into the SQL literal for
							// replace(). The user IDs are still passed as bound arguments.
							String updateUsers = "update users set userid = ?, username = replace(username,  '" + (char)305 + "', 'i'), orgname = replace(orgname,  '" + (char)305 + "', 'i') where userid = ?";
							db.execSQL(updateUsers, new Object[] { fixedUserID, userID });
						}
					} 
				}					
			} catch (Exception err) { 
				//do nothing 
				return null;
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
		}
	 }
	
	/**
	 * Deletes every SrvAttachHeaders row, then every file directly inside the survey attachment
	 * directory. The two steps have separate try blocks, so the files are still removed when the
	 * SQL fails. Errors, including a null listFiles result, are swallowed.
	 */
	private class ClearSrvAttachments extends AsyncTask<Void, Void, Void> { 
		@Override
		protected void onPreExecute() { 
			showProgressDialog("Fixing issues", true);
		}
		@Override
		protected Void doInBackground(Void... params) {
			try { 
				String query = "Delete From SrvAttachHeaders";
				SQLiteDatabase db = Database.GetInstance().getWritableDatabase();
				db.execSQL(query);
			} catch (Exception err) {}
			try {
				File path  = new File(GenInfo.GetInstance().GetSurveyAttachmentPath());
				if(path.exists() && path.isDirectory()){
					for(File file: path.listFiles())
					     file.delete();
				}
			} catch (Exception err) {}			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
		}
	 }
	
	/**
	 * Fills in missing surveyor IDs. Subjects whose surveyorid equals the fixed ID literal get the
	 * surveyor found through the settings row whose Value equals the subject's sid and that row's
	 * UserID. The update's guard on the same literal means that when one sid matches several
	 * surveyors, only the first row returned is applied. Then each subject's SurveyorID is copied
	 * to its attachments that still hold the literal.
	 */
	private class FixEmptySurveyors extends AsyncTask<Void, Void, Void> { 
		@Override
		protected void onPreExecute() { 
			showProgressDialog("Fixing issues", true);
		}
		@Override
		protected Void doInBackground(Void... params) {
			Cursor cursor = null;
			try { 
				// ifnull returns the same literal when no surveyor is found, so those subjects are
				// updated to the value they already have.
				String getQuery = " select  distinct sid , ifnull(Surveyors.SurveyorID, '00000000-0000-0000-0000-000000000000') " +
						" from  Subjects " +
						" left join  devicegeneralsettings  on (subjects.sid = devicegeneralsettings.Value) " +
						" left join  Surveyors  on (devicegeneralsettings.UserID = Surveyors.Userid) " +
						" where Subjects.surveyorid = '00000000-0000-0000-0000-000000000000' ";
				String updateQuery = "update Subjects set SurveyorID = ? where sid = ? and surveyorid = '00000000-0000-0000-0000-000000000000'";
				SQLiteDatabase db = Database.GetInstance().getWritableDatabase();
				cursor = db.rawQuery(getQuery, null);
				if(cursor != null) {
					while(cursor.moveToNext()) {
						db.execSQL(updateQuery, new Object[] { cursor.getString(1), cursor.getString(0) });
					} 
					cursor.close();
				}
				//cleaning SubjectAttachments
				String getSubjectsQuery = "Select SubjectID, SurveyorID from Subjects";
				String updateSubjectAttachmentsQuery = "Update SubjectAttachments set SurveyorID = ? where surveyorid = '00000000-0000-0000-0000-000000000000' and SubjectID=?";
				cursor = db.rawQuery(getSubjectsQuery, null);
				if(cursor != null) {
					while(cursor.moveToNext()) {
						// SubjectID is bound as an integer and the subject's current SurveyorID as
						// a string, in the order of the update's placeholders.
						db.execSQL(updateSubjectAttachmentsQuery, new Object[] { cursor.getString(1), cursor.getInt(0) });
					} 
					cursor.close();
				}
			} catch (Exception err) {
				return null;
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
		}
	 }	
	
	/**
	 * Rewrites stored date strings in Subjects, SubjectActionLog and MiscData by parsing each one
	 * with StringToDate and reformatting it with XMLConvert.DateToString. Data in SubjectAnswers
	 * rows with AnswerType 8 has its digits converted by arabicToDecimal. Each of the four tables
	 * fills one quarter of the progress bar. An exception in one table marks the whole run as
	 * failed, but the later tables are still processed.
	 */
	private class FixArabic extends AsyncTask<Void, Integer, Boolean> {
		CustomAlertDialog dialog;
		int total;
	
		/**
		 * The position of each character in these strings is its digit value, 0 to 9;
		 * arabicToDecimal depends on that order.
		 */
		private final String arabic = "٠١٢٣٤٥٦٧٨٩";
		private final String urdu = "۰۱۲۳۴۵۶۷۸۹";
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomAlertDialog(AdminOptions.this);
			dialog.SetMessage("Fixing Database");
			dialog.StartProgress(100);
			dialog.show();
			total = 0;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean retVal = true;
			SQLiteDatabase db = Database.GetInstance().getWritableDatabase();

			//Subjects:
			Cursor c = db.rawQuery("Select TimeStamp, SubmitTime, SubjectID, Deleted From Subjects", null);
			if (c != null) {
				try {
					int i = 0;
					// Counts every selected row, including rows whose dates could not be parsed
					// and so were left unchanged; the final message reports this count.
					total += c.getCount();
					ServerLogManager.GetInstance().AddServerLog("Arabic fix: Fixing %s rows in Subjects", c.getCount());
					while (c.moveToNext()) {
						Date timestamp = StringToDate(c.getString(0));
						// Matches on both SubjectID and Deleted, so each update touches exactly
						// the row read by the cursor.
						String whereClause = " Where SubjectID = ? and Deleted = ?";
						String subjectID = c.getString(2);
						String deleted = c.getString(3);
						if (timestamp != null) {
							String fixedTimeStamp = XMLConvert.DateToString(timestamp);
							db.execSQL("Update Subjects Set TimeStamp = ? " + whereClause, new Object[] { fixedTimeStamp, subjectID, deleted });
						}
						Date SubmitTime = StringToDate(c.getString(1));
						if (SubmitTime != null) {
							String fixedSubmitTime = XMLConvert.DateToString(SubmitTime);
							db.execSQL("Update Subjects Set SubmitTime = ? " + whereClause, new Object[] { fixedSubmitTime, subjectID, deleted });
						}
						//publish progress
						publishProgress((int)(25 * (((double)++i / c.getCount()))));
					}
					ServerLogManager.GetInstance().AddServerLog("Arabic fix: Subjects fixed");
					c.close();
				} catch (Exception ex) {
					retVal = false;
				}
			}
			
			//SubjectAnswers:
			c = db.rawQuery("Select Data, SubjectID, AnswerIdx, QuestionID, IterationIdx, IterationValue From SubjectAnswers where AnswerType = 8", null);
			if (c != null) {
				try {
					int i = 0;
					total += c.getCount();
					ServerLogManager.GetInstance().AddServerLog("Arabic fix: Fixing %s rows in SubjectAnswers", c.getCount());
					
					while (c.moveToNext()) {
						String whereClause = " Where SubjectID = ? and AnswerIdx = ? and QuestionID = ? and IterationIdx = ? ";
						ArrayList<Object> whereArgs = new ArrayList<Object>();
						whereArgs.add(c.getString(1));
						whereArgs.add(c.getString(2));
						whereArgs.add(c.getString(3));
						whereArgs.add(c.getString(4));
						
						// IterationValue is added to the match only when it is present. A null or
						// empty value leaves it out, so every row matching the other four keys is
						// updated.
						if (!DotNetToJavaStringHelper.isNullOrEmpty(c.getString(5))) {
							//the subjectanswers has a iteration value valid
							whereClause += " and IterationValue = ? ";
							whereArgs.add(c.getString(5));
						}
						String data = c.getString(0);
						if (!DotNetToJavaStringHelper.isNullOrEmpty(data)) {
							String fixedData = arabicToDecimal(data);
							// Inserted at index 0 because the Data placeholder comes before the
							// WHERE placeholders in the statement.
							whereArgs.add(0, fixedData);
							db.execSQL("Update SubjectAnswers Set Data = ? " + whereClause, whereArgs.toArray());
						} 
						//publish progress
						publishProgress((int)(25 + 25 * (((double)++i / c.getCount()))));
					}
					ServerLogManager.GetInstance().AddServerLog("Arabic fix: SubjectAnswers fixed");
					c.close();
				} catch (Exception ex) {
					retVal = false;
				}
			}
			
			//ActionLog:
			c = db.rawQuery("Select Date, ID From SubjectActionLog", null);
			if (c != null) {
				try {
					int i = 0;
					total += c.getCount();
					ServerLogManager.GetInstance().AddServerLog("Arabic fix: Fixing %s rows in SubjectActionLog", c.getCount());
					while (c.moveToNext()) {
						String whereClause = " Where ID = ? ";
						Date timestamp = StringToDate(c.getString(0));
						if (timestamp != null) {
							String fixedTimeStamp = XMLConvert.DateToString(timestamp);
							db.execSQL("Update SubjectActionLog Set Date = ? " + whereClause, new Object[] { fixedTimeStamp, c.getString(1) });
						}
						//publish progress
						publishProgress((int)(50 + 25 * (((double)++i / c.getCount()))));
					}
					ServerLogManager.GetInstance().AddServerLog("Arabic fix: SubjectActionLog fixed");
					c.close();
				} catch (Exception ex) {
					retVal = false;
				}
			}

			//MiscData:
			c = db.rawQuery("Select TimeStamp, ID From MiscData", null);
			if (c != null) {
				try {
					int i = 0;
					total += c.getCount();
					ServerLogManager.GetInstance().AddServerLog("Arabic fix: Fixing %s rows in MiscData", c.getCount());
					while (c.moveToNext()) {
						String whereClause = " Where ID = ? ";
						Date timestamp = StringToDate(c.getString(0));
						if (timestamp != null) {
							String fixedTimeStamp = XMLConvert.DateToString(timestamp);
							db.execSQL("Update MiscData Set TimeStamp = ? " + whereClause, new Object[] { fixedTimeStamp, c.getString(1) });
						}
						//publish progress
						publishProgress((int)(75 + 25 * (((double)++i / c.getCount()))));
					}
					ServerLogManager.GetInstance().AddServerLog("Arabic fix: MiscData fixed");
					c.close();
				} catch (Exception ex) {
					retVal = false;
				}
			}
			return retVal;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			dialog.SetProgress(progress[0]);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			CustomAlertDialog b = new CustomAlertDialog(AdminOptions.this);
			if (result) {
				b.SetMessage("Fix succeeded, fixed " +  total  +" rows.");
				ServerLogManager.GetInstance().AddServerLog("Arabic fix succeded, total rows: " + total);
			} else {
				b.SetMessage("Fix failed");
				ServerLogManager.GetInstance().AddServerLog("Arabic fix failed");
			}
			b.show();
		}
		
		/**
		 * Replaces each character found in the arabic string, or failing that in the urdu string,
		 * with the ASCII digit at the same index. Every other character is kept, so the length
		 * never changes; for example "١٢.٥" becomes "12.5".
		 */
		private String arabicToDecimal(String number) {
		    char[] chars = new char[number.length()];
		    for(int i=0; i<number.length(); i++) {
		        char ch = number.charAt(i);
		        int index = arabic.indexOf(ch);
		        if (index >= 0) {
		        	//found in arabic:
		        	ch = (char)('0'+index);
		        } else {
		            index = urdu.indexOf(ch);
		            if(index >= 0) {
		            	//found in urdu:
		                ch = (char)('0'+index);
		            }
		        }
		        chars[i] = ch;
		    }
		    return new String(chars);
		}
		
		/**
		 * Tries several formats in turn and moves to the next only when the previous one gave
		 * null. A value ending in "Z" has everything from its last '.' replaced by "+0000". A
		 * retry uses unFixDateString, then epoch milliseconds, then the Date(String) constructor.
		 * If all fail, the error is logged and null is returned; a null input also ends here,
		 * because each step throws and is caught.
		 */
		private Date StringToDate(String inDateTime) {
			Date retVal = null;
			try {
				if (inDateTime.endsWith("Z")) {
					retVal = sDateTimeparser.get().parse(
							inDateTime.substring(0, inDateTime.lastIndexOf(".")) + "+0000");
				} else {
					retVal = sDateTimeparser.get().parse(inDateTime);
				}
			} catch (Exception ex) {
				// ignore
			}
			if (retVal == null) {
				try {
					retVal = sDateTimeparser.get().parse(unFixDateString(inDateTime));
				} catch (Exception ex) {
					// ignore
				}
				if (retVal == null) {
					try {
						retVal = new Date(Long.parseLong(inDateTime));
					} catch (Exception ex) {
						try {
							retVal = new Date(inDateTime);
						} catch (Exception ex2) {
							Logger.LogError(String.format("Exception in XMLDateTime.GetDateTime ... Bad date[%s], Exception[%s]", inDateTime, Utils.GetException(ex2)));
							retVal = null;
						}
					}
				}
			}
			return retVal;
		}
		
		/**
		 * Drops everything from the first '.' and rebuilds the offset without its colon, to match
		 * the parser's Z pattern. For example, "T10:20:30.123+02:00" keeps "T10:20:30", adds "+02"
		 * from length-6 to length-3 and "00" from the last two characters, giving
		 * "T10:20:30+0200".
		 */
		private String unFixDateString(String inData) {
			return inData.substring(0, inData.indexOf(".")) + inData.substring(inData.length() - 6, inData.length() - 3) + inData.substring(inData.length() - 2);
		}
	}
	
	/**
	 * For the logged-in surveyor's subjects whose SerBag is longer than kMaxSerBagSize, writes the
	 * EE log out to an attachment file, clears it inside the deserialized data, and stores the
	 * smaller SerBag back. mTotal counts every selected subject, including any that were skipped.
	 */
	private class RemoveEELogFromSerBag extends AsyncTask<Void, Integer, Boolean> {
		CustomAlertDialog mDialog;
		int mTotal;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new CustomAlertDialog(AdminOptions.this);
			mDialog.SetMessage("Removing EE Log from interviews");
			mDialog.StartProgress(100);
			mDialog.show();
			mTotal = 0;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			Boolean retVal = true;
			SQLiteDatabase db = Database.GetInstance().getWritableDatabase();

			try {
				Cursor c = db.rawQuery(String.format("Select Length(SerBag), SubjectID, SID, SurveyID From Subjects where SurveyorID = ? and Length(SerBag) > %1$s", kMaxSerBagSize), new String[] { String.valueOf(UILogic.GetInstance().GetSurveyor().getID()) });
				if (c != null) {
					int i = 0;
					mTotal += c.getCount();
					Logger.AddInfoTrace("Remove EELog from SerBag: Removing from %s Subjects", c.getCount());
					while (c.moveToNext()) {
						int serBagSize = c.getInt(0);
						int SubjectID = c.getInt(1);
						boolean read = true;
						// SQLite substr is 1-based, so reading starts at position 1 and advances
						// by the length of each returned piece.
						int currLoc = 1;
						StringBuilder serbag = new StringBuilder(serBagSize);
						
						// read the SerBag in chunks
						while (serbag.length() < serBagSize && read) {
							read = false;
							Cursor serbagCursor = db.rawQuery(String.format("SELECT Substr(SerBag, %2$s, %3$s) FROM Subjects WHERE SubjectID = %1$s", SubjectID, currLoc, 204800), null);
							if (serbagCursor != null) {
								if (serbagCursor.moveToFirst()) {
									String val = serbagCursor.getString(0);
									serbag.append(val);
									currLoc += val.length();
									read = true;
								}
								serbagCursor.close();
							}
						}
						// The subject is processed only when the pieces add up to exactly the
						// length SQLite reported; otherwise it is skipped unchanged.
						if (serbag != null && serbag.length() == serBagSize) {
							int sid = c.getInt(2);
							RefObject<String> error = new RefObject<String>("");
							ExecuteData data = ExecuteData.Deserialize(serbag.toString(), null, error);
							// For sid 7 and SubjectID 42 this gives "7-42", and the file prefix
							// becomes "7-42_SerBag_EELog_" followed by a new GUID.
							String deviceIndex = String.format("%1$s-%2$s", sid, SubjectID);
							String fileName = String.format("%1$s_SerBag_EELog_%2$s", deviceIndex, Guid.NewGuid());
							
							// SerBag is rewritten only after the EE log was written to a file, so
							// a failed write leaves the row unchanged.
							if (CreateAttachmentForEELog(data, fileName)) {
								data.ClearLog(fileName, serBagSize);
								
								RefObject<Boolean> hasError = new RefObject<Boolean>(false);
								RefObject<String> errors = new RefObject<String>("");
								String whereClause = String.format(" Where SubjectID = %s", SubjectID);
								db.execSQL(String.format("Update Subjects Set SerBag = ? %s", whereClause), new Object[] { data.Serialize(hasError, errors) });
								try {
									SubjectLogManager.GetInstance().AddLog(eSubjectLogAction.RemovedEELogFromSerBags, new Guid(c.getString(3)), deviceIndex, "SurveyorID: " + UILogic.GetInstance().GetSurveyor().getID());
								} catch (Exception ex) {
								}
							}
						}
						//publish progress
						
						publishProgress((int)(25 * (((double)++i / c.getCount()))));
					}
					Logger.AddInfoTrace("Remove EELog from SerBag: Removed");
					c.close();
				}
			} catch (Exception ex) {
				retVal = false;
			}

			return retVal;
		}
		
		/**
		 * createTempFile puts a generated number between the prefix and ".txt" in the subject
		 * attachment directory. getEELog fills the XmlWriter, whose text is then written to the
		 * file. Any exception is logged and false is returned.
		 */
		private boolean CreateAttachmentForEELog(ExecuteData inData, String inSuffix) {				
			boolean retVal = false;
			File dir = new File(GenInfo.GetInstance().GetSubjectAttachPath());
			try {
				XmlWriter xmlWriter = new XmlWriter();

				File file = File.createTempFile(inSuffix, ".txt", dir);
				
				BufferedWriter fileWriter = new BufferedWriter(new FileWriter(file));
				inData.getEELog(xmlWriter);
				
				fileWriter.write(xmlWriter.toString());
				fileWriter.close();
				retVal = true;
			} catch (Exception e) {
				Logger.LogException("AdminOptions::CreateAttachmentForEELog", e);
			}			
			return retVal;
		}

		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mDialog.SetProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			CustomAlertDialog b = new CustomAlertDialog(AdminOptions.this);
			if (result) {
				b.SetMessage("Process succeeded, removed EE log from SerBag " + mTotal + " rows.");
				Logger.AddInfoTrace("Process succeeded, removed EE log from SerBag, total rows: " + mTotal);
			} else {
				b.SetMessage("Process failed");
				Logger.AddInfoTrace("Removing EE log from SerBag failed");
			}
			b.show();
		}

	}

	
	/**
	 * Uploads, online, the data of every survey for every other surveyor of the current surveyor's
	 * organization. It stops at the first failed upload and keeps that upload's error message;
	 * each successful upload also replaces mError with its own message. onPostExecute closes the
	 * progress dialog and shows success, or the failure text followed by mError.
	 */
	private class TNSTask extends AsyncTask<Void, Void, Boolean> {

		String mError;
		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.adminoptions_sendingTNStoserver_progressmessage), true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Database db = Database.GetInstance();
			boolean allGood = true;
			// Holds the whole current Surveyor object; its ID and organization ID select the other
			// surveyors.
			Surveyor surveyorID = UILogic.GetInstance().GetSurveyor();

			Surveyor[] otherSurveyors = db.GetAllOtherSurveyors(surveyorID.getID(), surveyorID.mOrganizationID);
			ArrayList<SurveyHeaderInfo> allSurveys = SurveyManager.GetInstance().GetSurveyHeaderInfos();
			for (SurveyHeaderInfo s : allSurveys) {
				for (Surveyor othersurveyor : otherSurveyors) {
					RefObject<String> errMsg = new RefObject<String>(null);
					RefObject<UILogic.eSyncError> syncError = new RefObject<UILogic.eSyncError>(null);
					UILogic.SyncData syncData = new UILogic.SyncData(s.GID,othersurveyor,eSyncType.UploadOnline, null);			
					allGood = UploadManager.GetInstance().UploadData(syncData, syncError, errMsg);
					if(!allGood) {
						mError = errMsg.argvalue;
						break;
					}
					mError = errMsg.argvalue;
				} 
				if(!allGood) {
					break;
				}
				
			}
			
			return allGood;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				dismissProgressDialog();
				showSuccessDialog(getString(R.string.adminoptions_sendingTNStoserver_success_message));
			} else {
				dismissProgressDialog();
				showErrorDialog(getString(R.string.adminoptions_sendingTNStoserver_fail_message).concat(mError == null ? "" : mError));
			}
		}
	}

	/**
	 * Copies each survey file listed in the database headers into the root directory. The name is
	 * the survey name with '/' and ' ' replaced by '_', plus ".xml"; for example "Retail Q/A"
	 * becomes "Retail_Q_A.xml". A "Done" toast follows, and no progress dialog is shown.
	 */
	private class CopySurveys extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Database db = Database.GetInstance();
			SurveyManager surveyMgr = SurveyManager.GetInstance();

			ArrayList<SurveyHeaderInfo> surveyHeaderInfos = db.GetSurveyHeaderInfos();
			for (SurveyHeaderInfo header : surveyHeaderInfos) {
				String fileProperName = header.Name.replace("/", "_").replace(" ", "_");
				File survey = surveyMgr.GetSurveyFileByID(header.GID);
				Logger.LogMessage("Copying survey to: " + UILogic.GetRootDir()+ fileProperName + ".xml");
				FileManager.CopyFile(survey.getAbsolutePath(), UILogic.GetRootDir() + fileProperName + ".xml");
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			Toast t = Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	/**
	 * Single-method callback that receives a completion percentage.
	 */
	public interface IPublishProgress {
		void PublishProgress(int inPercent);
	}

	
}
