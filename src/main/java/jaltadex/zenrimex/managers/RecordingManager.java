/*
 * Coordinates which recorder and player are active, and turns a stopped MediaRecorder's output
 * into a sound attachment. Callers ask CanActivate before starting, call SetRecorder or SetPlayer
 * to claim the slot, and call ClearRecorder or ClearPlayer to free it. GetMediaRecorderNew stops
 * any previous recorder, stores the survey, subject and file context for the new one, and returns
 * a fresh MediaRecorder. StopRecorder later uses that stored context to join multi-part audio,
 * look up the subject and add the file to the database.
 */
package jaltadex.zenrimex.managers;

import android.media.MediaRecorder;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.managers.extras.eRecorders;
import jaltadex.zenrimex.managers.extras.eRecordingSource;
import jaltadex.zenrimex.multimedia.CollectionItem;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.multimedia.MultimediaItem;

import java.io.File;

public class RecordingManager {

    private static RecordingManager sInstance = new RecordingManager();
    /**
     * The active recorder kind; None means the recording slot is free. mIsRecording is set only by
     * SetRecorder and cleared only by ClearRecorder.
     */
    private eRecorders mRecorderType = eRecorders.None;
    private eRecordingSource mRecordingSource = eRecordingSource.None;
    private eRecorders mPlayerType = eRecorders.None;
    private boolean mIsRecording;

    /**
     * Context captured by GetMediaRecorderNew and consumed by StopRecorder; ClearRecorder resets
     * the device indexes, file names and survey ID.
     */
    private boolean mLastIsAMR = true;
    private int mLastDeviceIndex = -1;
    private int mLastSID = -1;
    private String mLastDisplayDeviceIndex;
    private String mLastFile;
    private String mLastMultiFileIdentifier;
    private Guid mLastSurveyID;

    public static RecordingManager GetInstance() {
        return sInstance;
    }

    /**
     * Decides from the current recorder kind whether inRequester may start. None, the players and
     * QuestionControl never block. A foreground recorder blocks only a request to record by
     * another kind while recording is active: with AddAttachmentRecorder recording,
     * MultimediaQuestionRecorder asking to record gets false, but asking to play gets true. The
     * silent question-form recordings admit only MultimediaQuestionRecorder, and only while
     * recording. mPlayerType is reported in the message but never consulted.
     */
    public boolean CanActivate(ExecuteEngine inSurvey, eRecorders inRequester, boolean inToRecord) {
        boolean retVal = false;
        switch (mRecorderType) {
            case None:
            case MultimediaQuestionPlayer:
            case AddAttachmentPlayer:
            case QuestionControl:
                retVal = true;
                break;
            case MultimediaQuestionRecorder:
            case AddAttachmentRecorder:
            case QuestionFormSoundBarAndULSilentRecording:
                retVal = mRecorderType == inRequester || !inToRecord || !mIsRecording;
                break;
            case QuestionFormSilentRecording:
                retVal = (mIsRecording && inRequester == eRecorders.MultimediaQuestionRecorder);
                break;
            case QuestionFormSilentVideoRecording:
                retVal = (mIsRecording && inRequester == eRecorders.MultimediaQuestionRecorder);
                break;
        }
        // The diagnostic message goes only through the survey, so with a null survey the decision
        // is made without any message.
        if (inSurvey != null)
            inSurvey.DoEmulatorMessage(String.format(
                    "SoundRecorder[%1$s] requested activation, Currently Active Recorder: [%2$s], Currently Active Player: [%3$s], Currently Recording[%4$s], Request to Record[%5$s], Result[%6$s]",
                    inRequester, mRecorderType, mPlayerType, mIsRecording, inToRecord, retVal));

        return retVal;
    }

    /**
     * With false, the MediaRecorder reference is dropped without stopping, releasing or saving it.
     */
    public void ClearRecorder(boolean inStopRecorder) {

        if (inStopRecorder)
            StopRecorder();
        mLastDeviceIndex = -1;
        mLastDisplayDeviceIndex = null;
        mLastFile = null;
        mLastMultiFileIdentifier = null;
        mLastSurveyID = Guid.Empty;
        mRecorder = null;
        mRecorderType = eRecorders.None;
        mRecordingSource = eRecordingSource.None;
        mIsRecording = false;

    }

    public void ClearPlayer() {
        mPlayerType = eRecorders.None;
    }


    /**
     * Claims the recording slot and marks recording active; the MediaRecorder itself comes from
     * GetMediaRecorderNew.
     */
    public void SetRecorder(eRecorders inRecorderType, eRecordingSource inSource) {
        mRecorderType = inRecorderType;
        mRecordingSource = inSource;
        mIsRecording = true;
    }

