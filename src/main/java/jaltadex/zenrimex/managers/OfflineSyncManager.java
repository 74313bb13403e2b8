/*
 * Writes sync results and their attachment files into an offline file through a shared XmlWriter,
 * reads such files back and imports them into the local database. CreateSyncFile appends, per
 * iteration, an Attachments block with each existing file's client ID, extension and content, then
 * a Batch_N block of results and a SubjectAttachmentsN block of attachment metadata, while
 * updating counters on the SyncData; WriteSubjectSync adds the SubjectSync header. ImportSyncFile
 * walks the decrypted file inside one database transaction, inserting surveyors and results per
 * batch, saving attachment files and collecting ID maps, then adds attachments, marks subjects
 * synced and commits. ReadOfflineFileTask previews a file's header off the UI thread and asks the
 * user to confirm. GetInstance returns null until CreateInstance has run.
 */
package jaltadex.zenrimex.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.DAL.SubjectSync;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.CipherStreams;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.BucketSubjects;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Subjects;
import jaltadex.zenrimex.logic.Surveyors;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSyncType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.multimedia.MultimediaItem;
import jaltadex.zenrimex.services.proxy.ResultAttachmentWire;
import jaltadex.zenrimex.services.proxy.ResultAttachmentWires;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class OfflineSyncManager {

	private final Context mContext;
	/**
	 * Replaced on each CreateInstance call.
	 */
	private static OfflineSyncManager sInstance;
	
	/**
	 * The batch and subject-attachment names get the iteration number appended when written, so
	 * import matches them by prefix.
	 */
	private static final String kSubjectBatch = "Batch_";
	private static final String kAttachments = "Attachments";
	private static final String kAttachment = "Attachment";
	private static final String kAttachmentClientAssignedID = "ClientAssignedID";
	private static final String kAttachmentExt = "Ext";
	private static final String kAttachmentData = "Data";
	private static final String kSubjectSync = "SubjectSync";
	private static final String kSubjectAttachments = "SubjectAttachments";

	public static OfflineSyncManager CreateInstance(Context inContext) {
		sInstance = new OfflineSyncManager(inContext);
		return sInstance;
	}

	public static OfflineSyncManager GetInstance() {
		return sInstance;
	}

	private OfflineSyncManager(Context inContext) {
		mContext = inContext;
	}

    public static final String[] SYNC_FILE_TYPES = new String[] { "std" };

    /**
     * Reads only the subject sync details from the given offline file.
     */
    public boolean GetFileSubjectSync(File inFile, RefObject<SubjectSync> outSubjectSync) {
        // Returns false and leaves outSubjectSync null when no SubjectSync element is found;
        // exceptions are logged and also give false.
        boolean retVal = false;
        outSubjectSync.argvalue = null;
        try{
            XmlReader reader = new XmlReader(CipherStreams.GetInputStream(new FileInputStream(inFile.getAbsolutePath())));
            if (reader.ReadToFollowing(kSubjectSync)) {
                XmlReader innerReader = reader.ReadSubtree();
                // Moves the subtree reader onto its first event before FromXML parses it.
                innerReader.next();
                outSubjectSync.argvalue = new SubjectSync();
                outSubjectSync.argvalue.FromXML(innerReader);
                retVal = true;
            }
        } catch (Exception ex) {
            retVal = false;
            Logger.LogError(R.string.ERROR_OSM008E, new Object[]{Utils.GetException(ex)});
        }
        return retVal;
    }

	/**
	 * Writes the results to an offline file
	 */
	public boolean CreateSyncFile(STGObjectsHashmap inData, UILogic.SyncData inSyncData, int[] inCurrentSubjectIDs, RefObject<UILogic.eSyncError> outSyncError) {
		// Failure is reported both by the return value and by outSyncError, which is set only in
		// the catch and otherwise left as the caller passed it.
		boolean retVal = false;
		try {			
			// Attachments are looked up for the given subject IDs only.
			ArrayList<MultimediaItem> multimediaItems = Database.GetInstance().GetSubjectAttachmentsByIDs(MuMeHolder.MultiMedia(), inCurrentSubjectIDs);
            // Wire version
            ResultAttachmentWires resWires = new ResultAttachmentWires();
			inSyncData.OfflineOutput.startTag(kAttachments);
            for (MultimediaItem item : multimediaItems) {
                File file = new File(item.getFullPath());
                // Items whose file is not on disk are left out of the Attachments block and of the
                // wires, but still reach TotalAttachments below.
                if (file.exists() ) {
                	// Each written attachment needs a non-empty client ID, because import keys the
                	// saved file path by it and later finds it from the wire's client ID.
                	if (item.getClientAssignedID() == null || item.getClientAssignedID().equals(Guid.Empty)) {
                		item.setClientAssignedID(new Guid());
                	}
                    inSyncData.OfflineOutput.startTag(kAttachment);
                    inSyncData.OfflineOutput.Add(kAttachmentClientAssignedID, item.getClientAssignedID());
                    inSyncData.OfflineOutput.Add(kAttachmentExt, Utils.GetExtension(item.getFullPath()));
                    inSyncData.OfflineOutput.Add(kAttachmentData, file);
                    inSyncData.OfflineOutput.endTag(kAttachment);
                    resWires.add(item.GetAsAttachment(false));
                    // Silent recordings count only in NumberOfAttachmentsWithHidden: three
                    // existing files with one silent add 2 to NumberOfAttachments and 3 to the
                    // hidden-inclusive count.
                    if ((item.getFlags() & eResultAttachmentFlags.IsSilentRecording.getValue()) == 0){
                        // Count for each attachment that is not silent recording
                        ++inSyncData.SyncDetails.NumberOfAttachments;
                    }
                }
            }
            inSyncData.OfflineOutput.endTag(kAttachments);
            // Write the results data
            inSyncData.OfflineOutput.startTag(kSubjectBatch + inSyncData.Iteration);
            inData.AddResultsDataPDA_SaveToXML(inSyncData.OfflineOutput);
            inSyncData.OfflineOutput.endTag(kSubjectBatch + inSyncData.Iteration);
            // These counters add up across iterations on the same SyncData.
            inSyncData.SyncDetails.NumberOfSubjects += inData.GetSubjectCount();
            inSyncData.SyncDetails.NumberOfAttachmentsWithHidden += resWires.size();
            // Write the attachments data
            inSyncData.OfflineOutput.startTag(kSubjectAttachments + inSyncData.Iteration);
            // SurveyorID is written first inside the block, since import reads it with
            // ReadToFollowing before loading the wires.
            inSyncData.OfflineOutput.Add("SurveyorID", inSyncData.Surveyor.getID());
            resWires.SaveToXML(inSyncData.OfflineOutput, false);
            inSyncData.OfflineOutput.endTag(kSubjectAttachments + inSyncData.Iteration);    
            
            // Adds every item found, including those whose file was missing.
            inSyncData.TotalAttachments.addAll(multimediaItems);
			retVal = true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_OSM002E, new Object[]{Utils.GetException(ex)});
			retVal = false;
			outSyncError.argvalue = UILogic.eSyncError.ErrorOfflinePartial;
		}
		return retVal;
	}

    /**
     * Imports offline sync data from given file.
     */
	public boolean ImportSyncFile(String inFilePath, Guid inSyncKey, RefObject<SubjectSync> outSubjectSync) {
        // Runs all database work inside one transaction that is committed only if every step
        // succeeds; endTransaction in finally closes it on every path.
        outSubjectSync.argvalue = null;
        boolean retVal;
		try {
			// Same cipher stream as the writer side, decoded as UTF-8.
			XmlReader reader = new XmlReader(CipherStreams.GetInputStream(new FileInputStream(inFilePath)), "UTF-8");
			// We do all DB operations in a transaction so that on failure we restore all changes
			Database.GetInstance().beginTransaction();

			Hashtable<Guid, String> attachClientIDToFullPath = new Hashtable<Guid, String>();
			Hashtable<Guid, ResultAttachmentWires> surveyorToAttach = new Hashtable<Guid, ResultAttachmentWires>(); 
			// Surveyor IDs from the file mapped to existing local ones, filled by InsertSurveyors
			// and used to pick the surveyor for attachments.
			Hashtable<Guid, Guid> ioExistingSurveyorIDs = new Hashtable<Guid, Guid>();
			// Original subject IDs from the file mapped to the new local IDs, filled by
			// AddServerResults; attachments are remapped with it and its values are marked synced.
			Hashtable<Integer, Integer> ioOriginalIDsToSubjectIDs = new Hashtable<Integer, Integer>();
            Hashtable<Integer, Integer> ioServerIDtoSubjectID = new Hashtable<Integer, Integer>();
            // New local subject IDs mapped to display device indexes for building multimedia
            // items.
            Hashtable<Integer, String> subjectIDsToDeviceIndex = new Hashtable<Integer, String>();
			retVal = true;

			// Stops at the document end or at the first failed database step.
			while (reader.getEventType() != XmlPullParser.END_DOCUMENT && retVal) {
                
				if (reader.getEventType() == XmlPullParser.START_TAG) {
					String elemName = reader.getName();
					
					if (DotNetToJavaStringHelper.stringsEqual(elemName, kSubjectSync)) {
                        // Read the subject sync & add to db
                        XmlReader innerReader = reader.ReadSubtree();
                        innerReader.next();
                        outSubjectSync.argvalue = new SubjectSync();
                        outSubjectSync.argvalue.FromXML(innerReader);
                        // Type, time and user fields read from the file are overwritten so the
                        // stored record describes this import by the current surveyor.
                        outSubjectSync.argvalue.SyncType = eSyncType.ImportOffline;
                        outSubjectSync.argvalue.Time = new Date();
                        outSubjectSync.argvalue.UserID = UILogic.GetInstance().GetSurveyor().getUserID();
                        outSubjectSync.argvalue.UserName = UILogic.GetInstance().GetSurveyor().getName();
                        retVal = Database.GetInstance().AddSubjectSync(outSubjectSync.argvalue);
					} else if (elemName.startsWith(kSubjectBatch)) {
						// The batch content is read as a string and loaded from it
						STGObjectsHashmap batch  = new STGObjectsHashmap();
						XmlReader innerReader = reader.ReadSubtree();
						innerReader.nextTag();
						// The batch element's content is a serialized string loaded into the
						// hashmap, from which the three collections are taken by key.
						batch.LoadFromXML(innerReader.ReadElementContentAsString(), true);

						Subjects subjects = (Subjects)batch.get("Subjects");
						BucketSubjects bucketSubjects = (BucketSubjects)batch.get("BucketSubjects");
						Surveyors surveyors = (Surveyors)batch.get("Surveyors");
						if (!Database.GetInstance().InsertSurveyors(surveyors, ioExistingSurveyorIDs)
								|| !Database.GetInstance().AddServerResults(subjects,bucketSubjects,ioServerIDtoSubjectID, ioOriginalIDsToSubjectIDs, ioExistingSurveyorIDs,false)) {
							// DB is rolledback
							retVal = false;
						}
						// Map each imported subject to its display device index
                        if (retVal) {
                            for (Subject subject : subjects) {
                                subjectIDsToDeviceIndex.put(subject.getID(), subject.GetDisplayDeviceIndex());        
                            }
                        }
					} else if (elemName.startsWith(kSubjectAttachments)) {
						XmlReader innerReader = reader.ReadSubtree();
						Guid surveyor;
						innerReader.ReadToFollowing("SurveyorID");
						surveyor = new Guid(innerReader.ReadElementContentAsString());
						ResultAttachmentWires wires = new ResultAttachmentWires();
						// Read from the subjectattachments tag
						wires.LoadFromXML(innerReader);
						// Wires for the same surveyor from several iterations are merged into one
						// list.
						if (surveyorToAttach.containsKey(surveyor)) {
							surveyorToAttach.get(surveyor).addAll(wires);
						} else {
							surveyorToAttach.put(surveyor, wires);
						}
						
					} else if (elemName.startsWith(kAttachments)) {
						XmlReader innerReader = reader.ReadSubtree();
						Guid ClientUniqueID;
                        String ext;
						// For each Attachment, the ID and extension are read before the data,
						// which is streamed straight into a new file from FileManager.
						while (innerReader.ReadToFollowing(kAttachment)) {
							
			               innerReader.ReadToFollowing(kAttachmentClientAssignedID);
			               ClientUniqueID = new Guid(innerReader.ReadElementContentAsString());
			               innerReader.ReadToFollowing(kAttachmentExt);
			               ext = innerReader.ReadElementContentAsString();
			               innerReader.ReadToFollowing(kAttachmentData);
			               File file = FileManager.GetInstance().GetSbjAttachFile(ext);
			               innerReader.ReadToFile(file);
			               // At this point we have to map multimediaitem to a
			               // resultattachmentwire
			               // So we save the string source as mapping
			               attachClientIDToFullPath.put(ClientUniqueID,file.getAbsolutePath());
			           	}
					}
				}
				// Advances one event after handling an element; the loop relies on this to reach
				// the next sibling.
				reader.next();
			}
			// Attachments are added only after the whole file was read, because the subject ID
			// maps must be complete first.
			if (retVal) {
				// only now we can add to db the attachments
				for (Map.Entry<Guid, ResultAttachmentWires> entry : surveyorToAttach.entrySet()) {
					ArrayList<MultimediaItem> items = new ArrayList<MultimediaItem>(entry.getValue().size());
					for (ResultAttachmentWire wire : entry.getValue()) {
						// map old subject id to new subject id
						wire.SetSubjectID(ioOriginalIDsToSubjectIDs.get(wire.GetSubjectID()));
						items.add(MultimediaItem.FromResultAttachmentWire(wire,attachClientIDToFullPath.get(wire.GetClientAssignedID()),subjectIDsToDeviceIndex.get(wire.GetSubjectID())));
					}
					Guid surveyorID = entry.getKey();
					// Surveyors that already existed locally are replaced by their local ID;
					// others keep the ID from the file.
					if (ioExistingSurveyorIDs.containsKey(surveyorID)) {
						surveyorID = ioExistingSurveyorIDs.get(surveyorID);
					}
					retVal = Database.GetInstance().AddAttachments(items, surveyorID);
					if (!retVal) {
						// The first failed surveyor stops adding and leaves retVal false.
						break;
					}
				}
			}
			
			// mark the ids that were imported as synced!
			if (retVal) {
				// Marks the new local subject IDs as belonging to inSyncKey.
				retVal = Database.GetInstance().MarkSynced(inSyncKey, Utils.ToIntArray(ioOriginalIDsToSubjectIDs.values()));
			}
			if (retVal) {
				Database.GetInstance().setTransactionSuccessful();
			} else {
				// Without setTransactionSuccessful the database changes roll back, and the
				// attachment files saved during this import are deleted.
				for (String fullPath : attachClientIDToFullPath.values()) {
					File file = new File(fullPath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		} catch (Exception ex) {
			retVal = false;
            Logger.LogError(R.string.ERROR_OSM009E, new Object[]{Utils.GetException(ex)});
		} finally {
			Database.GetInstance().endTransaction();
		}
		return retVal;
	}

	/**
	 * The database is restored first; files are restored only if that succeeds, and the info
	 * message is logged only when both do. Exceptions are logged and give false.
	 */
	public boolean RestoreSync(Guid inSyncKey) {
		boolean retVal = false;
		try {
			if (Database.GetInstance().RestoreSync(inSyncKey) && FileManager.GetInstance().RestoreSyncAttachments(inSyncKey)) {
				retVal = true;
				Logger.LogMessage(R.string.ERROR_OSM004I, inSyncKey);
			}
		} catch (Exception ex) {
            Logger.LogError(R.string.ERROR_OSM003E, new Object[]{inSyncKey, Utils.GetException(ex)});
		}
		return retVal;
	}

	/**
	 * Same order as RestoreSync: database removal first, then attachment files, false on any
	 * failure or exception.
	 */
	public boolean RemoveSync(Guid inSyncKey) {
		boolean retVal = false;
		try {
			if (Database.GetInstance().RemoveSync(inSyncKey) && FileManager.GetInstance().RemoveSyncAttachments(inSyncKey)) {
				retVal = true;
				Logger.LogMessage(R.string.ERROR_OSM006I, inSyncKey);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_OSM005E, new Object[]{inSyncKey, Utils.GetException(ex)});
		}
		return retVal;
	}

	/**
	 * Removes old syncs
	 */
    public void RemoveOldSyncs() {
        try{
            ArrayList<Guid> syncs = Database.GetInstance().GetOldSubjectSyncs();
            if (syncs != null && syncs.size() > 0) {
                for (Guid sync : syncs) {
                    RemoveSync(sync);
                }
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_OSM007E, new Object[]{Utils.GetException(ex)});
        }
    }
    
    /**
     * Wraps the header in the SubjectSync element that GetFileSubjectSync and ImportSyncFile
     * search for.
     */
    public void WriteSubjectSync(XmlWriter inOfflineOutput, SubjectSync inSyncDetails) throws Exception{
        inOfflineOutput.startTag(kSubjectSync);
        inSyncDetails.ToXML(inOfflineOutput);
        inOfflineOutput.endTag(kSubjectSync);
    }

    /**
     * Subclasses supply OnCompletion, which runs only after the user presses OK in one of the
     * result dialogs.
     */
    public static abstract class ReadOfflineFileTask extends AsyncTask<Void, Void, Boolean> {

        private final File mFile;
        private final Activity mActivity;
        /**
         * Filled on the background thread and read in onPostExecute and the listeners.
         */
        private RefObject<SubjectSync> mResultValue;
        private RefObject<Boolean> mSyncExists;
        private CustomAlertDialog mLoadingDialog;
        
        public ReadOfflineFileTask(Activity inActivity, File inFile) {
            mFile = inFile;
            mResultValue = new RefObject<SubjectSync>(null);
            mSyncExists = new RefObject<Boolean>(false);
            mActivity = inActivity;
            mLoadingDialog = new CustomAlertDialog(inActivity).SetProgressIndeterminate(true)
                    .SetTitle(R.string.offline_sync_manager_dialog_reading_file_title)
                    .SetMessage(inActivity.getString(R.string.offline_sync_manager_dialog_reading_file_message, mFile.getName()));
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.show();
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean retVal = false;
            if (OfflineSyncManager.GetInstance().GetFileSubjectSync(mFile, mResultValue) && 
                    Database.GetInstance().GetSyncExists(mResultValue.argvalue.SyncKey, mSyncExists)) {
                retVal = true;
            }
            return retVal;
        }
        
        @Override
        protected void onPostExecute(Boolean inSuccess) {
            super.onPostExecute(inSuccess);
            // When the activity is finishing, the loading dialog is not dismissed and OnCompletion
            // is never called.
            if (mActivity.isFinishing()) {
                return;
            }
            mLoadingDialog.dismiss();
            if (inSuccess) {
                // A sync not yet on this device asks for confirmation; OK calls OnCompletion with
                // success and the file's key, Cancel calls nothing.
                if (!mSyncExists.argvalue) {
                    new CustomAlertDialog(mActivity)
                        .SetTitle(mActivity.getString(R.string.offline_sync_manager_dialog_import_offline_title))
                        .SetMessage(mActivity.getString(
                                R.string.offline_sync_manager_dialog_import_offline_message,
                                mResultValue.argvalue.UserName, 
                                mResultValue.argvalue.Time,
                                mResultValue.argvalue.NumberOfSubjects,
                                mResultValue.argvalue.NumberOfAttachmentsWithHidden,
                                mFile.getName()))
                        .SetPositiveButton(R.string.ok, mSuccessListener)
                        .SetNegativeButton(R.string.cancel, null)
                        .show();
                } else {
                    // An already imported sync and a read error both end in OnCompletion(false,
                    // file, Guid.Empty) once OK is pressed.
                    new CustomAlertDialog(mActivity)
                        .SetTitle(R.string.offline_sync_manager_dialog_import_existing_title)
                        .SetMessage(mActivity.getString(R.string.offline_sync_manager_dialog_import_existing_message, mFile.getName()))
                        .SetPositiveButton(R.string.ok, mFailureListener)
                        .show();
                }
            } else {
                new CustomAlertDialog(mActivity)
                    .SetTitle(R.string.offline_sync_manager_dialog_reading_file_error_title)
                    .SetMessage(mActivity.getString(R.string.offline_sync_manager_dialog_reading_file_error_message, mFile.getName()))
                    .SetPositiveButton(R.string.ok, mFailureListener)
                    .show();
            }
        }
        
        /**
         * Initialised with the task, so it sees mFile and the header read later.
         */
        private DialogInterface.OnClickListener mSuccessListener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                OnCompletion(true, mFile, mResultValue.argvalue.SyncKey);
            }
        };
        
        private DialogInterface.OnClickListener mFailureListener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                OnCompletion(false, mFile, Guid.Empty);
            }
        };
        
        /**
         * @param inSyncKey Empty if there was an error!
         */
        public abstract void OnCompletion(boolean inSuccess, File inFile, Guid inSyncKey);
    }

}
