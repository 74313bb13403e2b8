package jaltadex.zenrimex.execute_engine;

import android.location.Location;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.STGUtils;
import jaltadex.zenrimex.android.eQualityControlFlagNew;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eQuestionType;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.managers.FileManager;
import jaltadex.zenrimex.managers.GPSLocationManager;
import jaltadex.zenrimex.multimedia.AttachmentTypeHandler;
import jaltadex.zenrimex.multimedia.CollectionItem;
import jaltadex.zenrimex.multimedia.MuMeHolder;
import jaltadex.zenrimex.userlogic.interfaces.ISerial;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.eUploadOfStoppedInterviewStatus;

import java.io.File;
import java.util.ArrayList;

/**
 * Abstract engine behind the user-logic survey interface. It holds the current subject and survey,
 * and forwards hooks to mUserLogic when one is set, falling back to fixed defaults otherwise.
 */
public abstract class ExecuteEngine implements IUserLogicSurveyInterface,
		ISubjectAdditionalData, IEngine {

	protected Subject mCurrSubject = null;
	protected Survey mSurvey = null;
	private IUserLogic mUserLogic = null;
	private ArrayList<Runnable> mOnSubjectLocationChangedListeners = new ArrayList<Runnable>();
	protected int mSilentRecordingSinkQuestionID = -1;

	/**
	 * Returns true only when the file was added to the multimedia collection. outError is reset to
	 * "" first. A missing source file returns false with outError still empty, while an exception
	 * returns false with outError holding the exception text.
	 */
	public boolean AttachFileToSubject(String inFilePath,
			eAttachFileAction inAction, String inDescription, String inName,
			boolean inLinkToQuestion, int inQuestionID,
			String inIterationValue, eAttachmentType inType,
			String inExtraInfo, int inExtraFlags,
			boolean inAddWatermark, String inPrefix, RefObject<String> outError) {
		boolean retVal = false;
		outError.argvalue = "";
		int iterID;
		String iterValue;
		String fileName = inFilePath;
		String attachName = inName;
		// An explicit iteration value supplies the iteration ID from its last part; otherwise both
		// come from the current survey iteration.
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inIterationValue)) {
			iterID = Chapter.ChapterIterationValueBase
					.GetLastIterationIDFromIterationValue(inIterationValue);
			iterValue = inIterationValue;
		} else {
			iterID = GetCurrentSurveyIterationID();
			iterValue = GetCurrentSurveyIterationValue();
		}
		int quesID;
		File newAttachment;
		try {

			File attachFile = new File(fileName);

			if (!attachFile.exists()) {
				return retVal;
			}
			quesID = inQuestionID;

			ExecuteQuestion qCurr = null;
			boolean isSilentRecording = Utils.IsFlagSet(inExtraFlags,
					eResultAttachmentFlags.IsSilentRecording.getValue());

			// The default name is the source file's name, taken before Copy/Move switches fileName
			// to the generated destination path.
			if (DotNetToJavaStringHelper.isNullOrEmpty((inName))) {
				attachName = new File(fileName).getName();
			}
			// Only Copy and Move relocate the file; any other action attaches it in place at
			// inFilePath.
			switch (inAction) {
			case Copy:
			case Move: {

				// fileName points to the destination before the file operation, so every later
				// step uses the destination path. ResumeCollecting runs even if the copy or move
				// throws, since that exception is caught inside.
				File destFile = FileManager.GetInstance().GetSbjAttachFile(
						Utils.GetExtension(fileName));
				MuMeHolder.MultiMedia().PauseCollecting();
				try {
					fileName = destFile.getAbsolutePath();
					if (inAction == eAttachFileAction.Copy) {
						FileManager.CopyFile(inFilePath, fileName);
					} else {
						FileManager.MoveFile(inFilePath, fileName);
					}
				} catch (Exception e) {
				}
				MuMeHolder.MultiMedia().ResumeCollecting();

				break;
			}
			}
			if (inLinkToQuestion && quesID != -1) {
				qCurr = GetQuestionByID(quesID);
			}

			if (inAddWatermark) {
				// A name that was taken from the file follows the file after watermarking produces
				// a new path, while a caller-given name is kept.
				boolean canReplaceName = DotNetToJavaStringHelper.stringsEqual(
						attachName, new File(fileName).getName());
				String waterMark = mUserLogic.OnGetImageWatermark(
						qCurr != null ? qCurr.getmIdx() : -1, fileName,
						attachName);
				fileName = STGUtils.AddImageWatermarks(new File(fileName), this,
						waterMark).getAbsolutePath();
				if (canReplaceName) {
					attachName = new File(fileName).getName();
				}
			}
			ExecuteQuestion otherQues = qCurr;
			// Sink lookup runs only when there is no linked question or it is not a multimedia
			// question. A sink from user logic wins; the silent-recording sink is used only when
			// user logic returned none and the flag is set.
			if (qCurr == null
					|| qCurr.getLogicQuestion().getQuestionType() != eQuestionType.eqtMultimedia) {
				ExecuteQuestion callbackQues = CallGetAttachmentSinkQuestion(
						qCurr, inFilePath, attachName, isSilentRecording);
				if (callbackQues != null) {
					otherQues = callbackQues;
				} else {
					// if we have an attachment sink question and this is a
					// silent recording we should see
					// if we'll switch to a different Question based on the
					// Iteration Value.
					if (mSilentRecordingSinkQuestionID != -1
							&& isSilentRecording) {
						otherQues = GetQuestionByID(mSilentRecordingSinkQuestionID);
					}
				}
			}
			if (otherQues != null && otherQues != qCurr) {

				// Regardless if this is a silent recording or not, we verify
				// the Iteration Value.
				// The sink is used when:
				// 1. The iteration values match
				// 2. The sink question has no preset Iteration Value, or the
				// current Iteration Value starts with it.
				// in any other case we ignore the sink.
				if ((DotNetToJavaStringHelper.isNullOrEmpty(iterValue) && DotNetToJavaStringHelper.isNullOrEmpty(otherQues
						.getPreSetIterationValue()))
						|| DotNetToJavaStringHelper.stringsEqual(iterValue, otherQues
								.getPreSetIterationValue())) {

					DoEmulatorMessage(String
							.format("Attachment sink used, Attaching QuestionID changed from [%1$s] to [%2$s]",
									(qCurr != null ? qCurr.getID() : -1),
									otherQues.getID()));
					qCurr = otherQues;
				} else {
					// Reached when iteration values differ. The sink is ignored when it has a
					// preset value and the current value is empty or does not start with it.
					// Otherwise it is used and its preset value replaces iterValue, but iterID
					// keeps the value computed at the top. Example: current "2_3" with preset "2"
					// is used and becomes "2"; preset "4" is ignored.
					if (!DotNetToJavaStringHelper.isNullOrEmpty(otherQues.getPreSetIterationValue())
							&& (DotNetToJavaStringHelper.isNullOrEmpty(iterValue) || (!iterValue
									.startsWith(otherQues
											.getPreSetIterationValue())))) {
						DoEmulatorMessage(String
								.format("Attachment sink ignored due to mismatch Iteration Values, QIDs From [%1$s] to [%2$s], Iteration Values from [%3$s] to [%4$s]",
										(qCurr != null ? qCurr.getID() : -1),
										otherQues.getID(), iterValue, otherQues
												.getPreSetIterationValue()));
					} else {
						// This is an Acceptable Iteration Value.
						DoEmulatorMessage(String
								.format("Attachment sink used, Attaching QuestionID changed from [%1$s] to [%2$s], Iteration Value Changed from [%3$s] to [%4$s]",
										(qCurr != null ? qCurr.getID() : -1),
										otherQues.getID(), iterValue,
										otherQues.getPreSetIterationValue()));
						qCurr = otherQues;
						// use the iteration value from the sink question
						iterValue = otherQues.getPreSetIterationValue();
					}
				}
			}
			// Fallback question when neither the link nor a sink resolved one. If this is also
			// null, quesID stays as passed in, possibly -1.
			if (qCurr == null) {
				qCurr = GetAttachmentQuestion();
			}
			if (qCurr != null) {
				quesID = qCurr.getID();
			}
			int questionAttahcmentCount = -1;

			// Counts are 1-based positions for the new attachment: with 4 items already collected,
			// surveyAttachmentCount is 5. The question count stays -1 when there is no question or
			// the lookup throws.
			int surveyAttachmentCount = MuMeHolder.MultiMedia()
					.getCurrCollection().size() + 1;
			if (qCurr != null) {
				try {
					CollectionItem[] aFileList = MuMeHolder.MultiMedia()
							.GetFromCollection(qCurr, null, iterValue);
					questionAttahcmentCount = aFileList.length + 1;

				} catch (Exception e) {
				}
			}

			boolean isCorruptFile = Utils.IsFlagSet(inExtraFlags,
					eResultAttachmentFlags.CorruptRecording.getValue());

			// Extension taken before user logic renames, so it can be appended back if the new
			// name has none.
			String origExt = "";
			try {
				origExt = Utils.GetExtension(attachName);
			} catch (Exception ex) {

			}
			eAttachmentType type;
			if (inType != null) {
				type = inType;
			} else {
				// The derived type feeds only the naming callback; the LegacyCamera check and
				// AddToCollection use inType as passed.
				type = AttachmentTypeHandler.GetAttachemntType(Utils
						.GetExtension(fileName));
			}
			attachName = CallGetAttachmentName(attachName, fileName, qCurr,
					surveyAttachmentCount, questionAttahcmentCount, type);

			// Correct attachment Name
			try {
				String newExtension = Utils.GetExtension(attachName);
				if (DotNetToJavaStringHelper.isNullOrEmpty(newExtension)) {
					attachName = attachName.concat(origExt);
				}

				// For corrupt recordings inPrefix goes between base name and extension, as in base
				// + inPrefix + ext.
				if (isCorruptFile) {

					String filename = Utils.GetFileNameWithoutExt(attachName);
					attachName = filename.concat(inPrefix).concat(
							Utils.GetExtension(attachName));

				}

			} catch (Exception ex) {
			}

			// Flags are the question's defaults (null question when none) OR'd with the caller's
			// extra flags, plus LegacyCamera for pictures when the legacy camera setting is on.
			int attachmentFlags = this
					.GetDefaultAttachmentFlags(qCurr != null ? qCurr
							.getLogicQuestion() : null);

			attachmentFlags |= inExtraFlags;

			if (inType == eAttachmentType.Picture && GenInfo.getCameraLegacy()) {

				attachmentFlags |= eResultAttachmentFlags.LegacyCamera
						.getValue();

			}

			newAttachment = new File(fileName);
			// An empty name falls back to the name of the file on disk.
			retVal = MuMeHolder.MultiMedia().AddToCollection(
					fileName,
					DotNetToJavaStringHelper.isNullOrEmpty(attachName) ? newAttachment.getName()
							: attachName, inDescription, quesID, inType,
					attachmentFlags, iterID, iterValue, inExtraInfo, outError);
		} catch (Exception ex) {
			// The emulator message has its own try so a formatting failure does not stop the error
			// from being logged and returned.
			try {
				DoEmulatorMessage(String
						.format("Adding Exception!!!! Exception[%s] attachment Name[%s] Iteration[%s] IterationValue[%s] ExtraInfo[%s]",
								Utils
										.GetException(ex),
								DotNetToJavaStringHelper.isNullOrEmpty(attachName) ? new File(fileName)
										.getName() : attachName, iterID,
								iterValue, inExtraInfo));
			} catch (Exception ex2) {
			}
			Logger.LogError(R.string.ERROR_EE033E,
					Utils.GetException(ex));
			outError.argvalue = Utils.GetException(ex);
			return retVal;
		}
		// Reached only when the try completed, so newAttachment is assigned here.
		if (retVal) {
			try {
				DoEmulatorMessage(String
						.format("Adding attachment Question[%s] Name[%s] Iteration[%s] IterationValue[%s] Size[%s (%s)] Path[%s] ExtraInfo[%s]",
								quesID,
								DotNetToJavaStringHelper.isNullOrEmpty(attachName) ? newAttachment
										.getName() : attachName, iterID,
								iterValue, Utils.GetFileSizeString(newAttachment.length()) ,newAttachment.length() ,
										Utils.GetPathRelativeToApp(fileName),
										inExtraInfo));
			} catch (Exception ex) {
			}
		} else {
			try {
				DoEmulatorMessage(String
						.format("Adding FAILED!!! Error[%s] attachment Question[%s] Name[%s] Iteration[%s] IterationValue[%s] Path[%s] ExtraInfo[%s]",
								outError.argvalue,
								quesID,
								DotNetToJavaStringHelper.isNullOrEmpty(attachName) ? new File(fileName)
										.getName() : attachName, iterID, iterValue, Utils.GetPathRelativeToApp(fileName),
										inExtraInfo));
			} catch (Exception ex) {
			}
		}

		return retVal;
	}

	/**
	 * Without user logic the name passes through unchanged. The question index is -1 when there is
	 * no question, and the callback takes the question count before the survey count.
	 */
	protected String CallGetAttachmentName(String inName, String path,
			ExecuteQuestion qCurr, int surveyAttachmentCount,
			int questionAttahcmentCount, eAttachmentType inType) {
		String retVal = inName;
		if (mUserLogic != null) {
			retVal = mUserLogic
					.OnGetAttachmentNameEx(qCurr != null ? qCurr.getmIdx()
							: -1, path, inName, questionAttahcmentCount,
							surveyAttachmentCount, inType);
		}
		return retVal;
	}

	public eUploadOfStoppedInterviewStatus CallUploadOfStoppedInterview() {
		eUploadOfStoppedInterviewStatus retVal = eUploadOfStoppedInterviewStatus.Stopped;
		if (mUserLogic != null) {
			retVal = mUserLogic.OnUploadOfStoppedInterview();
		}
		return retVal;
	}

	@Override
	public boolean CallOnVideoSkipped(int inQuestionIndex, int inIteration,
			int inAttachmentIndex, String inAttachmentName) {
		boolean retVal = false;
		if (mUserLogic != null) {
			retVal = mUserLogic.OnVideoSkipped(inQuestionIndex, inIteration,
					inAttachmentIndex, inAttachmentName);
			DoEmulatorMessage(String
					.format("OnVideoSkipped called, Index[%1$s], IterationIdx[%2$s], AttachmentIndex[%3$s], AttachmentName[%4$s], Result[%5$s]",
							inQuestionIndex, GetCurrentIterationIdxUser(),
							inAttachmentIndex, inAttachmentName, retVal));
		}
		return retVal;
	}

	/**
	 * Returns null when there is no user logic or when the callback names inQues itself, so the
	 * caller treats "same question" as no sink.
	 */
	protected ExecuteQuestion CallGetAttachmentSinkQuestion(
			ExecuteQuestion inQues, String inFilePath, String inName,
			boolean inIsSilentRecording) {
		ExecuteQuestion retVal = null;

		if (mUserLogic != null) {
			int qIdx = mUserLogic.OnGetAttachmentSinkQuestion(
					inQues != null ? inQues.getmIdx() : -1, inFilePath,
					inName, inIsSilentRecording);

			// If the sink question index is the same as the inQues
			// we will not change anything.
			if (inQues == null || inQues.getmIdx() != qIdx) {
				retVal = GetQuestionByIdx(qIdx);
			}

		}
		return retVal;
	}

	/**
	 * Links are not attached: always false with an empty error.
	 */
	@Override
	public boolean AttachLinkToSubject(String inURL, String inDescription,
			String inName, boolean inLinkToQuestion, int inQuestionID,
			String inExt, String inExtraInfo,
			RefObject<String> outError) {
		outError.argvalue = "";
		return false;
	}

	@Override
	public ISerial GetSerial(String inPort) {
		return null;
	}

	@Override
	public ISerial TryGetSerial(String inPort) {
		return null;
	}

	/**
	 * Requires mSurvey to be set.
	 */
	public boolean getBaseShowCollectMM() {
		return mSurvey.getEffectiveAcceptMultimedia()
				&& !mSurvey.getDoNotShowCollectMultiMedia();
	}

	/**
	 * Whether the current subject is marked for automatic backcheck.
	 */
	@Override
	public boolean getSubjectMarkedForAutoBackcheck() {
		// Assumes a current subject exists.
		return getCurrentSubject().getMarkedForAutoBackcheck();
	}

	@Override
	public void setSubjectMarkedForAutoBackcheck(boolean value) {
		// Writes and logs only when the value actually changes.
		if (getCurrentSubject().getMarkedForAutoBackcheck() != value) {
			getCurrentSubject().setMarkedForAutoBackcheck(value);
			DoEmulatorMessage("MarkedForAutoBackcheck value changed to "
					+ value);
		}
	}

	@Override
	public ISimpleCoordinates CreateCoordinates(double inLongitude,
			double inLatitude, String inAddress) {
		return new SimpleCoordinatesImpl(new DegreesMinutesSeconds(inLongitude),
				new DegreesMinutesSeconds(inLatitude), inAddress);
	}

	@Override
	public ISimpleCoordinates CreateCoordinates(int inLongDegrees,
			int inLongMinutes, double inLongSeconds, int inLatDegrees,
			int inLatMinutes, double inLatSeconds, String inAddress) {
		return new SimpleCoordinatesImpl(new DegreesMinutesSeconds(inLongDegrees,
				inLongMinutes, inLongSeconds), new DegreesMinutesSeconds(inLatDegrees,
				inLatMinutes, inLatSeconds), inAddress);
	}
	
	/**
	 * Clears the current subject's coordinates and disables automatic GPS
	 * updates.
	 **/
	@Override
	public final void ClearSubjectGPSLocation() {
		// Clears location and both GPS quality-control flags, disables automatic updates, then
		// notifies listeners; does nothing without a subject.
		if (mCurrSubject != null) {
			InnerSetSubjectLocation(null, true, false, false);
			setDisableAutomaticGPSUpdates(true);
			TriggerRequerySubjectGPSLocation();
		}

	}

	/**
	 * returns an ISimpleCoordinates object holding the current subject's GPS
	 * coordinates
	 */
	@Override
	public ISimpleCoordinates GetSubjectGPSCoordinates() {
		ISimpleCoordinates retVal;
		// With no subject or no position, default-constructed coordinates are returned.
		if (mCurrSubject != null && mCurrSubject.getHasPosition()) {
			retVal = new SimpleCoordinatesImpl(
					new DegreesMinutesSeconds(mCurrSubject.getLongitude()),
					new DegreesMinutesSeconds(mCurrSubject.getLatitude()),
					null,
					GPSLocationManager
							.getGpsLocationProviderFromFlags(mCurrSubject
									.getGpsLocation()),
							mCurrSubject.getFakeGPS());
		} else
			retVal = new SimpleCoordinatesImpl();
		return retVal;
	}

	/**
	 * returns whether or not the current location is marked as a fake one.
	 */
	@Override
	public boolean GetSubjectHasFakeLocation() {
		return (mCurrSubject != null ? mCurrSubject.getFakeGPS() : false);
	}

	public void AddOnSubjectLocationChangedListener(Runnable inRunnable) {
		mOnSubjectLocationChangedListeners.add(inRunnable);

	}

	public void RemoveOnSubjectLocationChangedListener(Runnable inRunnable) {

		mOnSubjectLocationChangedListeners.remove(inRunnable);
	}

	/**
	 * A listener that throws ends the loop; later listeners are not run and the exception is
	 * dropped.
	 */
	public void TriggerRequerySubjectGPSLocation() {
		try {
			for (Runnable r : mOnSubjectLocationChangedListeners) {
				r.run();
			}
		} catch (Exception ex) {
		}
	}

	public void FlagInterview(eQualityControlFlagNew inFlag, String inComment) {
		QCUtils.FlagInterview(inFlag, inComment, this);
	}

	@Override
	public void SetSubjectGPSCoordinates(ISimpleCoordinates inCoordinates) {
		// Ignored for invalid coordinates or no subject. The provider is "" unless
		// SimpleCoordinatesImpl supplies one, and the location is stored as set by user logic.
		if (inCoordinates.getIsValid() && (mCurrSubject != null)) {
			String provider = null;
			if (inCoordinates instanceof SimpleCoordinatesImpl) {
				provider = ((SimpleCoordinatesImpl) inCoordinates)
						.getProvider();
			}
			if (provider == null) {
				provider = "";
			}
			Location loc = new Location(provider);
			loc.setLongitude(inCoordinates.getLongitude());
			loc.setLatitude(inCoordinates.getLatitude());
			SetCurrentSubjectGPSLocation(true, loc, "Survey Script", false,
					false);
		}
	}

	/**
	 * Rounds the location in place with the survey's accuracy value, only when the GDPR limit is
	 * on and the location is non-null.
	 */
	public void GDPRHandleLocation(Location ioLocation, boolean inInsertEmuMessage){
		if (this.mSurvey.getGDPRLimitGPSAccuracy() && ioLocation != null) {

			ioLocation.setLongitude(Utils.Round(ioLocation.getLongitude(),
					this.mSurvey.getGDPRLimitGPSAccuracyValue()));

			ioLocation.setLatitude(Utils.Round(ioLocation.getLatitude(),
					this.mSurvey.getGDPRLimitGPSAccuracyValue()));
			if (inInsertEmuMessage) {
				DoEmulatorMessage("Limiting GPS Accuracy due to GDPR Settings");
			}
		}

	}

	/**
	 * With inClear, inLocation may be null; otherwise it must be non-null. The stale check applies
	 * only to locations not set by user logic, and a stale location sets its flag and skips the
	 * accuracy check but is still stored. All exceptions are swallowed.
	 */
	public void InnerSetSubjectLocation(Location inLocation, boolean inClear,
			boolean isSetByUser, boolean inInitial) {

		try {
			if (inClear) {
				mCurrSubject.ClearSubjectGPSLocation();
				QCUtils.ClearSubjectFlag(
						eQualityControlFlagNew.ByGPSTimeDifferenceStale, this);
				QCUtils.ClearSubjectFlag(
						eQualityControlFlagNew.ByGPSAccuracy, this);
			} else {
				RefObject<String> message = new RefObject<String>("");
				if (!isSetByUser
						&& GPSLocationManager
								.IsStaleLocation(
										inLocation,
										getSurvey()
												.getGDPRLimitGPSAccuracyValueOrDefault(),
										message)) {
					try {
						if (!Utils
								.IsFlagSet(
										mCurrSubject.getQualityControlFlagNew(),
										eQualityControlFlagNew.ByGPSTimeDifferenceStale
												.getValue())) {
							DoEmulatorMessage("QCFlag - ByGPSTimeDifferenceStale changed to true");
						}
						QCUtils.FlagByGPSTimeDifferenceStale(message.argvalue,
								this);
					} catch (Exception ex) {
					}
				} else {
					if (Utils.IsFlagSet(
							mCurrSubject.getQualityControlFlagNew(),
							eQualityControlFlagNew.ByGPSTimeDifferenceStale
									.getValue())) {
						if (isSetByUser) {
							DoEmulatorMessage("Subject location was set from user Logic - QCFlag - ByGPSTimeDifferenceStale changed to false");
						} else {
							DoEmulatorMessage("QCFlag - ByGPSTimeDifferenceStale changed to false");
						}
					}
					QCUtils.ClearSubjectFlag(
							eQualityControlFlagNew.ByGPSTimeDifferenceStale,
							this);
					try {
						// Accuracy is flagged when a threshold other than -1 is set and the
						// location has no accuracy or exceeds it; a user-set location always
						// clears this flag.
						if (!isSetByUser
								&& ((getSurvey().FlagGPSAccuracyThreshold() != -1) && (!inLocation
										.hasAccuracy() || inLocation
										.getAccuracy() > getSurvey()
										.FlagGPSAccuracyThreshold()))) {
							String m = String
									.format("Location Accuracy does not meet survey defined threshold, LocationAccuracy[%1$s], SurveyThreshold[%2$s], Latitude[%3$s], Longitude[%4$s] Provider[%5$s]",
											(inLocation.hasAccuracy() ? inLocation
													.getAccuracy() : "N/A"),
													getSurvey()
													.FlagGPSAccuracyThreshold(),
													inLocation.getLatitude(),
													inLocation.getLongitude(),
													inLocation.getProvider());
							if (!Utils
									.IsFlagSet(
											mCurrSubject
													.getQualityControlFlagNew(),
													eQualityControlFlagNew.ByGPSAccuracy
													.getValue())) {
								DoEmulatorMessage("QCFlag - ByGPSAccuracy changed to true");
							}
							QCUtils.FlagByGPSAccuracy(m, this);
						} else {
							if (Utils
									.IsFlagSet(
											mCurrSubject
											.getQualityControlFlagNew(),
											eQualityControlFlagNew.ByGPSAccuracy
											.getValue())) {
								QCUtils.ClearSubjectFlag(
										eQualityControlFlagNew.ByGPSAccuracy,
										this);
								if (isSetByUser) {
									DoEmulatorMessage("Subject location was set from user Logic - QCFlag - ByGPSAccuracy changed to false");
								} else {
									DoEmulatorMessage("QCFlag - ByGPSAccuracy changed to false");
								}
							}
						}
					} catch (Exception ex) {
					}

				}
				mCurrSubject.setLocation(inLocation.getLongitude(),
						inLocation.getLatitude());

				// Surveyor measurements are taken only for the initial location not set by user
				// logic.
				if (!inClear && !isSetByUser && inInitial) {
					HandleSurveyorMeasurements(
							mCurrSubject, inLocation, inInitial);
				}
			}
		} catch (Exception ex) {
		}
	}

}
