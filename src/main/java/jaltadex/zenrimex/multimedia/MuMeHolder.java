/*
 * Keeps one shared, in-memory list of attachment entries (CollectionItem) for the subject being
 * worked on, and moves attachment records (MultimediaItem) between that list, the files on disk
 * and the Database. A session runs StartCollecting, then AddToCollection and the remove methods,
 * and ends with SaveCollection, CancelCollecting or StopCollecting; the mCollecting flag decides
 * whether adding is allowed. SaveCollection passes each entry through VerifyItem, which checks
 * that its file exists and its size is allowed, and then replaces the subject's stored rows. Other
 * methods read stored attachments for upload or removal, and delete rows whose files cannot be
 * found. Most methods are synchronized on the single instance and share mCurrCollection, mSurvey
 * and mDeviceIndex.
 */
package jaltadex.zenrimex.multimedia;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.managers.ServerLogManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.services.WebService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MuMeHolder {

	/**
	 * Equals 51200 and is compared against MultimediaItem.getSize() values in GetMarkedPictures,
	 * so it is in the same unit as those sizes.
	 */
	public static final int kMaxPicsSize = 50 * 1024;

	private static final String kPicturesBackFileName = "/Pictures.bac";
	private static final String kPicturesFileName = "/Pictures.xml";
	/**
	 * Created lazily by MultiMedia(). The static VerifyItem reads sPics.mSurvey through this field
	 * to send emulator messages.
	 */
	private static MuMeHolder sPics = null;

	private String mAppPath = "";
	/**
	 * Rebuilt by each SaveCollection and holds the items written to the database. It stays null
	 * until Init() runs, so Init must be called before the first save.
	 */
	private ArrayList<MultimediaItem> mPicTable;

	/**
	 * While false, AddToCollection refuses new entries and GetCollectionCount reports 0, even when
	 * the list still holds items.
	 */
	private boolean mCollecting = false;
	/**
	 * Set by PauseCollecting and restored by ResumeCollecting. A second pause overwrites it:
	 * pausing twice stores false, so the resume that follows leaves collecting off.
	 */
	private boolean mOldCollect;
	/**
	 * StartCollecting, LoadColletion and ClearCollection replace this list with a new one rather
	 * than clearing it. A reference obtained earlier from getCurrCollection then points at the old
	 * list.
	 */
	private ArrayList<CollectionItem> mCurrCollection = new ArrayList<CollectionItem>();
	/**
	 * The engine given to StartCollecting. It supplies the survey context for logs, the survey
	 * name in SaveCollection and emulator messages. CancelCollecting, StopCollecting and a
	 * SaveCollection that does not keep running set it to null.
	 */
	ExecuteEngine mSurvey;
	/**
	 * The device index recorded at start. CancelCollecting and RemoveUnsavedFiles act only when
	 * their argument matches it, ignoring case.
	 */
	String mDeviceIndex;

	/**
	 * Cleared each time the collection is reset by StartCollecting or LoadColletion.
	 */
	private ArrayList<String> mTempCollection = new ArrayList<String>();

	/**
	 * Private, so MultiMedia() is the only way to obtain an instance.
	 */
	private MuMeHolder() {

	}

	/**
	 * Returns the live list itself, not a copy, so changes a caller makes go straight into the
	 * collection.
	 */
	public synchronized ArrayList<CollectionItem> getCurrCollection() {
		return mCurrCollection;
	}

	/**
	 * Allocates the list that SaveCollection clears and fills; calling SaveCollection before this
	 * throws inside its try and nothing is saved.
	 */
	public final void Init() {
		mPicTable = new ArrayList<MultimediaItem>();
	}

	/**
	 * Returns the one shared instance and creates it on the first call.
	 */
	public static MuMeHolder MultiMedia() {
		if (sPics == null) {
			sPics = new MuMeHolder();
		}
		return sPics;
	}

	/**
	 * Stores the current flag before switching adding off, so ResumeCollecting can restore the
	 * earlier state instead of forcing collecting on.
	 */
	public final void PauseCollecting() {
		mOldCollect = mCollecting;
		mCollecting = false;
	}

	public final void ResumeCollecting() {
		mCollecting = mOldCollect;
	}

	/**
	 * A positive subject ID reloads that subject's stored attachments into a fresh list. Zero or a
	 * negative ID starts an empty list, for example for a subject not yet stored. Collecting is
	 * switched on in both cases, even if the load failed.
	 */
	public final synchronized void StartCollecting(int inSubjectID, ExecuteEngine inPS, String inDeviceIndex) {
		mSurvey = inPS;
		mDeviceIndex = inDeviceIndex;

		if (inSubjectID > 0) {
			LoadColletion(inSubjectID);
		} else {
			mCurrCollection = new ArrayList<CollectionItem>();
			mTempCollection.clear();
		}

		// notify that adding is now allowed
		mCollecting = true;

		Logger.LogMessage(R.string.ERROR_MMH001I);
	}

	/**
	 * Removes every entry for the question whose iteration matches, deleting each entry's file
	 * through RemoveFromCollection. The type filter applies only when inType is non-null, and
	 * types are compared by getValue(). Errors are logged, not thrown.
	 */
	public final synchronized void RemoveFromCollectionByQuestionID(int inQuestionID, Integer inIterationIdx,
			String inIterationValue, eAttachmentType inType, String inExtraInfo) {
		try {
			if (mCurrCollection != null) {
				boolean checkForType = inType != null && inType != null;
				// run from end to start so we can remove w/o screwing the index
				for (int i = mCurrCollection.size() - 1; i >= 0; i--) {
					// The list is walked from the end so that removing index i does not shift the
					// entries still to be checked.
					CollectionItem currItem = mCurrCollection.get(i);
					// An entry with an empty iteration value matches when inIterationIdx is null
					// or equals its index. An entry with an iteration value matches only on an
					// equal inIterationValue. Example: an entry for question 7 with index 2 and no
					// value matches (7, null) and (7, 2) but not (7, 3).
					if (currItem != null && currItem.getQuestionID() == inQuestionID
							&& (!checkForType || (currItem.getType() != null && currItem.getType() != null && (currItem.getType().getValue() == inType.getValue())))
					// iteration compare
							&& ((DotNetToJavaStringHelper.isNullOrEmpty(currItem.getIterationValue())
									&& (inIterationIdx == null || inIterationIdx == (currItem.getIterationIdx()))) ||
							// use iteration value
							(!DotNetToJavaStringHelper.isNullOrEmpty(currItem.getIterationValue()) && DotNetToJavaStringHelper.stringsEqual(currItem.getIterationValue(),
									inIterationValue)))) {
						// The removal also logs the action and deletes the entry's file from disk.
						RemoveFromCollection(i, inExtraInfo);
					}
				}
			}
		} catch (Exception ex) {
			// Any failure during the scan ends it, so entries later in the walk (lower indexes)
			// may stay in the list.
			Logger.LogError(R.string.ERROR_MMH004E, new Object[] { Utils.GetException(ex) });
		}
	}

	/**
	 * Uses the same question and iteration rule as RemoveFromCollectionByQuestionID, without a
	 * type filter, and returns every match in list order. The result is an empty array when
	 * nothing matches.
	 */
	public final synchronized CollectionItem[] GetFromCollection(ExecuteQuestion inQuestion, Integer inIterationIdx, String inIterationValue) {
		ArrayList<CollectionItem> retVal = new ArrayList<CollectionItem>();

		// When the caller gives no iteration at all, the question's preset iteration value is
		// used, so entries keyed by that value also match.
		if ((inIterationIdx == null) && (inIterationValue == null)) {
			inIterationValue = inQuestion.getPreSetIterationValue();
		}

		for (int i = 0; mCurrCollection != null && i < mCurrCollection.size(); i++) {
			CollectionItem currItem = mCurrCollection.get(i);
			if ((currItem.getQuestionID() == inQuestion.getID())
					&& ((DotNetToJavaStringHelper.isNullOrEmpty(currItem.getIterationValue()) && (inIterationIdx == null || inIterationIdx == (currItem.getIterationIdx()))) ||
					// use iteration value
					(!DotNetToJavaStringHelper.isNullOrEmpty(currItem.getIterationValue()) && DotNetToJavaStringHelper.stringsEqual(
							currItem.getIterationValue(), inIterationValue)))) {
				retVal.add(mCurrCollection.get(i));
			}
		}

		return retVal.toArray(new CollectionItem[retVal.size()]);
	}

	/**
	 * An index of -1 or one at or past the list size does nothing. FindInCollection returns -1 for
	 * "not found", so its result can be passed straight in.
	 */
	final synchronized void RemoveFromCollection(int inIdx, String inExtraInfo) {
		if (inIdx != -1 && inIdx < mCurrCollection.size()) {
			CollectionItem currItem = mCurrCollection.get(inIdx);

			try {
				// A logging failure is swallowed so that the file and the entry are still removed.
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.AttachmentRemoved, mSurvey,
						mDeviceIndex,
						String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] Path: [%s], ExtraInfo: [%s]", currItem.getName(), currItem.getQuestionID(),
								currItem.getIterationValue(), Utils.GetPathRelativeToApp(currItem.getItemPath()), inExtraInfo));
			} catch (Exception ex) {
			}

			String inPath = currItem.getItemPath();

			// Guid.Empty stands in for the survey ID when no engine is set. The delete result is
			// not checked, so the entry is removed even if the file could not be deleted.
			DeleteFileSafe(inPath, mSurvey != null ? mSurvey.getUsableSurveyID() : Guid.Empty, mDeviceIndex, inExtraInfo);
			mCurrCollection.remove(inIdx);

			OnRemoved(inPath);
		}
	}

	private void OnRemoved(String inPath) {

	}

	/**
	 * Returns the first entry matching the question and iteration rule, and writes its index to
	 * outIdx; when none matches it returns null and leaves outIdx at -1.
	 */
	private synchronized CollectionItem FindInCollection(int inQuestionID, Integer inIterationIdx, String inIterationValue,
			RefObject<Integer> outIdx) {
		CollectionItem retVal = null;

		outIdx.argvalue = -1;
		for (int i = 0; mCurrCollection != null && retVal == null && i < mCurrCollection.size(); i++) {
			CollectionItem currItem = mCurrCollection.get(i);
			// attachment per question ID. Either no iteration value (QuestionID == ResultID && iterationwalue == null)
			// or pre set iteration value (iterationValue matchs the result
			// ID)
			if ((currItem.getQuestionID() == inQuestionID)
					&& ((DotNetToJavaStringHelper.isNullOrEmpty(currItem.getIterationValue()) && (inIterationIdx == null || inIterationIdx == (currItem
							.getIterationIdx()))) ||
					// use iteration value
					(!DotNetToJavaStringHelper.isNullOrEmpty(currItem.getIterationValue()) && DotNetToJavaStringHelper.stringsEqual(currItem.getIterationValue(),
							inIterationValue)))) {
				outIdx.argvalue = i;
				retVal = mCurrCollection.get(i);
			}
		}
		return retVal;
	}

	/**
	 * Shortcut that lists the paths of the current collection.
	 */
	public final String[] GetCollectionPaths() {
		return GetCollectionPaths(null);
	}

	/**
	 * Uses the given list, or the current collection when it is null. Null or blank paths are
	 * skipped and the rest are trimmed, so the result can be shorter than the list.
	 */
	public final synchronized String[] GetCollectionPaths(List<CollectionItem> inItems) {
		ArrayList<String> items = new ArrayList<String>();

		for (CollectionItem item : (inItems == null ? mCurrCollection : inItems)) {
			if (item.getItemPath() != null && !item.getItemPath().trim().equals("")) {
				items.add(item.getItemPath().trim());
			}
		}
		return items.toArray(new String[items.size()]);
	}

	/**
	 * Shortcut that lists the names of the current collection.
	 */
	public final String[] GetCollectionNames() {
		return GetCollectionNames(null);
	}

	/**
	 * Same as the path version but for names: null or blank names are dropped and the others are
	 * trimmed.
	 */
	public final synchronized String[] GetCollectionNames(List<CollectionItem> inItems) {
		ArrayList<String> items = new ArrayList<String>();

		for (CollectionItem item : (inItems == null ? mCurrCollection : inItems)) {
			if (item.getName() != null && !item.getName().trim().equals("")) {
				items.add(item.getName().trim());
			}
		}
		return items.toArray(new String[items.size()]);
	}

	/**
	 * Matches the file path ignoring case and stops at the first hit. outIdx is -1 when nothing
	 * matches.
	 */
	private synchronized CollectionItem FindInCollection(String inFilePath, RefObject<Integer> outIdx) {
		CollectionItem retVal = null;

		outIdx.argvalue = -1;
		for (int i = 0; mCurrCollection != null && retVal == null && i < mCurrCollection.size(); i++) {
			CollectionItem currItem = mCurrCollection.get(i);

			if (currItem.getItemPath().compareToIgnoreCase(inFilePath) == 0) {
				outIdx.argvalue = i;
				retVal = mCurrCollection.get(i);
			}
		}
		return retVal;
	}

	/**
	 * Finds the first entry whose name equals inName ignoring case. outIdx is -1 when nothing
	 * matches.
	 */
	private synchronized CollectionItem FindInCollectionByName(String inName, RefObject<Integer> outIdx) {
		CollectionItem retVal = null;

		outIdx.argvalue = -1;
		for (int i = 0; mCurrCollection != null && retVal == null && i < mCurrCollection.size(); i++) {
			CollectionItem currItem = mCurrCollection.get(i);

			if (currItem.getName().compareToIgnoreCase(inName) == 0) {
				outIdx.argvalue = i;
				retVal = mCurrCollection.get(i);
			}
		}
		return retVal;
	}

	/**
	 * Returns -1 when no entry has that name. Otherwise it returns the entry's file size, cast
	 * from long to int.
	 */
	public final synchronized int GetAttachmentSizeByName(String inName) {
		int retVal = -1;

		RefObject<Integer> idxRef = new RefObject<Integer>(0);
		CollectionItem item = FindInCollectionByName(inName, idxRef);

		if (item != null) {
			retVal = (int) item.GetFileSize();
		}
		return retVal;
	}

	/**
	 * Returns -1 when no entry has that name. Otherwise it returns the item's recording length,
	 * and any error text comes back through oueError.
	 */
	public final synchronized int GetAttachmentLengthByName(String inName, RefObject<String> oueError) {
		int retVal = -1;
		RefObject<Integer> idxRef = new RefObject<Integer>(0);
		CollectionItem item = FindInCollectionByName(inName, idxRef);

		if (item != null) {
			retVal = item.GetRecordingLength(oueError);
		}

		return retVal;
	}

	/**
	 * Adds a file, or updates the entry that already has it. The file path, compared ignoring
	 * case, identifies an entry, so adding the same file again changes its details instead of
	 * duplicating it. Returns false with a message when collecting is off or the new file is too
	 * big.
	 */
	public final synchronized boolean AddToCollection(String inFilePath, String inName, String inDescription, int inQuestionID,
			eAttachmentType inType, int inFlags, int inIterationIDx, String inIterationValue, String inExtraInfo, RefObject<String> outError) {
		boolean retVal = false;

		// Reset first so that a successful call always leaves an empty error string.
		outError.argvalue = "";

		if (mCollecting && mCurrCollection != null) {
			RefObject<Integer> idxRef = new RefObject<Integer>(0);

			CollectionItem collItem = FindInCollection(inFilePath, idxRef);
			int idx = idxRef.argvalue;
			// if not found, create the Item
			if (collItem == null) {
				CollectionItem newItem = new CollectionItem(inFilePath, inQuestionID, inName, inDescription, inType, inFlags, inIterationIDx, inIterationValue,
						false);

				// Only new entries are size-checked; an existing entry is updated without a new
				// check.
				if (FileSizeIsOK(newItem.GetFileSize())) {
					// add
					try {
						SubjectLogManager.GetInstance().AddLog(
								SubjectLogManager.eSubjectLogAction.AttachmentAdded,
								mSurvey,
								mDeviceIndex,
								String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] IterationValue[%s] Path: [%s] ExtraInfo: [%s]", inName, inQuestionID,
										inIterationIDx, inIterationValue, Utils.GetPathRelativeToApp(inFilePath), inExtraInfo));
					} catch (Exception ex) {
					}

					mCurrCollection.add(newItem);
					OnAdded(inFilePath);

					retVal = true;
				} else {
					// The message reports the limit in megabytes next to the file's own formatted
					// size.
					outError.argvalue = String.format(
							"File is too big. Max File Size: %s MB Current file size: %s. If you are using a camera please adjust your camera settings.",
							GenInfo.getMaxFileSizeMegs(), Utils.GetFileSizeString(newItem.GetFileSize()));
				}
			} else {
				// it is found, so update its details
				collItem.setDescription(inDescription);
				// The entry is changed in place, so any array returned earlier by
				// GetFromCollection sees the new values.
				collItem.setName(inName);
				collItem.setQuestionID(inQuestionID);
				collItem.setType(inType);
				collItem.setFlags(inFlags);
				collItem.setIterationIdx(inIterationIDx);
				collItem.setIterationValue(inIterationValue);
				// Runs after every field has been set, so it works from the new type and flags.
				collItem.FixType();

				retVal = true;
			}
		} else {
			outError.argvalue = "Multimedia not allowed (by design)";
		}

		return retVal;
	}

	private void OnAdded(String inFilePath) {

	}

	/**
	 * Returns "" for a null or blank name and when no entry has that name, matching ignoring case
	 * after trimming.
	 */
	public final String FindPathByName(String inName) {
		if (inName != null && !inName.trim().equals("")) {
			inName = inName.trim();
			RefObject<Integer> idxRef = new RefObject<Integer>(0);
			CollectionItem item = FindInCollectionByName(inName, idxRef);
			idxRef.argvalue.intValue();

			return (item != null) ? item.getItemPath() : "";
		} else {
			return "";
		}
	}

	/**
	 * Returns true when an entry with that path, compared ignoring case, existed. That entry is
	 * then removed and its file deleted.
	 */
	public final boolean RemoveByPath(String inPath, String inExtraInfo) {
		RefObject<Integer> idxRef = new RefObject<Integer>(0);
		CollectionItem item = FindInCollection(inPath, idxRef);
		int idx = idxRef.argvalue;
		boolean retVal = false;

		if (item != null) {
			RemoveFromCollection(idx, inExtraInfo);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Returns 0 while collecting is off, even when the list still holds entries, for example after
	 * StopCollecting.
	 */
	public final synchronized int GetCollectionCount() {
		int retVal = 0;
		if (mCollecting) {
			retVal = mCurrCollection.size();
		}
		return retVal;
	}

	/**
	 * Deletes the file of every entry, including entries already saved, but only when the device
	 * index matches ignoring case; otherwise it only logs that the request was ignored. The
	 * entries stay in mCurrCollection.
	 */
	public final synchronized void CancelCollecting(Guid inSurveyID, String inDeviceIndex) {
		try {
			Logger.LogMessage(R.string.ERROR_MMH058I);
			if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(mDeviceIndex, inDeviceIndex)) {
				for (CollectionItem item : mCurrCollection) {
					DeleteFileSafe(item.getItemPath(), inSurveyID, inDeviceIndex, "Cancel Collecting");
				}
			} else {
				try {
					SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.AttachmentCollectionDeleteIgnored, inSurveyID,
							inDeviceIndex,
							String.format("CancelCollecting DeviceIndex mismatch! Requested[%1$s], Current[%2$s]", inDeviceIndex, mDeviceIndex));
				} catch (Exception ex) {
				}
			}
		} catch (RuntimeException ex) {
			Logger.LogError(R.string.ERROR_MMH005E, new Object[] { Utils.GetException(ex) });
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_MMH006E, new Object[] { Utils.GetException(ex) });
		}

		// These resets run after the try, so collecting ends even when the deletion loop threw.
		mSurvey = null;
		mDeviceIndex = null;
		mCollecting = false;
	}

	/**
	 * On a device index match, deletes only the files of entries not yet marked saved. Entries
	 * loaded by LoadColletion and those passed through VerifyItem are marked saved, so their files
	 * stay. The list and the collecting state do not change.
	 */
	public final synchronized void RemoveUnsavedFiles(Guid inSurveyID, String inDeviceIndex) {
		try {
			Logger.LogMessage(R.string.ERROR_MMH067I);
			if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(mDeviceIndex, inDeviceIndex)) {
				for (CollectionItem item : mCurrCollection) {
					if (!item.getIsSaved()) {
						DeleteFileSafe(item.getItemPath(), inSurveyID, inDeviceIndex, "Unsaved File");
					}
				}
			} else {
				try {
					SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.AttachmentCollectionDeleteIgnored, inSurveyID,
							inDeviceIndex,
							String.format("RemoveUnsavedFiles DeviceIndex mismatch! Requested[%1$s], Current[%2$s]", inDeviceIndex, mDeviceIndex));
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_MMH006E, new Object[] { Utils.GetException(ex) });
		}

	}

	/**
	 * Ends collecting but keeps mDeviceIndex and the entries, so a later CancelCollecting with the
	 * same device index can still delete their files.
	 */
	public final void StopCollecting() {
		try {
			mSurvey = null;

			Logger.LogMessage(R.string.ERROR_MMH057I);
		} catch (RuntimeException ex) {
			Logger.LogError(R.string.ERROR_MMH007E, new Object[] { Utils.GetException(ex) });
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_MMH008E, new Object[] { Utils.GetException(ex) });
		}

		mCollecting = false;
	}

	/**
	 * Returns false when the path is not an existing regular file, for example when it is missing
	 * or is a directory, or when an exception occurs. A null path makes the File constructor throw
	 * NullPointerException, which is caught and logged. Only a path that reached delete() is
	 * written to the subject log.
	 */
	public boolean DeleteFileSafe(String inPath, Guid inSurveyID, String inDeviceIndex, String inReason) {

		boolean retVal = false;
		File file;
		try {
			file = new File(inPath);
			if (!file.isFile()) {
				return retVal;
			}
			file = new File(inPath);
			file.delete();
			retVal = true;

		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_MMH009E, new Object[] { Utils.GetException(ex) });
			return retVal;
		}

		try {
			SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.AttachmentFileDeleted, inSurveyID, inDeviceIndex,
					String.format("FilePath[%1$s], Reason[%2$s]", inPath, inReason));
		} catch (Exception ex) {
		}
		return retVal;
	}

	/**
	 * A negative maximum means no limit, and a size of zero or less always passes. Otherwise the
	 * file must be strictly smaller than the limit: with a limit of 100, a size of 99 passes and a
	 * size of 100 fails.
	 */
	public static final boolean FileSizeIsOK(long inFileSize) {
		boolean retVal;
		if (GenInfo.getMaxFileSizeBytes() < 0 || inFileSize <= 0) {
			retVal = true;
		} else {
			long maxFileSize = GenInfo.getMaxFileSizeBytes();
			retVal = (inFileSize < maxFileSize);
		}

		return retVal;
	}

	/**
	 * Needs mSurvey set and Init() called. Without them the loop or clear throws, the error is
	 * logged and nothing is written. Each entry is verified, the accepted ones replace the
	 * subject's stored attachments in one database call, and with inKeepRunning the collection is
	 * reloaded from the database.
	 */
	public final synchronized void SaveCollection(int inSubjectID, Guid inSurveyID, boolean inKeepRunning) {

		try {
			Logger.LogMessage(R.string.ERROR_MMH011I, inSubjectID, inSurveyID.toString());

			try {
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.AttachmentCollectionSaving, mSurvey,
						mDeviceIndex,
						String.format("Count[%1$s]", mCurrCollection != null ? Integer.valueOf(mCurrCollection.size()) : "NULL"));
			} catch (Exception ex) {
			}

			// Clears the previous save's items so each call writes only the current collection.
			mPicTable.clear();

			int index = 0;
			for (CollectionItem item : mCurrCollection) {
				// VerifyItem returns null for a missing or too-big file. Such entries are left out
				// of the save but stay in mCurrCollection.
				MultimediaItem muItem = VerifyItem(item, inSubjectID, inSurveyID, mDeviceIndex, mSurvey.getSurvey().mName, index, false, "SaveCollection");

				if (muItem != null) {
					// The index grows only for accepted items, so stored indexes have no gaps.
					// Example: A accepted, B missing, C accepted gives A index 0 and C index 1.
					index++;
					mPicTable.add(muItem);
				}
			}

			// add+delete
			if (!Database.GetInstance().DeleteAndAddAttachements(inSubjectID, mPicTable, UILogic.GetInstance().GetSurveyor().getID())) {
				try {
					SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.AttachmentSavedFailedFULL, mSurvey, mDeviceIndex, "failed to write all");
				} catch (Exception ex) {

				}
				// A failed write is logged but not retried; the collecting flag below still
				// follows inKeepRunning.
				Logger.LogError(R.string.ERROR_MMH048E, new Object[] { Integer.valueOf(inSubjectID) });
			} else {
				try {
					SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.AttachmentCollectionSaved, mSurvey,
							mDeviceIndex,
							String.format("Count[%1$s/%2$s]", mPicTable.size(), mCurrCollection != null ? Integer.valueOf(mCurrCollection.size()) : "NULL"));
					// sPics is this same instance, since the constructor is private. The emulator
					// message sits inside the try, so a failure there is swallowed.
					sPics.mSurvey.DoEmulatorMessage(String.format("Attachments Collection Saved, Count[%1$s/%2$s]", mPicTable.size(),
							mCurrCollection != null ? Integer.valueOf(mCurrCollection.size()) : "NULL"));
				} catch (Exception ex) {
				}
			}

			// Reloading gives a new list built from what the database now holds, with every entry
			// marked as saved.
			if (inKeepRunning) {
				LoadColletion(inSubjectID);
			}
			Logger.LogMessage(R.string.ERROR_MMH015I, inSubjectID, inSubjectID, inSurveyID.toString());
		} catch (RuntimeException ex) {
			Logger.LogError(R.string.ERROR_MMH016E, new Object[] { Integer.valueOf(inSubjectID), Utils.GetException(ex) });
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_MMH017E, new Object[] { Integer.valueOf(inSubjectID), Utils.GetException(ex) });
		}

		// Set after the try, so a save that threw still ends or keeps the session as requested.
		mCollecting = inKeepRunning;

		if (!mCollecting) {
			mSurvey = null;
			mDeviceIndex = null;
		}
	}

	/**
	 * Drops all entries without deleting their files and leaves the collecting flag as it is.
	 */
	public synchronized void ClearCollection() {
		mCurrCollection = new ArrayList<CollectionItem>();
	}

	/**
	 * Replaces the collection with the subject's stored attachments. Each entry is built with true
	 * as the last constructor argument, where AddToCollection passes false. Returns false only
	 * when an exception is caught.
	 */
	private synchronized boolean LoadColletion(int inSubjectID) {
		boolean retVal = false;
		try {
			// get the DB items
			MultimediaItem[] items = GetPictures(inSubjectID);

			mCurrCollection = new ArrayList<CollectionItem>();
			mTempCollection.clear();

			// When GetPictures returns null (already logged there), the collection is left empty
			// and the load still counts as successful.
			if (items != null) {
				for (MultimediaItem item : items) {
					mCurrCollection.add(new CollectionItem(item.getFullPath(), item.getQuestionID(), item.getName(), item.getDescription(), item.getType(), item
							.getFlags(), item.getIterationIdx(), item.getIterationValue(), true));
				}
			}
			retVal = true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_MMH018E, new Object[] { Integer.valueOf(inSubjectID), Utils.GetException(ex) });
		}

		return retVal;
	}

	/**
	 * Arrays of different lengths return false without touching the database. A database failure
	 * is logged but still returns true, and a null array throws, which is caught and returns
	 * false.
	 */
	public final boolean ChangeSubjectIDsAndMark(int[] inOldSubjectIDs, int[] inSubjectIDs) {
		boolean retVal = false;
		try {
			Logger.LogMessage(R.string.ERROR_MMH019I);
			if (inOldSubjectIDs.length == inSubjectIDs.length) {
				if (!Database.GetInstance().ChangeSubjectIDAndMark(inOldSubjectIDs, inSubjectIDs)) {
					Logger.LogError(R.string.ERROR_MMH049E);
				}
				retVal = true;
			}
			Logger.LogMessage(R.string.ERROR_MMH020I, retVal, inOldSubjectIDs.length, inSubjectIDs.length);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_MMH021E, new Object[] { Utils.GetException(ex) });
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Deletes each subject's files first and then its database rows. A failed row delete is only
	 * logged, so the result is false only when an exception escapes.
	 */
	public final boolean RemoveSubjectIDs(int[] inSubjectIDs, Guid inSurveyID, String inDeviceIndex) {
		try {
			Logger.LogMessage(R.string.ERROR_MMH022I);
			for (int subID : inSubjectIDs) {
				MultimediaItem[] items = GetPictures(subID);
				if (items != null) {
					for (MultimediaItem item : items) {
						DeleteFileSafe(item.getFullPath(), inSurveyID, inDeviceIndex, "Remove Subject");
					}
				}
			}

			if (!Database.GetInstance().DeleteAttachmentsBySubjectIDs(inSubjectIDs)) {
				Logger.LogError(R.string.ERROR_MMH050E);
			}

			Logger.LogMessage(R.string.ERROR_MMH023I);
			return true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_MMH024E, new Object[] { Utils.GetException(ex) });
		}
		return false;
	}

	// get the pictures of a subject
	public final MultimediaItem[] GetPictures(int inSubjectID) {
		// Returns null both when the database returns null and when a RuntimeException is caught;
		// callers check for null.
		MultimediaItem[] retVal = null;
		synchronized (this) {
			try {
				retVal = Database.GetInstance().GetSubjectAttachments(this, inSubjectID);
				if (retVal == null) {
					Logger.LogError(R.string.ERROR_MMH056E, new Object[] { Integer.valueOf(inSubjectID) });
				}
			} catch (RuntimeException ex) {
				Logger.LogError(R.string.ERROR_MMH025E, new Object[] { Integer.valueOf(inSubjectID), Utils.GetException(ex) });
			}

			return retVal;
		}
	}

	// get all the attachments marked for uploading to server
	public final MultimediaItem[] GetAllMarkedPictures(Guid inSurveyorID) {
		// Because inNoMax is true and both size filters are false, every marked attachment whose
		// file exists is returned; kMaxPicsSize does not cap the result here.
		return GetMarkedPictures(inSurveyorID, kMaxPicsSize, false, false, true);
	}

	/**
	 * Collects marked attachments until their total size reaches inMaxSize, unless inNoMax. The
	 * check runs before each item, so the last one can push the total over the cap. Example: cap
	 * 100 and sizes 60, 60, 30 accept the first two (total 120) and never look at the third.
	 * inOnlySmall keeps sizes below the cap and inOnlyBig keeps sizes at or above it.
	 */
	private MultimediaItem[] GetMarkedPictures(Guid inSurveyorID, int inMaxSize, boolean inOnlySmall, boolean inOnlyBig, boolean inNoMax) {
		MultimediaItem[] retVal = null;
		synchronized (this) {
			try {
				Logger.LogMessage(R.string.ERROR_MMH026I);

				MultimediaItem[] picturesTable = Database.GetInstance().GetMarkedAttachments(this, inSurveyorID);
				ArrayList<MultimediaItem> list = new ArrayList<MultimediaItem>();
				int size = 0;

				if (picturesTable != null) {
					for (int i = 0; (inNoMax || size < inMaxSize) && i < picturesTable.length; i++) {
						// check up to 5 times whether the file exists
						MultimediaItem pic = picturesTable[i];
						int numOfTries = 0;
						// Up to five existence checks, with no pause between them; the first
						// success breaks out.
						for (; numOfTries < 5; numOfTries++) {
							if (pic.getExists()) {
								// A filtered-out item is only logged; it adds nothing to the total
								// and is not returned.
								if (!(inOnlySmall && pic.getSize() >= inMaxSize || inOnlyBig && pic.getSize() < inMaxSize)) {
									Logger.DebugLogMessage(R.string.ERROR_MMH028I, new Object[] { Utils.GetPathRelativeToApp(pic.getFullPath()), Integer.valueOf(pic.getSubjectID()) });
									size += pic.getSize();
									list.add(pic);
								} else {
									Logger.DebugLogMessage(R.string.ERROR_MMH027I, new Object[] { Utils.GetPathRelativeToApp(pic.getFullPath()), Integer.valueOf(pic.getSubjectID()) });
								}
								break;
							}
						}

						// the file was never found, remove it from the db
						if (numOfTries == 5) {
							// Reached only when all five checks failed. The row is removed from
							// the database and the item is not returned.
							if (!Database.GetInstance().DeleteAttachmentsByIDs(new int[] { pic.getID() })) {
								Logger.LogError(R.string.ERROR_MMH051E, new Object[] { Integer.valueOf(pic.getSubjectID()) });
							} else {
								try {
									SubjectLogManager.GetInstance().AddLog(
											SubjectLogManager.eSubjectLogAction.AttachmentDeleted,
											pic.getSurveyID(),
											pic.getDeviceIndex(),
											String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] Path: [%s]", pic.getName(), pic.getQuestionID(),
													pic.getIterationValue(), pic.getFullPath()));
								} catch (Exception ex) {
								}

							}
							Logger.DebugLogMessage(R.string.ERROR_MMH029I, new Object[] { Utils.GetPathRelativeToApp(pic.getFullPath()), Integer.valueOf(pic.getSubjectID()) });
						}

					}
				} else {
					Logger.LogError(R.string.ERROR_MMH054E, new Object[] { inSurveyorID.toString() });
				}
				// An empty array comes back when the database returned nothing; null comes back
				// only when a RuntimeException is caught.
				retVal = list.toArray(new MultimediaItem[list.size()]);

				Logger.LogMessage(R.string.ERROR_MMH030I, picturesTable != null ? picturesTable.length : 0, retVal.length);
			} catch (RuntimeException ex) {
				Logger.LogError(R.string.ERROR_MMH031E, new Object[] { Utils.GetException(ex) });
			}

			return retVal;
		}
	}

	/**
	 * Returns every server attachment whose file exists. A row whose file is never found is
	 * deleted from the database and reported to the server as not found.
	 */
	public final MultimediaItem[] GetServerPictures(Guid inSurveyor) {
		MultimediaItem[] retVal = null;
		synchronized (this) {
			try {
				Logger.LogMessage(R.string.ERROR_MMH032I, inSurveyor);

				MultimediaItem[] picturesTable = Database.GetInstance().GetServerAttachments(this, inSurveyor);

				ArrayList<MultimediaItem> list = new ArrayList<MultimediaItem>();
				if (picturesTable != null) {
					for (int i = 0; i < picturesTable.length; i++) {
						// check up to 5 times whether the file exists
						MultimediaItem pic = picturesTable[i];
						int numOfTries = 0;
						for (; numOfTries < 5; numOfTries++) {
							if (pic.getExists()) {
								Logger.LogMessage(R.string.ERROR_MMH033I, Utils.GetPathRelativeToApp(pic.getFullPath()), pic.getSubjectID());
								list.add(pic);
								break;
							}
						}

						// the file was never found, remove it from the db
						if (numOfTries == 5) {
							if (!Database.GetInstance().DeleteAttachmentsByIDs(new int[] { pic.getID() })) {
								Logger.LogError(R.string.ERROR_MMH052E, new Object[] { Integer.valueOf(pic.getSubjectID()) });
							} else {
								// inform the server that this attachment was not found
								try {
									SubjectLogManager.GetInstance().AddLog(
											SubjectLogManager.eSubjectLogAction.AttachmentDeleted,
											pic.getSurveyID(),
											pic.getDeviceIndex(),
											String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] Path: [%s]", pic.getName(), pic.getQuestionID(),
													pic.getIterationValue(), pic.getFullPath()));
								} catch (Exception ex) {
								}
								try {
									// The server is told only after the local row was deleted. A
									// failure here goes to the server log and does not stop the
									// scan.
									WebService.GetInstance().DeleteResultAttachment(pic.getServerID(),pic.getSurveyID(), pic.getSubjectID(),
											String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] Path: [%s] WAS NOT FOUND ON DEVICE", pic.getName(), pic.getQuestionID(), pic.getIterationValue(), pic.getFullPath()));
								} catch (Exception ex) {
									ServerLogManager.GetInstance().AddServerLog("Could not DeleteResultAttachment [%s] Exception [%s]", new Object[] { Integer.valueOf(pic.getServerID()), Utils.GetException(ex) });
									
								}
							 
							}
							Logger.LogMessage(R.string.ERROR_MMH034I, pic.getFullPath(), pic.getSubjectID());
						}
					}
				} else {
					Logger.LogError(R.string.ERROR_MMH053E, new Object[] { inSurveyor.toString() });
				}
				retVal = list.toArray(new MultimediaItem[list.size()]);
				// The log reports the count returned followed by the count read from the database.
				Logger.LogMessage(R.string.ERROR_MMH035I, retVal.length, picturesTable != null ? picturesTable.length : 0);

			} catch (RuntimeException ex) {
				Utils.GetException(ex);
				Logger.LogMessage(R.string.ERROR_MMH036E, Utils.GetException(ex));
			}

			return retVal;
		}
	}

	private void watcherRenamed(String inFile) {

	}

	private void OnChanged(String inOldName, String inPath) {

	}

	// get all the pictures
	public final MultimediaItem[] GetPictures() {
		// Returns all stored attachments, or null when the database returns null or a
		// RuntimeException is caught.
		MultimediaItem[] retVal = null;
		synchronized (this) {
			try {
				// read pictures info from DB
				retVal = Database.GetInstance().GetAttachments(this);

				if (retVal == null) {
					Logger.LogError(R.string.ERROR_MMH055E);
				}
			} catch (RuntimeException ex) {
				Logger.LogMessage(R.string.ERROR_MMH037E, Utils.GetException(ex));

			}
			return retVal;
		}

	}

	/**
	 * Wraps the single item in an array so it goes through the same file and database removal.
	 */
	public final boolean RemovePicture(MultimediaItem inPic) {
		return RemovePictures(new MultimediaItem[] { inPic });
	}

	/**
	 * Deletes each item's file, then removes all their rows by ID in one database call. The result
	 * reflects only that call; failed file deletions do not change it. A RuntimeException is
	 * logged and leaves false.
	 */
	public final boolean RemovePictures(MultimediaItem[] inPics) {
		boolean retVal = false;
		synchronized (this) {
			try {
				Logger.LogMessage(R.string.ERROR_MMH038I);
				ArrayList<Integer> ids = new ArrayList<Integer>();
				for (MultimediaItem picture : inPics) {
					Logger.DebugLogMessage(R.string.ERROR_MMH039I, new Object[] { Utils.GetPathRelativeToApp(picture.getFullPath()) });
					DeleteFileSafe(picture.getFullPath(), picture.getSurveyID(), picture.getDeviceIndex(), "Remove Pictures");
					ids.add(picture.getID());
				}

				// mark in DB
				retVal = Database.GetInstance().DeleteAttachmentsByIDs(ids);

				Logger.LogMessage(R.string.ERROR_MMH040I, retVal, ids.size(), inPics.length);
			} catch (RuntimeException ex) {
				Logger.LogMessage(R.string.ERROR_MMH041E, Utils.GetException(ex));
			}
		}

		return retVal;
	}

	/**
	 * Returns true whenever the database update completes without throwing.
	 */
	public final boolean UpdateTranseferBytes(MultimediaItem[] inPics) {

		boolean retVal;
		try {
			Logger.DebugLogMessage(R.string.ERROR_MMH042I);
			Database.GetInstance().UpdateAttachmentBytesTransfered(inPics);
			Logger.DebugLogMessage(R.string.ERROR_MMH043I);
			retVal = true;
		} catch (Exception ex) {
			Logger.LogMessage(R.string.ERROR_MMH044E, Utils.GetException(ex));
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Returns true whenever the database update completes without throwing; the log records how
	 * many items were passed.
	 */
	public final boolean UpdateServerIDs(ArrayList<MultimediaItem> inPics) {

		boolean retVal;
		try {
			Logger.LogMessage(R.string.ERROR_MMH045I);
			Database.GetInstance().UpdateAttachmentServerID(inPics);
			retVal = true;
			Logger.LogMessage(R.string.ERROR_MMH046I, inPics.size());
		} catch (Exception ex) {
			Logger.LogMessage(R.string.ERROR_MMH047E, Utils.GetException(ex));
			retVal = false;
		}

		return retVal;
	}

	/**
	 * outCount gets the database count. A count of zero or more returns the short data format
	 * string; a negative count or an exception returns the no-data string. Example: a count of -1
	 * gives the no-data string with outCount left at -1.
	 */
	public String GetAttachCountFormat(Guid inSurveyID, Guid inSurveyorID, RefObject<Integer> outCount) {
		String retVal = null;
		outCount.argvalue = 0;
		try {
			outCount.argvalue = Database.GetInstance().GetAttachmentsCount(inSurveyID, inSurveyorID);
			if (outCount.argvalue >= 0) {
				retVal = STGApp.getInstance().getResources().getString(R.string.mume_attach_data_fmt_short);
			}

		} catch (Exception ex) {
		}
		if (retVal == null) {
			retVal = STGApp.getInstance().getResources().getString(R.string.mume_attach_nodata);
		}
		return retVal;
	}

	/**
	 * Turns an entry into a record ready for storage, or returns null when the file is missing
	 * after five checks or is too big. The saved log entry is written only for an entry not yet
	 * marked saved, so saving the same collection again does not log it twice. The input entry
	 * itself is changed: it is marked saved and may gain a flag.
	 */
	public static MultimediaItem VerifyItem(CollectionItem inItem, int inSubjectID, Guid inSurveyID, String inDisplayDeviceIndex, String inSurveyName, int inIndex, boolean inAfterCancel, String inSource) {
		int numOfTries = 0;
		MultimediaItem retVal = null;
		for (; numOfTries < 5; numOfTries++) {
			// check up to 5 times whether the file exists
			if (inItem.getExists()) {
				// A too-big file is logged as not saved and is not marked saved, so a later
				// RemoveUnsavedFiles can still delete it.
				if (FileSizeIsOK(inItem.GetFileSize())) {
					// log it if isnt saved already
					boolean shouldLog = !inItem.getIsSaved();
					if (shouldLog) {
						try {
							SubjectLogManager.GetInstance().AddLog(
									inAfterCancel ? SubjectLogManager.eSubjectLogAction.AttachmentSavedBackup : SubjectLogManager.eSubjectLogAction.AttachmentSaved,
									inSurveyID,
									inDisplayDeviceIndex,
									String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] FileSize[%s - %s] Source[%s] Path: [%s]", inItem.getName(),
											inItem.getQuestionID(), inItem.getIterationValue(), Utils.GetFileSizeString(inItem.GetFileSize()), inItem
													.GetFileSize(), inSource, Utils.GetPathRelativeToApp(inItem.getItemPath())));
						} catch (Exception ex) {
						}

					}
					// Marked before the record is built, so the entry counts as saved from here
					// on.
					inItem.setIsSaved(true);
					if (inAfterCancel) {
						// Adding the flag with OR keeps the existing flags, and setting it again
						// changes nothing.
						inItem.setFlags(inItem.getFlags() | eResultAttachmentFlags.AddedAfterCancel.getValue());
					}

					// tell the emulator that we are adding attachments
					if (sPics != null && sPics.mSurvey != null) {
						// log the emulator message only if the item is not saved.
						if (shouldLog) {
							// Sent only for entries saved for the first time, matching the log
							// condition above.
							sPics.mSurvey.DoEmulatorMessage(String.format("saving attachment Question[%s] Name[%s] Iteration[%s] IterationValue[%s] Size[%s (%s)] Path[%s]",
									inItem.mQuestionID,
									inItem.mName,
									inItem.mIterationIdx,
									inItem.mIterationValue,
									Utils.GetFileSizeString(inItem.GetFileSize()),
									inItem.GetFileSize(),
									Utils.GetPathRelativeToApp(inItem.mItemPath)));
						}
					} else {
						Logger.DebugLogMessage(R.string.ERROR_MMH012I, new Object[] { Integer.valueOf(inSubjectID), inItem.getItemPath() });
					}

					// Built with -1 as its first argument and a fresh Guid. inIndex is the
					// caller's position among accepted items.
					retVal = new MultimediaItem(-1, inItem.getItemPath(), inSubjectID, inSurveyID, inIndex, inItem.getQuestionID(), inItem.getName(), inItem
							.getDescription(), inItem.getType(), inItem.getFlags(), inItem.getIterationIdx(), inDisplayDeviceIndex, inSurveyName, new Guid(), inItem
							.getIterationValue());
				} else {
					// tell the emulator that we are adding attachments
					if (sPics != null && sPics.mSurvey != null) {
						sPics.mSurvey.DoEmulatorMessage(String
								.format("not saving attachment, file size too big. Question[%s] Name[%s] Iteration[%s] IterationValue[%s] Size[%s (%s)] MaxFileSize[%s], Path[%s]",
										inItem.mQuestionID,
										inItem.mName,
										inItem.mIterationIdx,
										inItem.mIterationValue,
										Utils.GetFileSizeString(inItem.GetFileSize()),
										inItem.GetFileSize(),
										GenInfo.getMaxFileSizeMegs(),
										Utils.GetPathRelativeToApp(inItem.mItemPath)));
					} else {
						Logger.LogMessage(R.string.ERROR_MMH013I, inSubjectID, inItem.getItemPath(), GenInfo.getMaxFileSizeMegs(),
								Utils.GetFileSizeString(inItem.GetFileSize()));
					}
					try {
						SubjectLogManager.GetInstance().AddLog(
								SubjectLogManager.eSubjectLogAction.AttachmentNotSavedTooBig,
								inSurveyID,
								inDisplayDeviceIndex,
								String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] FileSize[%s - %s] Path: [%s]", inItem.getName(), inItem.getQuestionID(),
										inItem.getIterationValue(), Utils.GetFileSizeString(inItem.GetFileSize()), inItem.GetFileSize(), Utils
												.GetPathRelativeToApp(inItem.getItemPath())));
					} catch (Exception ex) {
					}

				}
				// Ends the checks on the first one that finds the file, whether or not the size
				// was accepted.
				break;
			}
		}
		// numOfTries is 5 only when no check found the file, so only missing files reach this
		// branch.
		if (numOfTries == 5) {
			// tell the emulator that we are adding attachments
			if (sPics != null && sPics.mSurvey != null) {
				sPics.mSurvey.DoEmulatorMessage(String.format("not saving attachment, no file. Question[%s] Name[%s] Iteration[%s] IterationValue[%s] Size[%s (%s)] Path[%s]",
						inItem.mQuestionID,
						inItem.mName,
						inItem.mIterationIdx,
						inItem.mIterationValue,
						Utils.GetFileSizeString(inItem.GetFileSize()),
						inItem.GetFileSize(),
						Utils.GetPathRelativeToApp(inItem.mItemPath)));
			} else {
				// Without an engine, the missing file goes to the plain log instead of an emulator
				// message.
				Logger.LogMessage(R.string.ERROR_MMH014I, inSubjectID, inItem.getItemPath());
			}
			try {
				SubjectLogManager.GetInstance().AddLog(
						SubjectLogManager.eSubjectLogAction.AttachmentNotSavedNotFound,
						inSurveyID,
						inDisplayDeviceIndex,
						String.format("Name: [%s] QuestionID: [%s] Iteration: [%s] Path: [%s]", inItem.getName(), inItem.getQuestionID(), inItem.getIterationValue(), Utils
								.GetPathRelativeToApp(inItem.getItemPath())));
			} catch (Exception ex) {
			}
		}
		return retVal;
	}

}
