/*
 * Renders a multimedia question as a gallery of the attachments stored for the current subject
 * iteration, with back and next buttons, a capture button, an optional add-from-gallery button and
 * a clear button. Capture starts in DoCapture, which checks the attachment limit and any active
 * recorder, creates a temp file in mTempPicFile and dispatches by collect type to sound, video,
 * picture or file capture. Each result handler turns the captured or picked file into a subject
 * attachment, then calls BuildQuestAttach, ShowMultimediaItemFromList and RefreshNavButtons in
 * that order. The first refills mAttachQuestions and sets mCurrIdx, the second pushes the list
 * into the gallery adapter, and the third updates the buttons and the position label. Video
 * capture stops any silent sound or video recording first and restarts it from the saved sources
 * when the camera returns.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import jaltadex.zenrimex.AddAttachment;
import jaltadex.zenrimex.FileBrowser;
import jaltadex.zenrimex.ImageViewer;
import jaltadex.zenrimex.LegacyCamera.ImageCaptureLegacy;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.VideoCapture;
import jaltadex.zenrimex.VideoViewer;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.controls.SoundRecModal;
import jaltadex.zenrimex.android.controls.SoundRecorder;
import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.forms.adapters.ImageAdapterBmp;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eCollectType;
import jaltadex.zenrimex.logic.eUIPartsSubType;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.managers.BitmapItem;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.managers.RecordingManager;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.extras.eRecorders;
import jaltadex.zenrimex.managers.extras.eRecordingSource;
import jaltadex.zenrimex.multimedia.CollectionItem;
import jaltadex.zenrimex.multimedia.MuMeHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements SoundRecorder.OnSoundRecAction because DoCaptureSound passes this object to its
 * SoundRecModal, which reports a finished recording back through RecordingFinished; the limit
 * callbacks and DeleteTempFile are left empty.
 */