    public void SetPlayer(eRecorders inRecorderType) {
        mPlayerType = inRecorderType;
    }

    private MediaRecorder mRecorder;

    /**
     * Does nothing without a recorder. After stop, a non-empty file becomes an attachment only if
     * the stored device index and SID map to a subject. Any failure in that chain is swallowed,
     * and release still runs, so the reference is dropped in every case.
     */
    private void StopRecorder() throws RuntimeException {
        if (mRecorder != null) {
            try {

                mRecorder.stop();

                int flags = eResultAttachmentFlags.None.getValue();
                // The UserLogic and QualityControl sources mark the attachment as a silent
                // recording; other sources add no flags.
                if (mRecordingSource == eRecordingSource.UserLogic
                        || mRecordingSource == eRecordingSource.QualityControl)
                    flags = eResultAttachmentFlags.IsSilentRecording.getValue();

                RefObject<Boolean> hadBadFile = new RefObject<Boolean>(false);
                RefObject<Boolean> errorGettingBeep = new RefObject<Boolean>(false);
                // Multi-part capture stitches the parts into mLastFile, fills the two RefObject
                // outputs, and deletes the parts. This runs before the length check, so the joined
                // file is what gets measured.
                if (GenInfo.GetAudioCaptureMultiEnabled() && !DotNetToJavaStringHelper.isNullOrEmpty(mLastMultiFileIdentifier)) {
                    FileManager.GetInstance().JoinAudioMultiFiles(mLastFile, mLastMultiFileIdentifier, mLastIsAMR, null, hadBadFile, errorGettingBeep);
                    FileManager.GetInstance().DeleteAudioCaptureMultiFiles(mLastMultiFileIdentifier);
                }

                if (this.mLastFile != null) {
                    File file = new File(this.mLastFile);

                    if (file.length() > 0) {
                        int subjectID = Database.GetInstance().GetSubjectIDByDeviceIndexAndSID(mLastDeviceIndex, mLastSID);
                        if (subjectID != -1) {

                            if (GenInfo.GetAudioCaptureMultiEnabled()) {
                                // With multi-capture enabled, a stitched flag is OR-ed in even
                                // when there was no multi-file identifier. A bad part gives
                                // StitchedRecordingWithCorruptFile, a bad part plus a missing beep
                                // gives the WithoutBeep variant, and otherwise the flag is plain
                                // StitchedRecording.
                                flags |= hadBadFile.argvalue ? (errorGettingBeep.argvalue ? eResultAttachmentFlags.StitchedRecordingWithCorruptFileWithoutBeep
                                        .getValue() : eResultAttachmentFlags.StitchedRecordingWithCorruptFile.getValue())
                                        : eResultAttachmentFlags.StitchedRecording.getValue();
                            }

                            CollectionItem item = new CollectionItem(this.mLastFile,
                                    -1, // FileSize
                                    file.getName(), // File Name
                                    "", eAttachmentType.Sound, // File Type
                                    flags, // Flags
                                    -1, "", false);

                            MultimediaItem multimediaItem = MuMeHolder.VerifyItem(item, subjectID, mLastSurveyID,
                                    mLastDisplayDeviceIndex, "", -1, true, "StopRecorder");
                            // VerifyItem can return null, in which case nothing is saved.
                            if (multimediaItem != null) {
                                Database.GetInstance().AddSingleAttachment(multimediaItem);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            }
            // release after stop
            try {
                mRecorder.release();
            } catch (Exception e) {
                // ignore
            }
            mRecorder = null;
        }
    }

    public MediaRecorder GetMediaRecorder() {
        return this.mRecorder;
    }

    /**
     * Stops and saves the previous recorder first. With a null survey the stored context is not
     * replaced, so the next StopRecorder works with whatever context remains from before.
     */
    public MediaRecorder GetMediaRecorderNew(ExecuteEngine inSurvey, String inDisplayDeviceIndex, String inFile,
                                             String inMultiFile, boolean inIsAMR) {
        StopRecorder();
        if (inSurvey != null) {
            // persist location
            this.mLastDisplayDeviceIndex = inDisplayDeviceIndex;
            this.mLastFile = inFile;
            // persist current context
            this.mLastSurveyID = inSurvey.getSurvey().getID();
            // getCurrentSubject is dereferenced twice here, so a survey passed in must have a
            // current subject.
            this.mLastDeviceIndex = inSurvey.getCurrentSubject().getDeviceIndex();
            this.mLastSID = inSurvey.getCurrentSubject().getSID();
            this.mLastMultiFileIdentifier = inMultiFile;
            this.mLastIsAMR = inIsAMR;
        }
        this.mRecorder = new MediaRecorder();
        return this.mRecorder;
    }
}
