/*
 * Gathers diagnostics and uploads them through WebService: app log files and ANR traces, a copy of
 * the database, subject and task action logs, and device info. The static methods can be called on
 * their own. The instance side runs a chain started from SendLogs: after the user confirms,
 * SendDBTask runs, then CollectLogTask, then SendSubjectLogTask, and each task starts the next in
 * the finally block of its onPostExecute. The tasks share mProgressDialog, which each replaces in
 * onPreExecute. mSendIntent must be built by SendLogs before CollectLogTask runs, because a failed
 * log upload falls back to offering the log text through a share chooser.
 */
package jaltadex.zenrimex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eDeviceSetting;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.managers.TaskLogManager;
import jaltadex.zenrimex.services.WebService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class LogSender  {
	
    /**
     * Activity used for dialogs, toasts and string lookups, and for starting the share chooser.
     */
    Activity mCtx;
    /**
     * Built in SendLogs and read in CollectLogTask.onPostExecute when the log could not be
     * uploaded.
     */
    Intent mSendIntent;

	public LogSender(Activity inCtx) {
		mCtx = inCtx;			
	}

	public static boolean ProcessLog(RefObject<StringBuilder> outLog) {
		return ProcessLog(outLog, null, null);
	}
	
    /**
     * outLog.argvalue is replaced with a fresh builder on entry, so the caller gets whatever text
     * was collected even if a later step throws. Progress goes to the first callback at 5, 20, 30
     * and 40, and upload progress goes to the second. The method returns true only when the
     * chunked upload reports success, and any exception is logged and yields false.
     */
    public static boolean ProcessLog(RefObject<StringBuilder> outLog, AdminOptions.IPublishProgress inPublishProgress, AdminOptions.IPublishProgress inPublishProgressForUpload) {
    	outLog.argvalue = new StringBuilder();
    	boolean bIsUploadedSuccessfully = false;
        try {
            String newline = System.getProperty("line.separator");
            outLog.argvalue.append("Collecting log at: " + Calendar.getInstance().getTime() + newline);
            outLog.argvalue.append("Current app PID: " + android.os.Process.myPid() + newline);
            
            outLog.argvalue.append(newline + newline);    
            long totalSize = 0;
            if (inPublishProgress != null)
            	inPublishProgress.PublishProgress(5);
            // The rolled log file is appended before the current one. totalSize adds File.length
            // values, which are 0 for a missing file, not the number of characters appended.
            totalSize += AppendFile(Logger.GetLogFileRoll(), outLog.argvalue);
            if (inPublishProgress != null)
            	inPublishProgress.PublishProgress(20);
            totalSize += AppendFile(Logger.GetLogFile(), outLog.argvalue);
            if (inPublishProgress != null)
            	inPublishProgress.PublishProgress(30);

            outLog.argvalue.append(newline + newline);    

            outLog.argvalue.append("Collecting Traces: " + android.os.Process.myPid() + newline);

            try
            {
                // Any exception while checking or reading the traces file is ignored, so the rest
                // of the log is still assembled and uploaded.
                File traces = new File("/data/anr/traces.txt"); // Not guaranteed
	                                                            // to exist
	            if (traces.exists()) {
	            	totalSize += AppendFile(traces, outLog.argvalue);
	            }
	            else {
	            	outLog.argvalue.append("Found no Traces.txt" + newline);
	            }
            }
            catch (Exception ex) {
            }

            if (inPublishProgress != null)
            	inPublishProgress.PublishProgress(40);


            // totalSize is 0 only when every appended file was missing or empty, for example when
            // neither log file exists and the traces file is absent.
            if (totalSize == 0) {
            	outLog.argvalue.append("Log is empty");
            }
            
            String infoString = STGApp.CreateInfoString();
    		if (infoString != null)
    		{
    			// Both inserts go to index 0, so the info string ends up first and the separator
    			// second: the text reads info, line separator, then the collected log.
    			outLog.argvalue.insert(0, LINE_SEPARATOR);
    			outLog.argvalue.insert(0, infoString);
    		}
            if (outLog.argvalue != null) {
            	// Upload to server
            	try
            	{
            		// An upload that throws is recorded in the server log, and
            		// bIsUploadedSuccessfully stays false.
            		bIsUploadedSuccessfully = WebService.GetInstance().UploadDataAsChunks(WebService.eDataType.Log, "", outLog.argvalue.toString(),
            				inPublishProgressForUpload);
            	}
            	catch (Exception e)
            	{
            		// upload can fail. just note this log entry..
            		ServerLogManager.GetInstance().AddServerLog("Failed Sending Log, Exception[%1$s]", 
            				Utils.GetException(e));
            	}
            }
        }
        catch (Exception ex)
        {
        	 Logger.LogException("Exception in ProcessLog", ex);
        }
         
        return bIsUploadedSuccessfully;
    }

    /**
     * Returns the file's byte length even if reading fails partway, and appends each readable line
     * followed by the platform newline.
     */
    private static long AppendFile(File inFile, StringBuilder inLogBuilder) {

        long retVal = 0;
        try {
            // The length is taken before opening, so a missing file returns 0 after its
            // FileNotFoundException is swallowed.
            retVal = inFile.length(); 
            String newline = System.getProperty("line.separator");

            BufferedReader input = new BufferedReader(new FileReader(inFile));

            String line = null;

            while ((line = input.readLine()) != null) {
            	boolean lineOk = true;
            	for (char c : line.toCharArray())
            	{
            		// Keeps only characters in the XML 1.0 allowed ranges. Any line with a
            		// character outside them is dropped whole: a line holding 0x01, or one holding
            		// a surrogate half of a character outside the Basic Multilingual Plane, is
            		// skipped entirely.
            		lineOk = (c >= 0x20 && c <= 0xD7FF) || 
            			(c == 0x9) || (c == 0xA) || (c == 0xD) ||
            			(c >= 0xE000 && c <= 0xFFFD);
            		if (!lineOk)
            		{
            			break;
            		}
            	}
            	
            	if (lineOk)
            	{
            		inLogBuilder.append(line);
            		inLogBuilder.append(newline);
            	}
            }

            input.close();

        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) {
        }
 
        return retVal;
    }

    
    /**
     * Copies the database to a temporary cache file, uploads that copy in chunks, and always
     * deletes the temporary file. When the upload did not succeed, it writes a backup copy into
     * the root directory. Returns the upload result.
     */
    public static boolean sendDBProcess(AdminOptions.IPublishProgress inPublishProgress) {
    	Database db = Database.GetInstance();
    	boolean allGood = false;
    	File cacheTempFile = null;

		try
		{
	    	 cacheTempFile =  FileManager.GetInstance().GetCacheTempFile();
	    	 db.CopyDB(cacheTempFile.getAbsolutePath());
	    	 
	    	 allGood = WebService.GetInstance().UploadDataAsChunks(WebService.eDataType.DataBase, "", cacheTempFile, inPublishProgress);
			
		}
		catch (Exception ex)
		{
			Logger.LogException("Sending DB...", ex);

		}
		finally
		{
			// The temporary copy is removed whether the upload succeeded or threw. If delete
			// throws, the method returns here and the backup step below is skipped.
			if (cacheTempFile != null)
			{
				try
				{
					cacheTempFile.delete();
				}
				catch (Exception ex)
				{
					Logger.LogException("Error during sendDBProcess", ex);
					return allGood;
				}
			}
		}

		if (!allGood)
		{
			// upload failed: keep a local copy of the db
			try
			{
				String fileName = Utils.PathCombine(UILogic.GetRootDir(), "STGDBBackup.db3");
				File f = new File(fileName);
				// Any earlier backup is deleted first, so the file holds only this run's copy.
				if (f.exists())
				{
					f.delete();
				}
				db.CopyDB(fileName);
			
			}
			catch (Exception ex)
			{
				Logger.LogException("Sending DB-copying db to sd...", ex);
			}
			
		}
		return allGood;
		
    }
    
    /**
     * Character limit for log text placed in the share intent. A 2,500,000-character log loses its
     * first 500,000 characters, and only the newest 2,000,000 are kept.
     */
    final int MAX_LOG_MESSAGE_LENGTH = 2000000;
  
    /**
     * mMainDialog is the confirmation shown by SendLogs and is closed at the end of the chain by
     * SendSubjectLogTask. mProgressDialog is recreated by each task's onPreExecute.
     */
    CustomAlertDialog mMainDialog;
    CustomAlertDialog mProgressDialog;
    void showErrorDialog(String errorMessage) {
        CustomAlertDialog builder = new CustomAlertDialog(mCtx);

        builder.SetTitle(this.mCtx.getString(R.string.app_name))
		.SetMessage(errorMessage)
		.SetIcon(R.drawable.ic_dialog_warning)
		.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		       // The OK button only closes the error dialog.
		       public void onClick(DialogInterface dialog, int whichButton) 
		       {
		       }
		       });
		
	    builder.show();
			    
    }
    
    void dismissMainDialog()
    {
    	try
    	{
	    	// The reference is cleared only when the dialog was showing; a dialog that is no
	    	// longer showing keeps its reference.
	    	if (this.mMainDialog != null && this.mMainDialog.isShowing())
	    	{
	          	this.mMainDialog.dismiss();
	          	this.mMainDialog = null;
	    	}
    	}
    	catch (Exception ex)
    	{
    		Logger.LogException("Exception in dismissMainDialog", ex);
    	}

    }


    void showProgressDialog(String message, boolean inIsIndeterminate)
    {
    	try
    	{
    		// While the activity is finishing, no new dialog is made and mProgressDialog keeps its
    		// previous value, which is why progress updates check it for null.
    		if (!this.mCtx.isFinishing())
    		{
	    		mProgressDialog = new CustomAlertDialog(mCtx);
	    		if (!inIsIndeterminate)
	    		{
	    			// Determinate mode uses a maximum of 100, matching the 0 to 100 values the
	    			// progress callbacks publish.
	    			mProgressDialog.StartProgress(100);
	    		}
	    		mProgressDialog.SetProgressIndeterminate(inIsIndeterminate);
	    		mProgressDialog.SetMessage(message);
	    		mProgressDialog.setCancelable(true);
	    		mProgressDialog.show();
    		}
    	}
    	catch(Exception ex)
    	{
    		Logger.LogException("Exception in showProgressDialog", ex);
    	}
    }
    
    private void dismissProgressDialog()
    {
    	try
    	{
	    	if (this.mProgressDialog != null && mProgressDialog.isShowing())
	    	{
	    		mProgressDialog.dismiss();
	    		mProgressDialog= null;
	    	}
    	}
    	catch (Exception ex)
    	{
    		Logger.LogException("Exception in dismissProgressDialog", ex);
    	}
    }
    
    
   //////////////////// Subject Action Log
   
 
    private static boolean UploadDataFileAsChunks(String inUniqueDeviceInstallation,  int inLastSyncedLineID, String inDeviceInfo, int[] inSIDs)
	{
		// Sends the subject action log in chunks starting after inLastSyncedLineID. It returns
		// true when every attempted chunk succeeded, or when the server blocks the file on the
		// first chunk. Exceptions are logged and yield false.
		boolean retVal = false;
		try
		{
			// Chunk size passed to GetLogLines: 700, or 10 in debug builds.
			int chunkSize = 700;
			if (GenInfo.IsDebug())
			{
				chunkSize = 10;
			}
			
			// Passed by reference to GetLogLines. After each accepted chunk, its current value is
			// stored as LastSyncedSubjectActionLogLineID.
			RefObject<Integer> lastSyncedLineID = new RefObject<Integer>(inLastSyncedLineID);
			String chunck = SubjectLogManager.GetInstance().GetLogLines(lastSyncedLineID, chunkSize);
			// An empty first chunk means nothing is sent, and retVal stays false.
			if (!DotNetToJavaStringHelper.isNullOrEmpty(chunck)) // check if chunk is empty					
			{
				// Filled in by UploadInitialChunk: whether the new protocol is in use, whether
				// further chunks must stop, and the ticket that later chunks send.
				RefObject<Boolean> isNewSubjectLogVersion = new RefObject<Boolean>(false);
				RefObject<Boolean> blockSubjectActionLogFile = new RefObject<Boolean>(false);
				RefObject<String> ticket = new RefObject<String>(null);
				
				// send initial chuck. if successful, send all subsequent chucks
				if (WebService.GetInstance().UploadInitialChunk(WebService.eDataType.SubjectActionLogFile, "", 
						chunck, true, inUniqueDeviceInstallation, inSIDs, inDeviceInfo,
						isNewSubjectLogVersion, blockSubjectActionLogFile, ticket))
				{
					retVal = true;
					Database.GetInstance().InsDeviceSetting(eDeviceSetting.LastSyncedSubjectActionLogLineID, "", XMLConvert.ToString(lastSyncedLineID.argvalue));
					// a success for this bool means abort for any other chucks
					while (retVal == true && blockSubjectActionLogFile.argvalue == false)
					{
						// send chucks
						// get chuck from database								
						chunck = SubjectLogManager.GetInstance().GetLogLines(lastSyncedLineID, chunkSize);									
						if (DotNetToJavaStringHelper.isNullOrEmpty(chunck)) // check if chunk is empty					
						{
							// no more data to be sent
							break;
						}
						
						// The new protocol sends later chunks with the ticket. The old style sends
						// each chunk as an initial one, which can also change the version and
						// block flags.
						if (isNewSubjectLogVersion.argvalue)
						{
							retVal = WebService.GetInstance().UploadDataChunk(WebService.eDataType.SubjectActionLogFile, "", chunck, true, inUniqueDeviceInstallation, ticket.argvalue);
						}
						else
						{
							// old style
							retVal = WebService.GetInstance().UploadInitialChunk(WebService.eDataType.SubjectActionLogFile, "", chunck, true, 
									inUniqueDeviceInstallation, inSIDs, inDeviceInfo,
									isNewSubjectLogVersion, blockSubjectActionLogFile, ticket);
						}					
						
						if (retVal)
						{
							Database.GetInstance().InsDeviceSetting(eDeviceSetting.LastSyncedSubjectActionLogLineID, "", XMLConvert.ToString(lastSyncedLineID.argvalue));
						}
						else
						{
							Logger.LogError("Sending Subject Action Log chunk failed");
						}
					}						
				}
				else
				{
					// A block reported on the very first chunk counts as success, since there is
					// nothing to send.
					if (blockSubjectActionLogFile.argvalue)
					{
						// return true even though nothing to do...
						retVal = true;
					}
					else
					{
						Logger.LogError("Sending Subject Action initial chunk failed");
					}
				}
			}				
		}
		catch (Exception ex)
		{
			Logger.LogException("Sending SubjectActionLog...", ex);
		}
		
		return retVal;
	}
    
	/// <summary>
	/// send Subject Action Log
	/// </summary>
	/// <param name="inLastSyncedLineID"></param>
	/// <returns>true if succeeded</returns>
	public static boolean sendSubjectActionLogPart(int inLastSyncedLineID)
	{
		// -1 means there is nothing to send, and the method returns false without contacting the
		// server.
		boolean retVal = false;
		if (inLastSyncedLineID != -1)
		{
			try
			{
				// collect sids, device info (UniqueInstallationID)							
				RefObject<String> uniqueInstallID = new RefObject<String>(null);
				// A new GUID is passed as the candidate value, and the resulting installation ID
				// comes back through uniqueInstallID.
				Database.GetInstance().GetDeviceSettingOrCreate(eDeviceSetting.UniqueInstallationID, "", Guid.NewGuid().toString(), uniqueInstallID);
				if (uniqueInstallID.argvalue != null)
				{
					ArrayList<String> sidsString = Database.GetInstance().GetDeviceSettingAll(eDeviceSetting.SID);
					if (sidsString != null)
					{
						int[] sids = new int[sidsString.size()];
						for (int i = 0; i < sidsString.size(); i++)
						{
							// A SID that is not a number throws NumberFormatException, which is
							// caught below, and the method returns false.
							sids[i] = Integer.parseInt(sidsString.get(i));
						}
						
						/// start upload.						
						retVal = UploadDataFileAsChunks(uniqueInstallID.argvalue, inLastSyncedLineID,
								STGApp.CreateInfoString(), sids); // success
					}
				}
				
			}
			catch (Exception ex)
			{
				Logger.LogException("Sending SubjectActionLog...", ex);
			}
			
		}
		
		return retVal;
	}
	
	 public static boolean sendSubjectTaskLogProcess(AdminOptions.IPublishProgress inPublishProgress) {
		 // Each of the three uploads is attempted even if an earlier one throws. allGood turns
		 // false when an upload throws or reports failure.
		 boolean allGood = true;
		 
		 try
		 {
			 // &= always evaluates its right side, so later uploads still run after an earlier
			 // false result, and that false is kept.
			 allGood &= WebService.GetInstance().UploadDataAsChunks(WebService.eDataType.SubjectActionLog, "", 
					 	SubjectLogManager.GetInstance().GetAllData(),
				 inPublishProgress );
		 }
		 catch (Exception ex)
		 {
			 allGood = false;
			 Logger.LogException("Sending SubjectActionLog...", ex);
		 }

		 try
		 {
			  allGood &= WebService.GetInstance().UploadDataAsChunks(WebService.eDataType.TaskActionLog, "", 
					  TaskLogManager.GetInstance().GetAllData(),
				  inPublishProgress );
		 }
		 catch (Exception ex)
		 {
			 allGood = false;
			 Logger.LogException("Sending TaskActionLog...", ex);
		 }
 
		 try
		 {
			 allGood &= WebService.GetInstance().UploadDataAsChunks(WebService.eDataType.DeviceInfo, "", 
					 Database.GetInstance().GetDeviceSubjectsInfo(),
					 inPublishProgress );
		 }
		 catch (Exception ex)
		 {
			 allGood = false;
			 Logger.LogException("Sending DeviceInfo...", ex);
		 }

		 return allGood;
		 
	}
			  

    /**
     * Second step of the chain. It collects and uploads the log in the background. On success it
     * shows a toast; otherwise it trims the log and hands it to a share chooser. It then always
     * starts SendSubjectLogTask.
     */
    public class CollectLogTask extends AsyncTask<Void, Integer, StringBuilder>
    {
    	boolean sent = false;
    	
		@Override
		protected void onPreExecute()
		{
			showProgressDialog(mCtx.getString(R.string.adminoptions_acquiring_log_progress_dialog_message), false);
		}
		    		
		@Override
		protected StringBuilder doInBackground(Void... params)
		{
			RefObject<StringBuilder> outLog = new RefObject<StringBuilder>(null);
			try
			{
				// sent holds ProcessLog's upload result and is read later in onPostExecute to
				// choose between the toast and the share chooser.
				sent = LogSender.ProcessLog(outLog, 
						new AdminOptions.IPublishProgress() {						
							@Override
							public void PublishProgress(int inProgress) {
								publishProgress(inProgress);
							}
						},
						new AdminOptions.IPublishProgress() {
							// Maps upload progress from 0 to 100 onto 40 to 100, continuing after
							// collection's 40. An upload at 50 shows 70, and one at 100 shows 100.
							@Override
							public void PublishProgress(int inProgress) {
								// log upload starts from 40%.
								publishProgress((int)(inProgress * 0.6) + 40);
							}
						});
			}
			catch(Exception ex)
			{
				// Just continue...
				ServerLogManager.GetInstance().AddServerLog("Failed Collecting and Sending Log, Exception[%1$s]", 
	        				Utils.GetException(ex));
			}

			return outLog.argvalue;
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);
			if (mProgressDialog!= null)
			{
				mProgressDialog.SetProgress(progress[0]);
			}
				
		}
			   
		@Override
		protected void onPostExecute(StringBuilder log)
		{
			try
			{
				if (log != null)
				{
					if (sent)
					{
						Toast t = Toast.makeText(mCtx, "Log sent", Toast.LENGTH_LONG);
						t.show();
					}
					else
					{
						// Trims from the front so the newest lines survive. A log of 1,000
						// characters gives an offset of 0, and nothing is removed.
						int keepOffset = Math.max(log.length() - MAX_LOG_MESSAGE_LENGTH, 0);
										
						if (keepOffset > 0)
							log.delete(0, keepOffset);
										
						// mSendIntent was prepared by SendLogs with subject, recipient and
						// plain-text type; only the body is added here.
						mSendIntent.putExtra(Intent.EXTRA_TEXT, log.toString());
						mCtx.startActivity(Intent.createChooser(mSendIntent, mCtx.getString(R.string.adminoptions_chooser_title)));						
					}
			    	dismissProgressDialog();
				}
				else
				{
			    	dismissProgressDialog();
					showErrorDialog(mCtx.getString(R.string.adminoptions_failed_to_get_log_message));
				}
				
			}
			catch(Exception ex)
			{
				Logger.LogException("Exception in CollectLogTask::Post", ex);
			}
			finally
			{
				// finally send subject log
				new SendSubjectLogTask().execute();
			}
				
		}
    
    }


    
    /**
     * First step of the chain. It uploads a database copy with progress shown, reports the result
     * in a toast, and then starts CollectLogTask.
     */
    private class  SendDBTask  extends AsyncTask<Void, Integer, Boolean>
    {

    	@Override
    	protected void onPreExecute()
    	{
    		showProgressDialog(mCtx.getString(R.string.adminoptions_sendingdbtoserver_progressmessage), false);
    		
    	}
    	     		
    	@Override
    	protected Boolean doInBackground(Void...  arg0)
    	{
    		// sends the db
    		boolean allGood = false;
			try
			{
				allGood =  LogSender.sendDBProcess(new AdminOptions.IPublishProgress() {
					
					@Override
					public void PublishProgress(int inProgress) {
						publishProgress(inProgress);
					}
				});
			}
			catch(Exception ex)
			{
				allGood = false;
				Logger.LogException("Exception in SendDBTask", ex);
			}
    		return allGood;
    	}
		
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);
			if (mProgressDialog!= null)
			{
				mProgressDialog.SetProgress(progress[0]);
			}
				
		}
		
    	
    	
    	/**
    	 * Same signature as AsyncTask.onPostExecute, so it overrides it even without the
    	 * annotation. The finally block starts CollectLogTask even if dismissing or toasting
    	 * throws.
    	 */
    	protected void onPostExecute(Boolean v)
    	{
    		try
    		{
    			if (v)
    			{

    				dismissProgressDialog();
    				Toast t = Toast.makeText(mCtx,mCtx.getString(R.string.adminoptions_sendingdbtoserver_success_message), Toast.LENGTH_LONG);
    				t.show();	
    			}
    			else
    			{
    		    	dismissProgressDialog();
        			Toast t = Toast.makeText(mCtx,mCtx.getString(R.string.adminoptions_sendingdbtoserver_fail_message), Toast.LENGTH_LONG);
    				t.show();	
    			}
    			
    		}
    		catch (Exception ex)
    		{
    			Logger.LogException("Exception in SendDBTask::Post", ex);
			}
    		finally
    		{
    			// finally collect log
    			new CollectLogTask().execute();
    		}
    		
    	}
    	
    }

    /**
     * Last step of the chain. It uploads the subject and task action logs and device info, and
     * closes both the progress dialog and the confirmation dialog.
     */
    private class SendSubjectLogTask  extends AsyncTask<Void, Integer, Boolean>
    {
    	@Override
    	protected void onPreExecute()
    	{
    		showProgressDialog(mCtx.getString(R.string.adminoptions_sendingSubjectLogtoserver_progressmessage), false);
    		
    	}
    	     		
    	@Override
    	protected Boolean doInBackground(Void... arg0)
    	{
    		// sends subject/task action logs and device info
    		boolean allGood = LogSender.sendSubjectTaskLogProcess(new AdminOptions.IPublishProgress() {
				
				@Override
				public void PublishProgress(int inProgress) {
					publishProgress(inProgress);
				}
			});
    		return allGood;
    	}
    	
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);
			if (mProgressDialog!= null)
			{
				mProgressDialog.SetProgress(progress[0]);
			}
				
		}
		
    	
    	protected void onPostExecute(Boolean v)
    	{
			if (v)
			{
				Toast t = Toast.makeText(mCtx,mCtx.getString(R.string.adminoptions_sendingSubjectLogtoserver_success_message), Toast.LENGTH_LONG);
				t.show();	
			}
			else
			{
    			Toast t = Toast.makeText(mCtx,mCtx.getString(R.string.adminoptions_sendingSubjectLogtoserver_fail_message), Toast.LENGTH_LONG);
				t.show();	
			}
			
	    	dismissProgressDialog();
	    	dismissMainDialog();

    	}
    	
    }
    
	
    /**
     * Separator placed between the info header and the collected log in ProcessLog.
     */
    static final String LINE_SEPARATOR = System.getProperty("line.separator");
    

    /**
     * Starts the chain at its first step; the log is collected only after the database task
     * finishes.
     */
    void collectAndSendLog() {
       // sends the db first, then collects the log
       new SendDBTask().execute();  
   }

	/**
	 * Builds the share intent before showing the confirmation dialog, because CollectLogTask needs
	 * it if the log upload fails. OK starts the chain and Cancel does nothing.
	 */
	public void SendLogs() {
		mSendIntent = null;
		mSendIntent = new Intent(Intent.ACTION_SEND);
	    mSendIntent.putExtra(Intent.EXTRA_SUBJECT, mCtx.getString(R.string.adminoptions_message_subject));
	    String[] tos = { mCtx.getString(R.string.adminoptions_message_to), "" };
	    mSendIntent.putExtra(Intent.EXTRA_EMAIL, tos);
	    mSendIntent.setType("text/plain");
	    

	    mMainDialog = new CustomAlertDialog(mCtx);

	    mMainDialog.SetTitle(this.mCtx.getString(R.string.app_name))
		.SetMessage(this.mCtx.getString(R.string.adminoptions_sendlog_dialog_text))
	    .SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int whichButton) 
			          {
		                    collectAndSendLog();
			          }
			          })
	    .SetNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int whichButton) {}
			          });
                                                                                             
	    mMainDialog.show();
	    
  
	}
}
