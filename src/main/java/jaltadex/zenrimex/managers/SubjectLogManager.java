/*
 * Writes survey and subject action events to the SubjectActionLog table through the Database
 * singleton, and reads them back for syncing and history. CreateInstance must run before
 * GetInstance returns anything other than null, and the static GetHasSubjectLogLinesToSent also
 * goes through GetInstance. The AddLog overloads turn a survey engine or subject into a survey ID
 * and device index, then all meet in AddLogInner. AddLogInner builds one SubjectActionLogLine and
 * tries the insert at most twice. The enum's ordinal is the number stored for each action.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectActionLogLine;
import jaltadex.zenrimex.logic.eDeviceSetting;
import jaltadex.zenrimex.services.WebService;

import java.util.ArrayList;
import java.util.Date;

public class SubjectLogManager {

    private Context mContext;
    /**
     * Replaced on each CreateInstance call, so the most recent context wins.
     */
    private static SubjectLogManager sInstance;

    // ------------------------------------------------------------------
    /// <summary>
    /// private constructor - for signleton pattern
    /// </summary>
    private SubjectLogManager(Context inContext) {
        mContext = inContext;
    }

    // ------------------------------------------------------------------
    public static SubjectLogManager CreateInstance(Context inContext) {
        sInstance = new SubjectLogManager(inContext);
        return sInstance;
    }

    // ------------------------------------------------------------------
    public static SubjectLogManager GetInstance() {
        return sInstance;
    }

    // ------------------------------------------------------------------
    public void AddLogGeneral(eSubjectLogAction inAction, String inComment) {

        try {
            // Guid.Empty and an empty device index mark a line tied to no survey or subject.
            AddLog(inAction, Guid.Empty, "", inComment);
        } catch (Exception ec) {
            Logger.LogException("SubjectLogMgr::AddLogGeneral", ec); //$NON-NLS-1$
        }
    }

    // ------------------------------------------------------------------
    public void AddLog(eSubjectLogAction inAction, ExecuteEngine inSurvey, String inComment) {
        // A null engine gives a null subject, which the Subject overload stores as an empty device
        // index.
        AddLog(inAction, inSurvey, inSurvey != null ? inSurvey.getCurrentSubject() : null, inComment);
    }

    public void AddLog(eSubjectLogAction inAction, ExecuteEngine inSurvey, String inSubjectIndex, String inComment) {

        try {
            AddLog(inAction, inSurvey != null ? inSurvey.getUsableSurveyID() : Guid.Empty, inSubjectIndex, inComment);
        } catch (Exception ec) {
            Logger.LogException("SubjectLogMgr::AddLog", ec); //$NON-NLS-1$
        }
    }

    // ------------------------------------------------------------------
    public void AddLog(eSubjectLogAction inAction, ExecuteEngine inSurvey, Subject inSubject, String inComment) {

        try {
            Guid surveyID;
            if (inSurvey != null) {
                surveyID = inSurvey.getUsableSurveyID();
            } else {
                surveyID = Guid.Empty;
            }

            // The device index comes from the subject's display index, or "" when there is no
            // subject, so it is never null here.
            AddLog(inAction, surveyID, inSubject != null ? inSubject.GetDisplayDeviceIndex() : "", inComment); //$NON-NLS-1$

		} catch (Exception ec) {
            Logger.LogException("SubjectLogMgr::AddLog", ec); //$NON-NLS-1$
        }
    }

    // ------------------------------------------------------------------
    public void AddLog(eSubjectLogAction inAction, Guid inSurveyID, String inDeviceIndex, String inComment) {
        AddLogInner(inAction, inSurveyID, inDeviceIndex, inComment, true);
    }
    
    /**
     * inRetry lets a failed insert be retried exactly once: the recursive call passes false, so a
     * second failure is only logged.
     */
    private void AddLogInner(eSubjectLogAction inAction, Guid inSurveyID, String inDeviceIndex, String inComment, boolean inRetry) {

        try {
            // Debug builds trace every line. Release builds trace only exceptions and comments
            // over 255 characters, so the full text of a long comment survives in the trace before
            // it is cut below.
            if (GenInfo.IsDebug()) {
                Logger.AddDebugTrace(String.format("*******SubjectLogMgr Action:[%s] SurveyID:[%s] DeviceIndex:[%s] Comment:[%s]",
                        inAction.toString(), inSurveyID.toString(), inDeviceIndex, inComment));
            } else if ((inAction == eSubjectLogAction.Exception) || ((inComment != null) && (inComment.length() > 255))) {
                Logger.AddTrace(String.format("*******SubjectLogMgr Action:[%s] SurveyID:[%s] DeviceIndex:[%s] Comment:[%s]",
                        inAction.toString(), inSurveyID.toString(), inDeviceIndex, inComment));
            }

            SubjectActionLogLine l = new SubjectActionLogLine();
            l.Date = new Date();
            // Stores the ordinal, so reordering or inserting enum constants changes the meaning of
            // rows already saved.
            l.Action = inAction.getValue();
            l.SurveyID = inSurveyID;
            l.UserID = WebService.GetUserID();
            // Null becomes "" and longer text is cut to its first 255 characters. For example, a
            // 300-character comment is stored as characters 0 to 254.
            l.Comment = (inComment == null ? "" :
                    (inComment.length() > 255 ? inComment.substring(0, 255) : inComment));
            l.DeviceIndex = inDeviceIndex;

            Database.GetInstance().AddSubjectActionLog(l);
		} catch (Exception ex) {
			Logger.LogException("SubjectLogMgr::AddLog", ex); //$NON-NLS-1$
			// The retry rebuilds the whole line, so it gets a new Date and reads the user ID
			// again.
			if (inRetry)
				AddLogInner(inAction, inSurveyID, inDeviceIndex, inComment, false);
        }
    }

    // ------------------------------------------------------------------
    public static boolean GetHasSubjectLogLinesToSent() {

        // -1 is the default for a device that has never synced, so any stored line ID of 0 or more
        // counts as unsent.
        RefObject<Integer> lastLogLine = new RefObject<Integer>(-1);
        return GetHasSubjectLogLinesToSent(lastLogLine);
    }

    // ------------------------------------------------------------------
    /// <summary>
    /// Returns true if there are any log lines to send in the SubjectActionLog table
    /// </summary>
    public static boolean GetHasSubjectLogLinesToSent(RefObject<Integer> outLastLogLineID) {
        RefObject<String> lastSyncedLogLine = new RefObject<String>("");
        Database.GetInstance().GetDeviceSetting(eDeviceSetting.LastSyncedSubjectActionLogLineID, "", lastSyncedLogLine); //$NON-NLS-1$
        if (!jaltadex.zenrimex.compatability.DotNetToJavaStringHelper.isNullOrEmpty(lastSyncedLogLine.argvalue)) {
            outLastLogLineID.argvalue = XMLConvert.ToInt(lastSyncedLogLine.argvalue);
        }
        return (GetInstance().GetLastLogLineID() > outLastLogLineID.argvalue) ? true : false;
    }

    // ------------------------------------------------------------------
    public int GetLastLogLineID() {
        return Database.GetInstance().GetLastSubjectLogLineID();
    }

    // ------------------------------------------------------------------
    public String GetLogLines(RefObject<Integer> ioFromLine, int inChunkSize) {
        // ioFromLine is passed by reference, so the database read can move it forward for the next
        // chunk.
        return Database.GetInstance().ReadSubjectActionLogLines(ioFromLine, inChunkSize);
    }

        // ------------------------------------------------------------------
        public ArrayList<String> GetAllData()
        {
		return Database.GetInstance().ReadTopSubjectActionLog();
	}

	// ------------------------------------------------------------------
	public ArrayList<ActionLogHistory> GetHistoryForSurvey(Guid inSurveyID, String inUserID) {
		return Database.GetInstance().GetSubjectLogHistory(inSurveyID, inUserID);
	}


	/**
	 * The trailing numbers match the ordinals that getValue returns. Unnumbered constants still
	 * take the next ordinal, so TaskIDCleared is 54.
	 */
	public static enum eSubjectLogAction {
		Started, // 0
		Saved, // 1
		Stoped, // 2
		Submitted, // 3
		Filtered, // 4
		Cancled, // 5
		Continued, // 6
		Editing, // 7
		Exception, // 8
		Deleted, // 9
		Uploaded, // 10
		MarkedAsComplete, // 11
		AttachmentAdded, // 12
		AttachmentRemoved, // 13
		AttachmentHeaderUploaded, // 14
		AttachmentDeleted, // 15
		AttachmentDataPartSent, // 16
		AttachmentDataComplete, // 17
		AttachmentSaved, // 18
		AttachmentNotSavedNotFound, // 19
		AttachmentNotSavedTooBig, // 20
		AttachmentDeletedByServer, // 21
		SavedOnException, // 22
		QuotaLimitReached, // 23
		AttachmentSavedFailedFULL, // 24
		TimeChanged, // 25
		AppStarted, // 26
		AppClosing, // 27
		FailedSubject, // 28
		CustomActionCalled, // 29
		UploadFailed, // 30
		AttachmentFileDeleted, // 31
		IncorrectSubjectAnswerType, // 32
		ReturnedToSurveyor, // 33
		AttachmentCollectionSaving, // 34
		QuotaActionChanged, // 35
		BatteryLow, // 36
		AttachmentSavedBackup, // 37
		LocaleChanged, // 38
		UploadedOffline, // 39
		UploadOfflineFailed, // 40
		OfflineSyncRestored, // 41
		OfflineSyncRemoved, // 42
		SupervisorImport, // 43
		SyncedBySupervisor, // 44
		UploadedBySupervisor, // 45
		OfflineSyncAttachment, // 46
		OfflineSyncAttachmentRestore, // 47
		OfflineSyncAttachmentRemove, // 48
		LoggedIn, // 49
		SyncModeChanged, // 50
		InProgressFixed, // 51
		MarkedAsIncomplete, // 52
		AttachmentRevertedToLocal,
		TaskIDCleared,
		QuotaCapture,
		QuotaCaptureFailed,
		DeleteSubjectLogicCancel,
		DeletedBecauseOfParent,
		RemovedEELogFromSerBags,
		ReturnedToSurveyorSubjectAnswers,
		DBRestored,
		DBSaved,
		ErrorUploadWithEmptySurveyor,
		SurveyorIDChanged,
		SilentRecordingStart, // 65
		SilentRecordingStop, // 66
		DeleteSubjectFailed, // 67
		AdminActionPerformed, // 68
		DeviceSleep, // 69
		DeviceWakeUp, // 70
		DeviceShutDown, // 71
		AutoStart, // 72
		ConnectivityChanged, //73
		ConnectivityTest, //74
		PerformingSave, // 75
		FreeSpaceLow, // 76
		InitiatingSaveTask, //77
		InitiatingSaveTaskFail, //78
		CmdLineCall,
		AttachmentCollectionSaved, //80
		AttachmentCollectionDeleteIgnored,
		ClearingSubjectActionLog,
		QuotasFetched,
		QuotasInserted,
		QuotasReloaded, // 85
		SyncSurveysStart,
		SyncSurveysEnd,
		SyncResultsStart,
        SyncResultsEnd,
		ServerLog,
		SoundRecorderError;

		public int getValue() {
			return this.ordinal();
		}

		public static eSubjectLogAction forValue(int value) {
			// An index outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
			return values()[value];
		}
	}

	/**
	 * Plain holder for one row of per-survey history counts, filled by
	 * Database.GetSubjectLogHistory.
	 */
	public static class ActionLogHistory {

		public int Conducted;
		public int Canceled;
		public int Synced;
		public long Date;

		public ActionLogHistory(int inConducted, int inCanceled, int inSynced, long inDate) {
			this.Conducted = inConducted;
			this.Canceled = inCanceled;
			this.Synced = inSynced;
			this.Date = inDate;
		}

	}

}
