/*
 * Stores and queries survey buckets by delegating to the Database singleton, and tells listeners
 * through mReloadEventHandler whenever the stored buckets change. The server path runs from
 * ReloadSurveyQuotasFromServer, which collects synced subject unique nums, downloads bucket data
 * through WebService, hands it to UpdateBucketsFromServerDS to insert and notify, then deletes
 * subjects the server lists. The instance is a static singleton: GetInstance returns null until
 * CreateInstance has run.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.EventHandler;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.logic.BucketSubject;
import jaltadex.zenrimex.logic.BucketSubjects;
import jaltadex.zenrimex.logic.InstanceBucket;
import jaltadex.zenrimex.logic.InstanceBuckets;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.services.ServerConnection;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.proxy.TransferItemInfo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class BucketManager {

	private Context mContext = null;

	/**
	 * Set only by CreateInstance; each call replaces the previous instance.
	 */
	private static BucketManager sInstance = null;
	/**
	 * Listeners registered here are fired after bucket inserts and deletions so views can reload.
	 */
	public EventHandler mReloadEventHandler = new EventHandler();

	public BucketManager(Context inContext) {
		mContext = inContext;
	}

	public static BucketManager CreateInstance(Context inContext) {
		sInstance = new BucketManager(inContext);
		return sInstance;
	}

	public static BucketManager GetInstance() {
		return sInstance;
	}

	public InstanceBuckets GetBuckets() {
		InstanceBuckets instanceBuckets = Database.GetInstance().GetBuckets();
		return instanceBuckets;
	}

	public int GetBucketCount(int inBucketId, Guid inSurveyID, String inUserID, int inIgnoreSubjectID, boolean inExcludeIncompleteSubjects) {
		return Database.GetInstance().GetBucketCount(inBucketId, inSurveyID, inUserID, inIgnoreSubjectID, inExcludeIncompleteSubjects);
	}

	public List<InstanceBucket> GetSurveyBuckets(Guid inSurveyID) {
		return Database.GetInstance().GetInstanceBuckets(inSurveyID);
	}

	/**
	 * When inHash holds exactly one non-null item, its FileName is inserted as a file path and
	 * inIsFilePath, inBucketData and inDataSet are ignored. Otherwise the passed data is inserted.
	 * Listeners are notified only when the insert reports true.
	 */
	public void UpdateBucketsFromServerDS(Guid inSurveyID, HashMap<Guid, TransferItemInfo> inHash, Boolean inIsFilePath, String inBucketData,
			STGObjectsHashmap inDataSet) {
		boolean done = false;
		// special case: a single transferred file holds the bucket data
		if (inHash != null && inHash.size() == 1) {
			// Copying the values into an array is how the single entry is picked out of the map.
			TransferItemInfo[] items = new TransferItemInfo[inHash.size()];
			inHash.values().toArray(items);
			TransferItemInfo item = items[0];
			if (item != null) {
				done = true;
				// This insert sits outside the try below, so its exceptions reach the caller
				// instead of being logged.
				if (Database.GetInstance().InsertInstanceBuckets(inSurveyID, true, item.FileName, null)) {
					// Notify that the fill buckets has changed
					NotifyInstanceBuckets();
				}
			}
		}
		try {
			if (!done && Database.GetInstance().InsertInstanceBuckets(inSurveyID, inIsFilePath, inBucketData, inDataSet)) {
				// Notify that the fill buckets has changed
				NotifyInstanceBuckets();
			}

		} catch (Exception ex) {
			Logger.LogException("UpdateBucketsFromServerDS, Exception[%1$s]", ex);

		}
	}

	/**
	 * Swallowing listener exceptions keeps a failing listener from turning a successful insert
	 * into an error.
	 */
	public void NotifyInstanceBuckets() {
		try {
			mReloadEventHandler.Notify();
		} catch (Exception ex) {
			// notification failures are ignored
		}
	}

	public BucketSubjects GetBucketsDataTableForSubjects(int[] inSubjectIDs) {

		return Database.GetInstance().GetBucketsDataTableForSubjects(inSubjectIDs);

	}

	/**
	 * The temp count update runs even for a null or empty array, while the delete runs only for a
	 * non-empty one. The deleted count is not used.
	 */
	public void DeleteSubjectsBuckets(int[] inCurrentSubjectIDs, boolean inIncreaseTempBucketCount) {

		if (inIncreaseTempBucketCount) {
			// increase UI reflected count
			Database.GetInstance().UpdateCountCurr(inCurrentSubjectIDs);
		}

		if (inCurrentSubjectIDs != null && inCurrentSubjectIDs.length > 0) {
			RefObject<Integer> deleted = new RefObject<Integer>(-1);
			Database.GetInstance().DeleteSubjectsBuckets(inCurrentSubjectIDs, deleted);
		}

		// Fired for every call, including when nothing was deleted; unlike NotifyInstanceBuckets,
		// exceptions here propagate.
		mReloadEventHandler.Notify();

	}

	public boolean UpdateBucketsForSubject(List<BucketSubject> inSubjectBuckets, int inSubjectId, RefObject<Integer> outDeletedCount) {
		return Database.GetInstance().SetBucketsForSubject(inSubjectBuckets, inSubjectId, outDeletedCount);
	}

	/**
	 * Returns true only after a successful download. It returns false when a connection check is
	 * requested and the state is not Connected, when the unique-num lookup or download fails, or
	 * when an exception is thrown, which is logged.
	 */
	public boolean ReloadSurveyQuotasFromServer(Guid inSurveyID, boolean inCheckConnection) {
		boolean retVal = false;
		try {
			if (!inCheckConnection || ServerConnection.GetInstance().GetConnectionState() == ServerConnection.eConnectionState.Connected) {
				// get the subject unique nums to select
				RefObject<List<String>> uniqueNums = new RefObject<List<String>>(null);
				if (Database.GetInstance().GetSyncedSubjectUniqueNumsForBuckets(inSurveyID, uniqueNums)) {
					RefObject<Boolean> isFilePath = new RefObject<Boolean>(null);
					RefObject<List<String>> subjectUniqueNumsToRemove = new RefObject<List<String>>(null);
					RefObject<String> bucketData = new RefObject<String>(null);
					// download the data from the server
					if (WebService.GetInstance().GetBucketData(inSurveyID, false, true, uniqueNums.argvalue, isFilePath, bucketData,
							subjectUniqueNumsToRemove)) {
						// A null hash makes UpdateBucketsFromServerDS skip its single-file branch
						// and use the downloaded data.
						UpdateBucketsFromServerDS(inSurveyID, null, isFilePath.argvalue, bucketData.argvalue, null);
						if (subjectUniqueNumsToRemove.argvalue != null) {
							// Each string is parsed as a Guid; a malformed one throws into the
							// catch and yields false even though buckets were already updated.
							for (String subjectNum : subjectUniqueNumsToRemove.argvalue)
								Database.GetInstance().DeleteSyncedBySupervisor(new Guid(subjectNum));
						}
						retVal = true;
					}
				}
			}
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_BM001E, inSurveyID.toString(), inCheckConnection, Utils.GetException(ex));
		}
		return retVal;

	}

	/**
	 * Reorders the arguments and supplies the logged-in user's ID from LoginManager.
	 */
	public int GetBucketCount(Guid inSurveyID, int inBucketId, int inIgnoreSubjectID, boolean inExcludeIncompleteSubjects) {
		return GetBucketCount(inBucketId, inSurveyID, LoginManager.getUserID(), inIgnoreSubjectID, inExcludeIncompleteSubjects);
	}

	public Hashtable<Integer, Integer> GetBucketCounts(Guid inSurveyID, boolean inExcludeIncompleteSubjects) {
		return Database.GetInstance().GetBucketCounts(inSurveyID, LoginManager.getUserID(), inExcludeIncompleteSubjects);
	}

}