public class MultimediaQuestion extends AndroidQuestion implements
        SoundRecorder.OnSoundRecAction {

    /*
     * All the attachments of this question
     */
    ArrayList<BitmapItem> mAttachQuestions = null;

    Gallery             mGallery;
    /**
     * Index into mAttachQuestions of the selected item. BuildQuestAttach resets it to 0, or to the
     * last item after an add. The back and next buttons step it by one, and ClearCurrAttach moves
     * it back by one after a removal, clamped at 0.
     */
    int                 mCurrIdx;
    Button              mBtnBack, mBtnNext;
    TextView            mLabel;
    /*
     * Temp file for the item being captured
     */
    File                mTempPicFile;
    /**
     * Set in DoCaptureVideo only when a silent sound recording was running and is no longer
     * recording after the stop call. The video result handler reads it to decide whether to call
     * StartRecordingEx again; the next flag does the same for silent video capture.
     */
    private boolean     mResumeSilentRecording;
    private boolean     mResumeSilentVideoRecording;
    /**
     * One-shot flag set just before BuildQuestAttach after an item is added, so that this call
     * selects the last item. BuildQuestAttach clears it on the same call.
     */
    boolean mJustAdded = false;
    /**
     * Recorder dialog of the sound capture in progress. Its after-action reads the dialog's flags
     * for the attachment and then sets this field back to null.
     */
    SoundRecModal mSoundRec = null;
   /**
    * Source kind of the silent sound recording, read before DoCaptureVideo stops it and handed
    * back to StartRecordingEx on resume. It stays None when no recording was stopped.
    */
   eRecordingSource                mSource;
    /**
     * Holders filled by the silent recorders' source queries in DoCaptureVideo and read again by
     * the video result handler to restart the same recording. Each is created only when its
     * recorder is running, and all are set to null once that handler finishes.
     */
    RefObject<Integer>  mSilentRecordingQuesIdxSource, mSilentRecordingQuesSource, mSilentVideoRecordingQuesIdxSource, mSilentVideoRecordingQuesSource;
    RefObject<String>  mSilentRecordingIterValueSource, mSilentVideoRecordingIterValueSource;
	RefObject<Boolean>  mSilentRecordingIsPII, mSilentVideoRecordingIsPII;
	RefObject<Boolean> mSilentVideoRecordingUseFrontCamera;

    public MultimediaQuestion(Question inQuestion) {
        super(inQuestion);
        Logger.AddDebugTrace("0 mTempPicFile = null");
    }

    /**
     * Drops the view references, kills every BitmapItem and discards the list, so the next Render
     * or validation builds a new one. An exception from Kill is swallowed, so one failing item
     * does not stop the rest from being released.
     */
    @Override
    protected void DetachSpecific(boolean inIsResume) {
        super.DetachSpecific(inIsResume);
        mGallery = null;
        if (!inIsResume) {
            mTempPicFile = null; // keep the temp file name for the sake of
                                // onActivityResult
        }
        Logger.AddDebugTrace("2 mTempPicFile = null");
        mBtnBack = null;
        mBtnNext = null;
        mLabel = null;
        if (mAttachQuestions != null) {
            for (BitmapItem item : mAttachQuestions) {
                try {
                    item.Kill();
                } catch (Exception e) {
                }
            }
            mAttachQuestions.clear();
            mAttachQuestions = null;
        }
    }

    @Override
    protected void UpdateErrorMsgNew() {
        // Only a limited-attachment question that failed validation gets a message. The survey
        // text is used as a format string with the minimum and maximum cast to int, so a range of
        // 1.5 to 3.9 is shown as 1 and 3. A format that throws is ignored, and the previous
        // message stays in place.
        if (!getWasAnsweredCorrectly()
                && mLogicQuestion.getMultimediaQuestionLimitAttachments()) {
            String errorFormat = UILogic.GetInstance().GetSurveyText(
                    getAndroidSurvey(),
                    eUIPartsSubType.QuestionMultimediaAttachmentsBetween);
            try {
                setErrorMsg(String.format(errorFormat, (int) getRangeMin(),
                        (int) getRangeMax()));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Always reports answered, even with no attachments, so the attachment count is judged by
     * getSpecificWasAnsweredCorrectly instead.
     */
    @Override
    public boolean getWasAnswered() {
        return true;
    }

    @Override
    protected boolean getSpecificWasAnsweredCorrectly() {
        // If the list has not been built yet, for example before Render or after DetachSpecific,
        // it is built here from the current iteration. A question that allows null always passes.
        // A limited question otherwise needs a count within the inclusive range: with a range of 1
        // to 3, two attachments pass while zero or four fail. An unlimited question needs at least
        // one attachment.
        boolean retVal = true;
        if (mAttachQuestions == null) {
            mAttachQuestions = new ArrayList<BitmapItem>();
            BuildQuestAttach();
        }
        if (!getAllowNull()) {
            if (mLogicQuestion.getMultimediaQuestionLimitAttachments()) {
                if (mAttachQuestions.size() <= getRangeMax()
                        && mAttachQuestions.size() >= getRangeMin()) {
                    retVal = true;
                } else {
                    retVal = false;
                }
            } else if (mAttachQuestions.size() > 0) {
                retVal = true;
            } else {
                retVal = false;
            }
        }
        return retVal;
    }

    private void DoShowFile(Context inContext, String inFileName) {
    	// Opens a viewer that matches the collect type; Document and Custom items get no viewer
    	// here, so a long press on them shows only the emulator message.
    	if(getAndroidSurvey() != null)
    	{
    		getAndroidSurvey().DoEmulatorMessage("Multimedia question showing Item: " + mLogicQuestion.getCollectType());
    	}
        if (mLogicQuestion.getCollectType() == eCollectType.Sound) {
            DoShowSound(inContext, inFileName);
        } else if (mLogicQuestion.getCollectType() == eCollectType.Picture) {
            DoShowImage(inContext, inFileName);
        } else if (mLogicQuestion.getCollectType() == eCollectType.Video) {
            DoShowVideo(inContext, inFileName);
        }
    }

    private void DoShowSound(Context inContext, String inFileName) {
        // Opens the sound modal in player mode on the given file. Any failure is logged and not
        // shown to the user.
        try {
            new SoundRecModal(eRecorders.MultimediaQuestionPlayer,
                    inFileName, inContext,
                    false, true, false
            		,getAndroidSurvey()
            		,eRecordingSource.MultimediaQuestion
                    ,null)
                    .SetButtons(R.string.sound_rec_modal_close)
                    .SetTitle(
                            UILogic.GetInstance()
                                    .GetSurveyText(
                                            getAndroidSurvey(),
                                            eUIPartsSubType.QuestionMultimediaRecSound))
                    .SetMessage(R.layout.soundrec_modal, true)
                    .SetIcon(R.drawable.ic_dialog_information).Show(mAnswerPanel.getContext());
        } catch (Exception e) {
            Logger.LogException("MultiMediaQuestion::DoShowSound", e);
        }
    }

    private void DoShowImage(Context inContext, String inFileName) {
        // Sends the file name and the control's CSP ticket to the image viewer and registers no
        // result handler, so nothing changes when the viewer closes.
        Intent intent = new Intent(inContext, ImageViewer.class);
        intent.putExtra("file", inFileName);
        intent.putExtra("CSPTicket", mQControl.getCSPTicket());
        DoStartActivity(intent, null, null);
    }

    private void DoShowVideo(Context inContext, String inFileName) {
        // Sends only the file name to the video viewer, with no ticket and no result handler.
        Intent intent = new Intent(inContext, VideoViewer.class);
        intent.putExtra("file", inFileName);
        DoStartActivity(intent, null, null);
    }

    private void DoCapture() {
        // Requires mAttachQuestions to be built. The limit test is a strict less-than, so with a
        // maximum of 3 and three attachments already taken, capture is refused. Sound and video
        // also ask the recording manager whether the multimedia recorder can be activated; when it
        // cannot, that error is shown instead of the limit message.
        boolean canCapture;
        if (mLogicQuestion.getMultimediaQuestionLimitAttachments()) {
            if (mAttachQuestions.size() < mLogicQuestion.getRangeMax()) {
                canCapture = true;
            } else {
                canCapture = false;
            }
        } else {
            canCapture = true;
        }
        boolean alreadyRecording = false;
        // Pictures, documents and custom files skip the recorder check, so only the limit can
        // block them.
        switch (mLogicQuestion.getCollectType()) {
        case Video:
        case Sound:
            alreadyRecording = !RecordingManager.GetInstance().CanActivate(getAndroidSurvey(), eRecorders.MultimediaQuestionRecorder, true);
            canCapture = (canCapture && !alreadyRecording);
            break;
        }

        if (!canCapture) {
            // either the attachment limit was reached or a recorder is already active
            if (alreadyRecording) {
                ShowError(mAnswerPanel.getContext().getString(R.string.recording_already_active));
            } else {
                ShowError(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
                        eUIPartsSubType.QuestionMultimediaReachedMaxAttachments));
            }
        } else {
            try {
                // Pictures take their target file from the legacy camera helper. Every other type
                // gets a temp attach file named from the subject's display device index plus
                // _SBJA, with an empty second argument. A creation failure is only logged here,
                // and the null check below decides whether to go on.
                if (mLogicQuestion.getCollectType() == eCollectType.Picture) {
                    mTempPicFile = ImageCaptureLegacy.GetFile(getAndroidSurvey()
                            .getCurrentSubject().GetDisplayDeviceIndex());
                } else {
                    mTempPicFile = FileManager.GetInstance().GetAttachTempFile(
                            getAndroidSurvey().getCurrentSubject().GetDisplayDeviceIndex()
                                    + "_SBJA", "");
                }
            } catch (Exception ex) {
                Logger.LogException("MultiMediaQuestion::DoCapture, Could not create file",
                        ex);
            }
            // Document and Custom both go to the file browser. Sound, Video and Picture each have
            // their own capture path.
            if (mTempPicFile != null) {
                if (mLogicQuestion.getCollectType() == eCollectType.Sound) {
                    DoCaptureSound();
                } else if (mLogicQuestion.getCollectType() == eCollectType.Video) {
                    DoCaptureVideo();
                } else if (mLogicQuestion.getCollectType() == eCollectType.Picture) {
                    DoCaptureImage();
                } else if (mLogicQuestion.getCollectType() == eCollectType.Document) {
                    DoCaptureFile();
                } else if (mLogicQuestion.getCollectType() == eCollectType.Custom) {
                    DoCaptureFile();
                }
            } else {
                // No file could be prepared, so the failure is written to the server log and the
                // user sees the toast.
                ServerLogManager.GetInstance().AddServerLog(
                        "MultiMediaQuestion::DoCapture, GetPublicFile returned null file");
                showMultimediaError();
            }
        }
    }
    
    private void DoCaptureFile(){
        // Documents are filtered by a fixed list of office, text and web extensions, while custom
        // questions use their configured extensions. The browser allows multiple selection.
        String[] filter = null;
        if (mLogicQuestion.getCollectType() == eCollectType.Document) {
              filter = new String[] {"doc", "docx", "pdf", "txt", "csv", "html", "xls", "xlsx"};
        } else if (mLogicQuestion.getCollectType() == eCollectType.Custom) {
              filter = getMultimediaCustomExtensions();
        }
        DoStartActivity(FileBrowser.GetFileBrowserIntent(getParentActivity(), FileBrowser.eType.FileSelectionMultiple,filter), 
              new IntentResultRunnable() {
                     @Override
                     public void OnResult(int requestCode, int resultCode,
                            Intent intent, boolean inOK, Object inParam) {
                          // AddFromFileResult reports whether anything was attached. Only on
                          // success is the list rebuilt with the last item selected.
                          if(AddAttachment.AddFromFileResult(getParentActivity(), resultCode, intent, getAndroidSurvey(), MultimediaQuestion.this, "Multimedia Question")){
                    
                    mJustAdded = true;
                    BuildQuestAttach();
                    ShowMultimediaItemFromList();
                    RefreshNavButtons();
                    }
                     }}, null);
    }

    private void DoCaptureSound() {
        try {
            // The modal records straight into mTempPicFile and reports back to this object. The
            // dialog's after-action, not this method, turns the recording into an attachment and
            // refreshes the gallery. Any exception while building or showing the dialog is logged
            // and shown as the capture error toast.
            mSoundRec = new SoundRecModal(eRecorders.MultimediaQuestionRecorder,
                    mTempPicFile.getAbsolutePath(), mAnswerPanel.getContext(),
                    true, false, false,
                    getAndroidSurvey()
            		,eRecordingSource.MultimediaQuestion
                    ,this);
            
            mSoundRec.SetButtons(R.string.sound_rec_modal_close)
                    .SetTitle(
                            UILogic.GetInstance()
                                    .GetSurveyText(
                                            getAndroidSurvey(),
                                            eUIPartsSubType.QuestionMultimediaRecSound))
                    .SetAfterAction(new Runnable() {

                        @Override
                        public void run() {
                            // move the recording into a subject attachment file
                            if (mTempPicFile != null
                                    && mTempPicFile.length() > 0) {
                                // A non-empty recording is moved into a subject attachment, using
                                // the dialog's flags, no prefix, and the duration read from the
                                // file's metadata. An empty recording is deleted instead. The list
                                // is rebuilt in both cases.
                                AddRecordingToSubject(
                                        mTempPicFile.getAbsolutePath(), 
                                        mSoundRec.getFlags(),
                                        "",
                                        SoundRecorder.GetMetadataLength(mTempPicFile.getAbsolutePath(), true));
                            } else {
                                mTempPicFile.delete();
                            }
                            
                            mJustAdded = true;
                            BuildQuestAttach();
                            ShowMultimediaItemFromList();
                            RefreshNavButtons();
                            mSoundRec = null;
                        }
                    }).SetMessage(R.layout.soundrec_modal, true)
                    .SetIcon(R.drawable.ic_dialog_information).Show(mAnswerPanel.getContext());
        } catch (Exception e) {
            Logger.LogException("MultiMediaQuestion::DoCaptureSound, could not capture sound", e);
            showMultimediaError();
        }
    }
    
    @Override
    public String GetNewSoundRecorderFile() {
        return "";
    }
    
    @Override
    public void OnRecordingLimitReachedStart(String inReason, eRecorders inType) {
        
    }
    
    @Override
    public void OnRecordingLimitReachedFinish(boolean inSuccess, eRecorders inType) {
    }

    @Override
    public String RecordingFinished(String inFileName, boolean inUser, int inExtraFlags, String inExtraInfo,
            eRecorders inType, String inPrefix, String inLength) {
        return AddRecordingToSubject(inFileName, inExtraFlags, inPrefix, inLength);
    }
    
    @Override
    public void DeleteTempFile(String inFile){
        
    }

    private String AddRecordingToSubject(String inFilePath, int inFlags, String inPrefix, String inLength) {
        // move the recording into a subject attachment file
    	MuMeHolder.MultiMedia().PauseCollecting();
        File file = null;
        try {
            file = FileManager.GetInstance().GetSbjAttachFile(".3gp");
		} catch (IOException e) {
			Logger.LogException("MultimediaQuestion::AddRecordingToSubject, could not create file", e);
			MuMeHolder.MultiMedia().ResumeCollecting();
			showMultimediaError();
			// No target file could be made, so the recording stays where it was and that original
			// path is returned.
			return inFilePath;
		}
        
        String retVal = file.getAbsolutePath();
        FileManager.MoveFile(inFilePath, file.getAbsolutePath());
        MuMeHolder.MultiMedia().ResumeCollecting();
        RefObject<String> outError = new RefObject<String>(null);
        String extraInfo = "Multimedia Question Sound Capture";
        // Any attachment already registered at the new path is removed before the file is
        // attached. If attaching fails, the error text from outError is logged and shown, but the
        // new path is still returned.
        getAndroidSurvey().RemoveAttachment(file.getAbsolutePath(), extraInfo);
        if (!getAndroidSurvey().AttachFileToSubject(file.getAbsolutePath(), false, inLength,  
                file.getName(), true, mLogicQuestion.getID(),
                            getPreSetIterationValue(), 
                eAttachmentType.Sound, extraInfo, 
                inFlags, false, inPrefix,
                                    outError)) {
            Logger.LogMessage(R.string.ERROR_AA003E,
                    "MultimediaQuestion::DoCaptureSound",
                    outError.argvalue);
            ShowError(outError.argvalue);
        }
        return retVal;
    }

    private void DoCaptureImage() {
        try {
            // When GenInfo asks for it, the temp file is removed before the camera starts, so the
            // length test in the result handler sees only what the camera wrote. The camera is
            // launched with the question's camera index.
            if (GenInfo.getCameraDeleteFile()) {
                mTempPicFile.delete();
            }

            Intent intent = ImageCaptureLegacy.GetIntent(
                    mTempPicFile, mLogicQuestion.getMultimediaCameraIndex());
            DoStartActivity(intent, new IntentResultRunnable() {
                @Override
                public void OnResult(int requestCode, int resultCode, Intent intent,
                        boolean inOK, Object inParam) {
                    try {
                        // On OK with a non-empty temp file, HandleCapturedImage produces the final
                        // file and may extend the extraInfo text, and the last gallery image is
                        // deleted. Collecting is resumed in the finally block, even if that
                        // processing throws. A cancel deletes the temp file and clears
                        // mTempPicFile. Any exception in the handler is logged and swallowed.
                        if (inOK) {
                            if (mTempPicFile != null
                                    && mTempPicFile.length() > 0) {

                                StringBuilder extraInfo = new StringBuilder(
                                        "Multimedia Question Image Capture");
                                MuMeHolder.MultiMedia().PauseCollecting();
                                File file;
                                try {
                                    file = STGUtils.HandleCapturedImage(
                                            getAndroidSurvey(), mTempPicFile, -1,
                                            MultimediaQuestion.this,
                                            extraInfo);
                                    STGUtils.DeleteLastImage(
                                    		getParentActivity());
                                } finally {
                                    MuMeHolder.MultiMedia().ResumeCollecting();
                                }
                                RefObject<String> outError = new RefObject<String>(
                                        null);
                                // Only a non-empty processed file is attached, as a Picture with
                                // no flags. An empty one is reported to the emulator and the error
                                // log, then deleted.
                                if (file.length() > 0) {
                                    getAndroidSurvey().RemoveAttachment(file.getAbsolutePath(),
                                            extraInfo.toString());
                                    if (!getAndroidSurvey()
                                            .AttachFileToSubject(file.getAbsolutePath(), false, "",
                                                    file.getName(), true,
                                                    mLogicQuestion.getID(),
                                                    getPreSetIterationValue(),
                                                    		eAttachmentType.Picture, 
                                                    		extraInfo.toString(),
                                                    		eResultAttachmentFlags.None.getValue(),
                                                    		false,
                                                    		"",
                                                    		outError)) {
                                        Logger.LogMessage(R.string.ERROR_AA003E,
                                                "MultimediaQuestion::DoCaptureImage",
                                                outError.argvalue);
                                        ShowError(outError.argvalue);
                                    }
                                } else {
                                    getAndroidSurvey()
                                            .DoEmulatorMessage(
                                                    String.format(
                                                            "AttachFileToSubject HandleCapturedImage failed in [%1$s], ExtraInfo[%2$s]",
                                                            "MultimediaQuestion::DoCaptureImage", extraInfo.toString()));
                                    Logger.LogError(R.string.ERROR_AA005E, new Object[] {
                                            "MultimediaQuestion::DoCaptureImage", extraInfo });
                                    file.delete();
                                }
                                // The list is rebuilt after both branches, so the last item is
                                // selected even when attaching failed.
                                mJustAdded = true;
                                BuildQuestAttach();
                                ShowMultimediaItemFromList();
                                RefreshNavButtons();
                            } else {
                                // The camera returned OK but wrote nothing, so the temp file is
                                // dropped and no rebuild takes place.
                                Logger.LogError(R.string.ERROR_AA004E, new Object[] { "MultimediaQuestion::DoCaptureImage" });
                                mTempPicFile.delete();
                                mTempPicFile = null;
                            }
                        } else {
                            // canceled
                            try {
                                mTempPicFile.delete();
                            } catch (Exception e) {
                            }

                            mTempPicFile = null;
                            Logger.AddDebugTrace("1 mTempPicFile = null");
                        }
                    } catch (Exception ex) {
                        Logger.LogError(R.string.ERROR_AA002E, new Object[] { Utils.GetException(ex) });
                    }

                }
            }, null);
        } catch (Exception e) {
            Logger.LogException(
                    "MultimediaQuestion::DoCaptureImage, could not capture image. ",
                    e);
            showMultimediaError();
        }
    }

   

    private void DoCaptureVideo() {
		boolean resume = true;
		// The capture intent is built from the temp file, the subject's display device index and
		// the question's camera index before any recording is stopped. The method then stops both
		// silent recorders, saving their sources in the RefObject fields, and starts the video
		// activity. The result handler moves the video into an attachment and restarts only the
		// recorders that were actually stopped.
		Intent intent = VideoCapture.StartVideoCapture(mAnswerPanel
				.getContext(), true, true, mTempPicFile, getAndroidSurvey()
				.getCurrentSubject().GetDisplayDeviceIndex(),
				mLogicQuestion.getMultimediaCameraIndex());
		try {
			// Reset on each capture, so a resume decision from an earlier capture is never applied
			// to this one.
			mResumeSilentRecording = false;
			mResumeSilentVideoRecording = false;
            mSource = eRecordingSource.None;
			
			// Stop the silent recording
			if (getAndroidSurvey().getSoundRecQC().getRecording()) {
				// Any value the source query leaves unset is seen later as -1, an empty iteration
				// value, or not PII.
				mSilentRecordingQuesSource = new RefObject<Integer>(-1);
				mSilentRecordingQuesIdxSource = new RefObject<Integer>(-1);
                mSilentRecordingIterValueSource = new RefObject<String>("");
				mSilentRecordingIsPII = new  RefObject<Boolean>(false);

				if (getAndroidSurvey().getSoundRecQC().GetRecordingSource(mSilentRecordingQuesIdxSource, 
						mSilentRecordingQuesSource, mSilentRecordingIterValueSource, mSilentRecordingIsPII)) {
					mSource = getAndroidSurvey().getSoundRecQC().GetRecordingSource(); //Get recording source before stopping the recording
					getAndroidSurvey().getSoundRecQC()
							.StopRecordingEx(mSilentRecordingQuesIdxSource.argvalue, 
									mSilentRecordingQuesSource.argvalue,
                                    mSilentRecordingIterValueSource.argvalue,
								"Multimedia Question capturing video", false);
					// Resume it later only if it was actually stopped
					mResumeSilentRecording = !getAndroidSurvey()
							.getSoundRecQC().getRecording();
				} else {
					// When the source cannot be read, the sound recording keeps running and
					// mResumeSilentRecording stays false.
					DoEmulatorMessage(String
							.format(
									"SoundRecorder[%1$s], Could not retrieve silent recording source in order to stop [%2$s]",
									eRecorders.MultimediaQuestionRecorder,
									eRecorders.QuestionFormSilentRecording));
				}
			}
			// Stop Auto video
			if (getAndroidSurvey().getVideoRecSilentRecording().getCapturing()) {
				mSilentVideoRecordingQuesSource = new RefObject<Integer>(-1);
				mSilentVideoRecordingQuesIdxSource = new RefObject<Integer>(-1);
                mSilentVideoRecordingIterValueSource = new RefObject<String>("");
				mSilentVideoRecordingUseFrontCamera = new RefObject<Boolean>(false);
				mSilentVideoRecordingIsPII = new RefObject<Boolean>(false);
				// The return value of the video source query is not tested. StopCapturingEx runs
				// with whatever values the holders contain after the call.
				getAndroidSurvey().getVideoRecSilentRecording().GetCaptureSource(mSilentVideoRecordingUseFrontCamera, mSilentVideoRecordingQuesIdxSource, mSilentVideoRecordingQuesSource, mSilentVideoRecordingIterValueSource, mSilentVideoRecordingIsPII);
				getAndroidSurvey()
						.getVideoRecSilentRecording()
						.StopCapturingEx(
								mSilentVideoRecordingQuesIdxSource.argvalue, 
								mSilentVideoRecordingQuesSource.argvalue,
                                mSilentVideoRecordingIterValueSource.argvalue,
						        "Multimedia Question capturing video");
				// Resume it later only if it was actually stopped
				mResumeSilentVideoRecording = getAndroidSurvey()
						.getVideoRecSilentRecording().getCapturing() ? false : resume;
			}
			MuMeHolder.MultiMedia().PauseCollecting();
			MuMeHolder.MultiMedia().ResumeCollecting();

			DoStartActivity(intent, new IntentResultRunnable() {
				@Override
				public void OnResult(int requestCode, int resultCode,
						Intent intent, boolean inOK, Object inParam) {

					try {

						// If mTempPicFile has been cleared, for example by a detach that was not a
						// resume, the file step is skipped, but the silent recorders are still
						// restarted below.
						if (mTempPicFile != null) {
						if (inOK) {

							// move the captured video into a subject attachment file
							RefObject<String> outError = new RefObject<String>(null);
							File file = null;
							try {
								// The video is stored as a new .3gp subject attachment. If that
								// file cannot be created, the video stays in the temp file and the
								// error toast is shown.
								file = FileManager.GetInstance().GetSbjAttachFile(".3gp");
							} catch (IOException e) {
								Logger.LogException("MultimediaQuestion::DoCaptureVideo, could not create file", e);
							}
							if (file != null) {
								FileManager.MoveFile(mTempPicFile, file);
							}
							if (file == null) {
								showMultimediaError();
							} else if (file.length() > 0) {
								String extraInfo = "Multimedia Question Video Capture";
								getAndroidSurvey().RemoveAttachment(file.getAbsolutePath(),
										extraInfo);
								if (!getAndroidSurvey()
										.AttachFileToSubject(file.getAbsolutePath(),
												false, "", file.getName(), true,
												mLogicQuestion.getID(),
												getPreSetIterationValue(),
														eAttachmentType.Video,
														extraInfo,
														eResultAttachmentFlags.None.getValue(), false, "",
														outError)) {
									Logger.LogMessage(
											R.string.ERROR_AA003E,
											"MultimediaQuestion::DoCaptureVideo",
											outError.argvalue);
									ShowError(outError.argvalue);
								}
							} else {
								file.delete();
							}
							
							// The list is rebuilt even when the move or the attach failed, with
							// the last item selected.
							mJustAdded = true;
							BuildQuestAttach();
							ShowMultimediaItemFromList();
							RefreshNavButtons();
						} else {
							// A cancelled capture just removes the temp file and leaves the
							// gallery unchanged.
							mTempPicFile.delete();
						}
						}

						// Resume the silent recording
						if (mResumeSilentRecording) {
							// The restart uses the saved question, index and iteration value, plus
							// the source kind read before stopping, so the recording goes on for
							// the same source it had before.
							getAndroidSurvey()
								.getSoundRecQC()
									.StartRecordingEx(
											mSilentRecordingQuesIdxSource.argvalue,
											mSilentRecordingQuesSource.argvalue,
											mSilentRecordingIterValueSource.argvalue,
											"Multimedia Question finished capturing video",
											mSource,
											mSilentRecordingIsPII.argvalue);
						}
						// Resume the auto recording
						if (mResumeSilentVideoRecording) {
							getAndroidSurvey()
								.getVideoRecSilentRecording()
									.StartCapturingEx(
										mSilentVideoRecordingUseFrontCamera.argvalue,
										mSilentVideoRecordingQuesIdxSource.argvalue, 
										mSilentVideoRecordingQuesSource.argvalue,
										mSilentVideoRecordingIterValueSource.argvalue,
										"Multimedia Question finished capturing video",
										mSilentVideoRecordingIsPII.argvalue);
						}
						// Cleared so that the next capture starts with new holders; they are only
						// recreated when the matching recorder is running.
						mSilentRecordingQuesIdxSource = null;
						mSilentRecordingQuesSource = null;
						mSilentRecordingIterValueSource = null;
						mSilentRecordingIsPII = null;
						mSilentVideoRecordingQuesIdxSource = null; 
						mSilentVideoRecordingQuesSource = null;
						mSilentVideoRecordingUseFrontCamera = null;
						mSilentVideoRecordingIterValueSource = null;
						mSilentVideoRecordingIsPII = null;
					} catch (Exception ex) {
						Logger.LogError(R.string.ERROR_AA002E, new Object[] { Utils.GetException(ex) });
					}
				}
			}, null);
		} catch (Exception e) {
			Logger.LogException("MultimediaQuestion::DoCaptureVideo, could not capture video. ", e);
			showMultimediaError();
		}
	}

    private void showMultimediaError(){
        // A centred long toast with fixed English text, built on UILogic's context rather than the
        // answer panel's.
        Toast t = Toast.makeText(UILogic.GetInstance().GetContext(), "An error occurred while capturing multimedia." +
        " The item was not captured. Please retry. If the error persists please contact support.",Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
    
    @Override
    public void Render() {

        // Inflates the multimedia layout into mAnswerPanel and wires the gallery and the buttons,
        // starting from a new list. It ends with the rebuild, show and refresh sequence, which
        // selects the first item because mJustAdded is normally false at this point.
        Context context = mAnswerPanel.getContext();
        mAttachQuestions = new ArrayList<BitmapItem>();
        // Load the multi-media panel
        ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.question_multimedia,
                mAnswerPanel,
                true
                );
        mGallery = (Gallery) v.findViewById(R.id.mmqGallery);

        mGallery.setOnItemLongClickListener(
                new OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                                View view,
                                                                int
                                                                position, long id) {
                         // A long press opens the file of the CollectionItem stored in the view's
                         // tag. Returning false leaves the event unconsumed.
                         DoShowFile(parent.getContext(),
                            ((CollectionItem)view.getTag()).getItemPath());
                        return false;
                    }
                });
        mGallery.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // A tap only updates mCurrIdx and the navigation buttons; the adapter is not
                // reset.
                mCurrIdx = position;
                RefreshNavButtons();
            }
        });
        mLabel = (TextView) v.findViewById(R.id.mmqLbl);
        mBtnBack = (Button) v.findViewById(R.id.mmqPrev);
        mBtnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Back and next step the index by one. RefreshNavButtons disables back at the
                // first item and next at the last, which keeps the index within the list.
                --mCurrIdx;
                RefreshNavButtons();
                ShowMultimediaItemFromList();
            }
        });
        mBtnNext = (Button) v.findViewById(R.id.mmqNext);
        mBtnNext.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                ++mCurrIdx;
                RefreshNavButtons();
                ShowMultimediaItemFromList();
            }
        });
        Button b = (Button) v.findViewById(R.id.mmqAdd);

        // The capture button's label follows the collect type; Picture and any type not listed
        // fall back to the take-picture text.
        if (mLogicQuestion.getCollectType() == eCollectType.Sound) {
            b.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
                    eUIPartsSubType.QuestionMultimediaRecSound));
        } else if (mLogicQuestion.getCollectType() == eCollectType.Video) {
            b.setText(UILogic.GetInstance()
                    .GetSurveyText(getAndroidSurvey(),
                            eUIPartsSubType.QuestionMultimediaCaptureVideo));

        } else if (mLogicQuestion.getCollectType() == eCollectType.Document) {
              b.setText(UILogic.GetInstance()
                     .GetSurveyText(getAndroidSurvey(),
                           eUIPartsSubType.QuestionMultimediaTakeDocument));

        } else if (mLogicQuestion.getCollectType() == eCollectType.Custom) {
              b.setText(UILogic.GetInstance()
                     .GetSurveyText(getAndroidSurvey(),
                           eUIPartsSubType.QuestionMultimediaTakeCustom));

        } 
        else  {
            b.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
                    eUIPartsSubType.QuestionMultimediaTakePic));
        }

        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DoCapture();

            }
        });
        Button b1 = (Button) v.findViewById(R.id.mmqAddGallery);

        // Add from gallery is shown only for picture and video questions that do not hide it; for
        // every other type it is removed from the layout.
        b1.setVisibility(!mLogicQuestion.getEffectiveMultimediaQuestionHideAddFromGallery() && 
                (mLogicQuestion.getCollectType() == eCollectType.Picture ||
                mLogicQuestion.getCollectType() == eCollectType.Video) ? View.VISIBLE : View.GONE);
        b1.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
                eUIPartsSubType.QuestionMultimediaAddFromGallery));

        b1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // If building or starting the gallery intent throws with false, it is tried
                    // once more with true. A second failure propagates out of the click handler.
                    DoStartActivity(AddAttachment.AddFromGallery(mLogicQuestion.getCollectType(), false), OnAttachmentAdded, null);
                } catch (Exception e) {
                    DoStartActivity(AddAttachment.AddFromGallery(mLogicQuestion.getCollectType(), true), OnAttachmentAdded, null);
                }
            }
        });

        b = (Button) v.findViewById(R.id.mmqClear);
        b.setText(UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
                eUIPartsSubType.QuestionMultimediaClear));

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the selected item is removed, and only after the user answers yes. With no
                // attachments the button does nothing.
                if (mAttachQuestions.size() > 0) {
                    // ask the user if he is sure
                    String text = UILogic.GetInstance().GetSurveyText(getAndroidSurvey(),
                            eUIPartsSubType.QuestionMultimediaSureClear);
                    String caption = ""; // no title
                    new CustomAlertDialog(mAnswerPanel.getContext())
                            .SetTitle(caption).SetMessage(text)
                            .SetPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            ClearCurrAttach();
                                        }
                                    })
                            .SetNegativeButton(R.string.no,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                        }
                                    }).show();

                }

            }
        });
        BuildQuestAttach();
        ShowMultimediaItemFromList();
        RefreshNavButtons();
    }
	
	/**
	 * Shared result handler for gallery picks. The list is rebuilt with the last item selected
	 * only when AddFromGalleryResult reports a success.
	 */
	private IntentResultRunnable OnAttachmentAdded = new IntentResultRunnable() {
        @Override
        public void OnResult(int requestCode, int resultCode, Intent intent,
                boolean inOK, Object inParam) {
            if(AddAttachment.AddFromGalleryResult(getParentActivity(), resultCode, intent, getAndroidSurvey(), MultimediaQuestion.this, "Multimedia Question")){
	            mJustAdded = true;
	            BuildQuestAttach();
	            ShowMultimediaItemFromList();
	            RefreshNavButtons();
            }
            }
        
    };
    
    private void ShowError(String inMessage) {      
        // A warning dialog with one OK button and no click action. It needs mAnswerPanel to still
        // be set.
        new CustomAlertDialog(mAnswerPanel.getContext()).SetPositiveButton(R.string.ok, null)
                            .SetIcon(R.drawable.ic_dialog_warning).SetTitle(R.string.error)
                            .SetMessage(inMessage).show();
    }

    @Override
    public eAnswerPanelType GetBaseAnswerPanelType() {
        eAnswerPanelType retVal = eAnswerPanelType.Relative;
        return retVal;
    }

    void ClearCurrAttach() {
        try {
            // The emulator message is best effort, so an exception while building it is ignored.
            // The removal below still requires mCurrIdx to be a valid index.
            mEngine.DoEmulatorMessage(String.format(
                    "removing multimedia attachment Question[%s] Iteration[%s] Path[%s]",
                    mLogicQuestion.getID(), getCurrSubjectAnswer()
                            .getIterationIdx(),
                    ((CollectionItem) mAttachQuestions.get(mCurrIdx).Tag)
                            .getItemPath()));
        } catch (Exception e) {
        }

        // The item is removed from the multimedia collection by path and from the local list, and
        // the selection then moves back one, clamped at 0. For example, with three items and index
        // 2, the third item goes and index 1 is shown; with index 0, the new first item stays
        // selected.
        MuMeHolder
                .MultiMedia()
                .RemoveByPath(
                        ((CollectionItem) mAttachQuestions.get(mCurrIdx).Tag)
                                .getItemPath(),
                        "Clearing Multimedia Question - user action");

        mAttachQuestions.remove(mCurrIdx);
        --mCurrIdx;
        if (mCurrIdx < 0) {
            mCurrIdx = 0;
        }
        ShowMultimediaItemFromList();
        RefreshNavButtons();
    }
    
    private void SetImageIntoFrame(BitmapCollectionItem inItem) {
    }

    // refresh the gallery adapter and select the current item
    void ShowMultimediaItemFromList() {
    	// The adapter is created on first use and otherwise told that the list changed. The
    	// selection is set only when mCurrIdx is in range, so an empty list selects nothing.
    	SetGalleryAdapter();
        BitmapCollectionItem item = null; 
        if (mCurrIdx < mAttachQuestions.size() && mCurrIdx >= 0) {
        	item = (BitmapCollectionItem)mAttachQuestions.get(mCurrIdx);
        	mGallery.setSelection(mCurrIdx);
        }
        SetImageIntoFrame(item);
    }

    @Override
    public void onAfterScrollToPosition() {
        try {
            // After a scroll the selection jumps to the last attachment. Nothing happens before
            // Render or when the list is empty, and exceptions are swallowed.
            if (mGallery != null && mAttachQuestions.size() > 0) {
                mCurrIdx = mAttachQuestions.size() - 1;
                mGallery.setSelection(mCurrIdx);
                RefreshNavButtons();
            }
        } catch (Exception ex) {
        }
    }

    @SuppressWarnings("deprecation")
	private void SetGalleryAdapter(){
    	// On first use the adapter gets the list, a size equal to the requested answer size minus
    	// the quesMultiMediaImageReduction dimension (for example 400 - 40 = 360), and the
    	// quesMultiMediaImageWidth dimension. Later calls cast the existing adapter to
    	// ArrayAdapter and only notify it of the change.
    	SpinnerAdapter ada = mGallery.getAdapter(); 
    	if (ada == null){
    		 mGallery.setAdapter(new ImageAdapterBmp(
    				 mGallery.getContext(),
                     this, mAttachQuestions,
                     getQuestionAnswerRequestedSize() - (int) mAnswerPanel.getResources().getDimension(R.dimen.quesMultiMediaImageReduction), 
                     (int) mAnswerPanel.getResources().getDimension(R.dimen.quesMultiMediaImageWidth), true));
    	} else {
    		((ArrayAdapter)ada).notifyDataSetChanged();
    	}
    }
    
    // collect the attachments of the current iteration that match this
    // question's attachment type
    private void BuildQuestAttach() {
        // Requires mAttachQuestions to be non-null. The list is refilled from the collection items
        // of the current iteration index and value. A failure while reading the collection is
        // ignored and leaves whatever had been added up to that point.
        mAttachQuestions.clear();
        eAttachmentType type = GetAttachmentType();
        /*
         * go through the attachments and add them to the collection
         */
        try {
            CollectionItem[] list = MuMeHolder.MultiMedia().GetFromCollection(this,
                            getCurrSubjectAnswer().getIterationIdx(),
                            getCurrSubjectAnswer().getIterationValue());
            for (CollectionItem att : list) {
                // An item matches on its declared type when that type is set, or on its attach
                // type. Silent recordings are always left out.
                if (((att.getType() != null && att.getType() == type) || att.GetAttachType() == type)
                		&& !att.getIsSilentRecording()
                		) {
                      BitmapCollectionItem newItem = new BitmapCollectionItem();
                      newItem.Init(this, att);
                      mAttachQuestions.add(newItem);
                }
            }
        } catch (Exception ex) {
        }
        // After an add the last item is selected, or 0 when the list is empty; any other rebuild
        // selects the first. The flag is cleared here, so only the call right after an add jumps
        // to the end.
        if (mJustAdded) {
            mJustAdded = false;
            if (mAttachQuestions.size() > 0) {
                mCurrIdx = mAttachQuestions.size() - 1;
            } else {
                mCurrIdx = 0;
            }
        } else {
            mCurrIdx = 0;
        }
    }

    private void RefreshNavButtons() {
        // Both buttons start disabled. Back is enabled from index 1 onward, and next while another
        // item follows. The label is 1-based with fixed English text, so index 1 of three items
        // shows "2 of 3"; an empty list clears the label.
        mBtnBack.setEnabled(false);
        mBtnNext.setEnabled(false);
        if ((mCurrIdx < mAttachQuestions.size()) && (mCurrIdx > 0)) {
            mBtnBack.setEnabled(true);
        }
        if ((mAttachQuestions.size() > 1)
                && (mCurrIdx < mAttachQuestions.size() - 1)) {
            mBtnNext.setEnabled(true);
        }
        if (mAttachQuestions.size() > 0) {
            mLabel.setText(String.format("%d of %d", mCurrIdx + 1,
                    mAttachQuestions.size()));
        } else {
            mLabel.setText("");
        }
    }

    /**
     * Gallery entry that keeps its CollectionItem in Tag, which ClearCurrAttach and the long-press
     * handler read for the item's path.
     */
    public static class BitmapCollectionItem extends BitmapItem 
    {
        /**
         * Pictures show their own file. Sound and video items get fixed button drawables, and
         * other types set neither an image path nor a resource.
         */
        public void Init(
    	        AndroidQuestion inQuestion,
                CollectionItem inItem) {
        	
            Tag = inItem;
            if (inItem.GetAttachType() == eAttachmentType.Picture) {
                ImagePath = inItem.getItemPath();
            } else if (inItem.GetAttachType() == eAttachmentType.Sound){
                ImageResource = R.drawable.btn_sndrec_rec;
            } else if (inItem.GetAttachType() == eAttachmentType.Video){
                ImageResource = R.drawable.btn_sndrec_play;                
            }
        }

    }

}
