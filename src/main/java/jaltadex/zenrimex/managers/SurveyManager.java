/*
 * Stores, looks up, deletes and validates survey definitions on the device, keeping each survey
 * file under the app files directory in step with its database row. It is the concrete singleton
 * of SurveyManagerBase and shares that class's static sInstance, so after CreateInstance both
 * GetInstance methods return this object. Its ValidateSurvey override checks a survey's
 * attachments against the server attachment headers, and the base GetSurveyByIDStream calls it
 * before loading a survey.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Attachment;
import jaltadex.zenrimex.logic.Attachments;
import jaltadex.zenrimex.logic.SrvAttachHeader;
import jaltadex.zenrimex.logic.SrvAttachHeaders;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.eSurveyAttachmentType;
import jaltadex.zenrimex.logic.eSurveyParts;

import java.io.File;
import java.util.ArrayList;

public class SurveyManager extends SurveyManagerBase {

    // ------------------------------------------------------------------
    public static SurveyManager CreateInstance(Context inContext) {
        // Assigning the inherited static sInstance also makes SurveyManagerBase.GetInstance return
        // this object.
        sInstance = new SurveyManager(inContext);
        return (SurveyManager)sInstance;
    }

    // ------------------------------------------------------------------
    private SurveyManager(Context inContext) {
        super(inContext);
    }

    // ------------------------------------------------------------------
    public static SurveyManager GetInstance() {
        return (SurveyManager)sInstance;
    }

    // ------------------------------------------------------------------
    /// <summary>
    /// Determines whether a given survey has a given version of the survey
    /// </summary>
    public boolean IsSameSurveyVersion(Guid inSurveyID, int inVersion) {
        boolean retVal = false;
        // With no stored header the result stays false. info.Version must hold a decimal integer,
        // or parseInt throws NumberFormatException to the caller.
        SurveyHeaderInfo info = Database.GetInstance().GetSurveyHeaderInfo(inSurveyID);
        if (info != null) {
            if (Integer.parseInt(info.Version) == inVersion) {
                retVal = true;
            } else {
                retVal = false;
            }
        }
        return retVal;
    }

    // ------------------------------------------------------------------
    public boolean HasSurvey(Guid inSurveyID, int inVersion) {
        // Checks only whether the survey ID exists in the database; inVersion is not used.
        return Database.GetInstance().HasSurvey(inSurveyID);
    }

    // ------------------------------------------------------------------
    public Guid FindSurvey(String inSurveyName) {
        return Database.GetInstance().GetSurveyByName(inSurveyName);
    }

    // ------------------------------------------------------------------
    public ArrayList<SurveyHeaderInfo> GetSurveyHeaderInfos() {
        return Database.GetInstance().GetSurveyHeaderInfos();
    }

    // ------------------------------------------------------------------
    public void AddSurvey(Guid inSurveyID, String inTempPath) throws Exception {

        // The file is moved rather than copied, to the unversioned name "<id>.survey" built from
        // version -1. GetLatestSurveyVersion finds no "_" in that name and returns -1, so later
        // lookups map back to the same file.
        File tempFile = new File(inTempPath);
        File newFile = new File(mContext.getFilesDir(), GetSurveyFileName(inSurveyID, -1));
        if (tempFile.renameTo(newFile) == false) {
            // On a failed rename nothing is written to the database and the caller gets an
            // exception.
            Logger.LogMessage(R.string.ERROR_SM004E, tempFile.getAbsolutePath(), newFile.getAbsoluteFile());
            throw new Exception("File was not moved");
        }
        RefObject<SurveyHeaderInfo> ioInfo = new RefObject<SurveyHeaderInfo>(new SurveyHeaderInfo(inSurveyID));
        // The header is parsed from the moved file, then inserted, so the database row is added
        // only after the file is in place.
        Survey.GetSurveyInfo(newFile, ioInfo);
        Database.GetInstance().InsertSurvey(ioInfo.argvalue);
    }

    // ------------------------------------------------------------------
    public void DeleteSurvey(Guid inSurveyID) {
        if (Database.GetInstance().DeleteSurveyByID(inSurveyID)) {
            // The file is removed only when the database delete reports success, and a failed file
            // delete is logged, not thrown.
            if (!FileManager.GetInstance().DeleteDataFile(GetSurveyFileName(inSurveyID, -1))) {
                Logger.LogError(R.string.ERROR_SM001E, new Object[]{inSurveyID});
            }
        }
    }

    // ------------------------------------------------------------------
    public boolean ValidateSurvey(Guid inSurveyID) {
        // Any exception, including a missing file, gives false. Passing null for outError means no
        // message text is produced.
        boolean retVal = true;
        try {
            File surveyStream = GetSurveyFileByID(inSurveyID);
            retVal = this.ValidateSurvey(inSurveyID, surveyStream, null);
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    // ------------------------------------------------------------------
    /// <summary>
    /// </summary>
    /// <param name="outError">Set to the text of the returned error (null if no error)</param>
    protected boolean ValidateSurvey(Guid inSurveyID, File inSurveyStream, RefObject<String> outError) throws Exception {
        boolean retVal = true;

        // Cleared first so that a true result always leaves the error as null.
        if (null != outError)
            outError.argvalue = null;

        jaltadex.zenrimex.logic.Survey survey = new jaltadex.zenrimex.logic.Survey();
        // May be null, in which case no LocationStoreSqlLite header can match below.
        SurveyHeaderInfo info = Database.GetInstance().GetSurveyHeaderInfo(inSurveyID);

        // Passes only the Attachments part value, since the checks below need only the survey's
        // attachment list.
        survey.LoadFromXml(inSurveyStream, false, eSurveyParts.Attachments.getValue());

        SrvAttachHeaders headers = AttachmentManager.GetInstance().getAttachmentHdrs();
        Attachments attachments = survey.getAttachments();

        // The loop stops at the first header that fails, so outError holds a single message.
        for (int i = 0; retVal && i < headers.getCount(); i++) {
            SrvAttachHeader header = headers.get(i);
            // Location store headers are tied to the survey through its LocationStoreID, not
            // through its attachment list, so they are checked only when their external reference
            // key equals that ID.
            if (header.getType() == eSurveyAttachmentType.LocationStoreSqlLite) {
                if (info != null && header.getExtRefKey() == info.LocationStoreID &&
                        !AttachmentManager.GetInstance().ValidateAttachment(header)) {
                    if (null != outError)
                        outError.argvalue = STGApp.getInstance().getString(R.string.surveylistdisplay_invalid_survey);
                    retVal = false;
                }
            } else {

                for (Attachment atc : attachments) {
                    // Subject store headers match an attachment by external reference key, and all
                    // other types match by attachment ID. Headers with no matching attachment are
                    // skipped.
                    if (header.getType() == eSurveyAttachmentType.SubjectStoreSqlLite ?
                            atc.getExtRefKey() == header.getExtRefKey() :
                            atc.getAttachID().equals(header.getAttachmentID()) ) {
                        if (!AttachmentManager.GetInstance().ValidateAttachment(header)) {
                            if (null != outError)
                                outError.argvalue = STGApp.getInstance().getString(R.string.surveylistdisplay_invalid_survey);
                            retVal = false;
                        }
                        // Only the first matching attachment is used per header.
                        break;
                    }
                }

            }
        }
        return retVal;
    }
}
