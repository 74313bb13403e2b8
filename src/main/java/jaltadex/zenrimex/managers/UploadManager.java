/*
 * Uploads survey results to the server in chunks and queues subject progress reports for later
 * delivery. UploadData wraps UploadDataInner with start and end entries in the subject log. The
 * inner method picks an offline or online provider by sync type. It then loops: ask the database
 * for the next chunk, send it, report each subject's outcome and close the chunk, then handle
 * attachments and the action log. Progress reports are queued through MiscDataManager and
 * delivered in batches by the nested handler that CreateInstance registers.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;

import jaltadex.zenrimex.LogSender;
import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.DAL.SubjectInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.RefObjectIntArray;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.UploadProviders.IUploadProvider;
import jaltadex.zenrimex.managers.UploadProviders.OfflineUploadProvider;
import jaltadex.zenrimex.managers.UploadProviders.OnlineUploadProvider;
import jaltadex.zenrimex.managers.extras.MiscDataUploadHandler;
import jaltadex.zenrimex.managers.extras.eMiscDataType;
import jaltadex.zenrimex.services.WebService;
import jaltadex.zenrimex.services.helpers.OnServerSyncResultsProgress;
import jaltadex.zenrimex.services.proxy.CAPISubjectProgressReportWire;
import jaltadex.zenrimex.services.proxy.SubjectReturnWire;

import java.util.Hashtable;
import java.util.List;

public class UploadManager {
	/**
	 * Static, so every instance shares it; UploadDataInner holds it for the whole upload, so two
	 * syncs never interleave chunks or swap mUploadProvider partway through a run.
	 */
	private final static Object getResultsLock = new Object(); // Serializes result uploads
	private static UploadManager sInstance;
	/**
	 * Replaced on every upload and left in place afterwards, so IsSyncingAttachments reports on
	 * the most recent upload's provider; it is null until the first upload.
	 */
	private IUploadProvider mUploadProvider;

	private UploadManager(Context inContext) {
		mContext = inContext;
	}

	/**
	 * Each call replaces the singleton and registers a fresh UploadHandler for progress reports,
	 * so queued reports can only be delivered after this has run.
	 */
	public static UploadManager CreateInstance(Context inContext) {
		sInstance = new UploadManager(inContext);
		MiscDataManager.Manager().RegisterMiscData(eMiscDataType.SubjectProgressReport, new UploadHandler());
		return sInstance;
	}

	/**
	 * Returns null until CreateInstance has been called.
	 */
	public static UploadManager GetInstance() {
		return sInstance;
	}

	public boolean IsSyncingAttachments() {
		return mUploadProvider != null && mUploadProvider.IsSyncingAttachments();
	}

	private final Context mContext;

	/**
	 * Failures while logging are swallowed in both places, so they never change the result. If
	 * UploadDataInner throws, the finally block still writes the end entry, with Success false and
	 * whatever the out values held at that point, and then the exception propagates.
	 */
	public boolean UploadData(UILogic.SyncData inSyncData, RefObject<UILogic.eSyncError> outSyncError, RefObject<String> outErrorMsg) {
		boolean retVal = false;
		try {
			SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.SyncResultsStart, inSyncData.SurveyID, "",
					String.format("UserID[%1$s]", inSyncData.Surveyor.getUserID()));
		} catch (Exception e) {
		}
		try {
			retVal = UploadDataInner(inSyncData, outSyncError, outErrorMsg);
		} finally {
			try {
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.SyncResultsEnd, inSyncData.SurveyID, "",
						String.format("Success[%1$s], UserID[%2$s], Error[%3$s], Message[%4$s] ", retVal,
								inSyncData.Surveyor.getUserID(), outSyncError.argvalue, outErrorMsg.argvalue));
			} catch (Exception e) {
			}
		}
		return retVal;
	}

	private boolean UploadDataInner(UILogic.SyncData inSyncData, RefObject<UILogic.eSyncError> outSyncError, RefObject<String> outErrorMsg) {
		Logger.LogMessage(R.string.ERROR_UM001I, inSyncData.SurveyID.toString(), inSyncData.Surveyor.getID().toString());
		synchronized (getResultsLock) {
			// Offline uploads use OfflineUploadProvider, while online and imported-offline uploads
			// share OnlineUploadProvider; any other sync type throws, and no chunk is fetched.
			switch (inSyncData.SyncDetails.SyncType) {
			case UploadOffline:
				mUploadProvider = new OfflineUploadProvider();
				break;
			case UploadOnline:
			case UploadImportedOffline:
				mUploadProvider = new OnlineUploadProvider(mContext);
				break;
			default:
				throw new RuntimeException("Should not call this method");
			}

			RefObjectIntArray outCompletedSubjectIDs = new RefObjectIntArray(null);
			RefObjectIntArray outCurrentSubjectIDs = new RefObjectIntArray(null);
			RefObjectIntArray outCurrentTaksIDs = new RefObjectIntArray(null);
			// Resets the outs so a fully successful run reports None and an empty message, even if
			// the caller passed stale values.
			outErrorMsg.argvalue = "";
			outSyncError.argvalue = UILogic.eSyncError.None;
			boolean isFirst = true;
			// The first call passes true and later ones pass false. Each call fills the three ID
			// arrays for the chunk it returns, and a null return means nothing remains, which ends
			// the loop.
			STGObjectsHashmap resultsDsToSend = Database.GetInstance().ChunkStart(inSyncData, true, outCurrentSubjectIDs,
					outCompletedSubjectIDs, outCurrentTaksIDs);
			boolean allGood = true;
			// Stops at the first chunk the provider fails to upload; chunks not yet fetched are
			// not attempted in this run.
			while (allGood && resultsDsToSend != null) {
				Logger.LogMessage(R.string.ERROR_UM002I, outCurrentSubjectIDs.argvalue != null ? outCurrentSubjectIDs.argvalue.length : 0,
						outCurrentTaksIDs.argvalue != null ? outCurrentTaksIDs.argvalue.length : 0);
				// get Buckets for the completed subjects (and not for interrupted subjects)
				try {
					// Buckets are added only for completed subjects, not interrupted ones; a
					// failure to build them is only logged, so the chunk is still sent without
					// them.
					if (outCompletedSubjectIDs.argvalue != null && outCompletedSubjectIDs.argvalue.length > 0)
						resultsDsToSend.put("BucketSubjects", BucketManager.GetInstance().GetBucketsDataTableForSubjects(outCompletedSubjectIDs.argvalue));
				} catch (Exception ex) {
					Logger.LogError(R.string.ERROR_UM003E, Utils.GetException(ex));
				}
				if (isFirst) {
					isFirst = false;
				}
				RefObject<Hashtable<Integer, SubjectReturnWire>> serverSubjectIDs = new RefObject<Hashtable<Integer, SubjectReturnWire>>(null);
				// serverSubjectIDs receives the server's per-subject results, which both
				// ReportSubjectInfo and ChunkEnd consume below.
				allGood = mUploadProvider.UploadData(resultsDsToSend, inSyncData, outCurrentSubjectIDs.argvalue, outCompletedSubjectIDs.argvalue,
						serverSubjectIDs, outSyncError, outErrorMsg);
				try {
					if (outCurrentSubjectIDs.argvalue != null && outCurrentSubjectIDs.argvalue.length > 0) {
						// Every subject in the chunk, completed or not, is reported with the
						// chunk's success flag and the current error message; an exception here is
						// logged and does not prevent ChunkEnd.
						SubjectInfo[] infos = Database.GetInstance().GetSubjectInfosFromSubjects(inSyncData.SurveyID, inSyncData.Surveyor.getID(),
								false, outCurrentSubjectIDs.argvalue, null, null, -1, -1);
						if (infos != null)
							for (SubjectInfo si : infos) {
								mUploadProvider.ReportSubjectInfo(si, inSyncData, allGood, serverSubjectIDs.argvalue, outErrorMsg.argvalue);
							}
					}
				} catch (Exception e) {
					Logger.LogException("GetSubjectInfos", e);
				}
				// Called for every fetched chunk, whether or not it uploaded, passing allGood and
				// the server IDs before any further ChunkStart.
				Database.GetInstance().ChunkEnd(inSyncData, allGood, outCurrentSubjectIDs.argvalue, outCurrentTaksIDs.argvalue,
						serverSubjectIDs.argvalue);
				// A new chunk is fetched only after a success; after a failure allGood already
				// ends the loop.
				if (allGood)
					resultsDsToSend = Database.GetInstance().ChunkStart(inSyncData, false, outCurrentSubjectIDs, outCompletedSubjectIDs,
							outCurrentTaksIDs);
			}
			// Finished, upload Attachments
			mUploadProvider.HandleAttachments(inSyncData, outSyncError, outErrorMsg);
			// Finished. Send Subject Actions Log
			RefObject<Integer> lastSyncedLogLine = new RefObject<Integer>(0);
			// Reached whether or not every chunk succeeded, like the attachment step above; the
			// check fills lastSyncedLogLine, which is passed on to LogSender.
			if (SubjectLogManager.GetHasSubjectLogLinesToSent(lastSyncedLogLine)) {
				LogSender.sendSubjectActionLogPart(lastSyncedLogLine.argvalue);
			}

			if (allGood) {
				Logger.LogMessage(R.string.ERROR_UM005I);
			} else {
				Logger.LogMessage(R.string.ERROR_UM006E, outErrorMsg.argvalue);
			}
			// Reflects only the chunk loop; HandleAttachments does not affect the return value,
			// although it may have written to the out parameters.
			return allGood;
		}
	}

	/**
	 * Snapshots the subject's full state into a wire and queues it for UploadHandler to send
	 * later. Returns whether MiscDataManager accepted it, and false if building the wire throws.
	 */
	public boolean AddSubjectProgressReport(Subject inSubject, boolean inDeleted) {
		boolean retVal = false;
		try {
			Logger.LogMessage(R.string.ERROR_UM034I);
			CAPISubjectProgressReportWire wire = new CAPISubjectProgressReportWire();
			wire.Deleted = Utils.BoolToInt(inDeleted);
			wire.SurveyID = inSubject.getSurveyID();
			wire.SubjectID = inSubject.getServerID();
			wire.Version = inSubject.getVersion();
			wire.LastVisitedQuesID = inSubject.getLastVisitedQuesID();
			wire.Flags = inSubject.getFlags();
			wire.CanceledOut = inSubject.getCanceledOut();
			wire.FilteredOut = inSubject.getFilteredOut();
			wire.ExceededQuota = inSubject.getExceededQuota();
			wire.Status = inSubject.getStatus().getValue();
			wire.ClientDuration = inSubject.getClientDuration();
			wire.SurveyVersion = inSubject.getSurveyVersion();
			wire.Completed = inSubject.getCompleted();
			wire.MetersFromLastInterview = inSubject.getMetersFromLastInterview();
			wire.SecondsFromLastInterview = inSubject.getSecondsFromLastInterview();
			wire.Test = inSubject.getTest();
			wire.Flags2 = inSubject.getFlags2();
			wire.QualityControlFlag = inSubject.getQualityControlFlagNew();
			wire.Name = inSubject.getName();
			wire.VisitStart = inSubject.getVisitStartOrTimeStamp();
			wire.SubmitTime = inSubject.getSubmitTime();
			wire.UniqueNum = inSubject.getUniqueNum();
			// The user ID comes from the surveyor currently held by UILogic, not from the subject.
			wire.UserID = UILogic.GetInstance().GetSurveyor().getUserID();
			wire.SubjectData = inSubject.getSubjectData();
			wire.Latitude = inSubject.getLatitude();
			wire.Longitude = inSubject.getLongitude();
			retVal = MiscDataManager.Manager().AddMiscData(eMiscDataType.SubjectProgressReport, wire);
		} catch (Exception ex) {
			Logger.LogMessage(R.string.ERROR_UM035E, Utils.GetException(ex));
		} finally {
			Logger.LogMessage(R.string.ERROR_UM036I, retVal);
		}
		return retVal;
	}

	/**
	 * Queues a minimal delete notice carrying only the server ID and unique number; the Partial
	 * flag lets UploadHandler merge it with a full report for the same subject.
	 */
	public boolean AddSubjectProgressReportDeleted(SubjectHeader inSubject, boolean inByUser) {
		boolean retVal = false;
		try {
			Logger.LogMessage(R.string.ERROR_UM038I);
			CAPISubjectProgressReportWire wire = new CAPISubjectProgressReportWire();
			wire.Deleted = Utils.BoolToInt(true);
			wire.SubjectID = inSubject.ServerID;
			wire.UniqueNum = inSubject.UniqueNum;
			// This is a partial update (for SubjectDelete)
			// We will only use the server and unique id to mark the Subject as deleted
			wire.Partial = true;
			wire.ByUser = inByUser;
			retVal = MiscDataManager.Manager().AddMiscData(eMiscDataType.SubjectProgressReport, wire);
		} catch (Exception ex) {
			Logger.LogMessage(R.string.ERROR_UM039E, Utils.GetException(ex));
		} finally {
			Logger.LogMessage(R.string.ERROR_UM040I, retVal);
		}
		return retVal;
	}

	/**
	 * Sends queued progress reports in one batch, collapsed to one wire per UniqueNum.
	 */
	private static class UploadHandler extends MiscDataUploadHandler<CAPISubjectProgressReportWire> {
		@Override
		public boolean CallBack(List<CAPISubjectProgressReportWire> inData) {
			boolean retVal = false;
			try {
				Hashtable<Guid, CAPISubjectProgressReportWire> finalData = new Hashtable<Guid, CAPISubjectProgressReportWire>();
				// Walks backwards, so for each UniqueNum the entry nearest the end of the list is
				// kept, and wires with no UniqueNum are dropped. Example: [A full1, A full2, A
				// partial delete] keeps the partial first. Then full2 replaces it, taking over its
				// Deleted and SubjectID. Then full1 is ignored, because the kept wire is no longer
				// partial.
				for (int i = inData.size() - 1; i >= 0; --i) {
					CAPISubjectProgressReportWire wire = inData.get(i);
					if (Guid.IsNullOrEmpty(wire.UniqueNum) == false) {
						if (finalData.containsKey(wire.UniqueNum)) {
							CAPISubjectProgressReportWire toSend = finalData.get(wire.UniqueNum);
							if (toSend.Partial && wire.Partial == false) {
								wire.Deleted = toSend.Deleted;
								wire.SubjectID = toSend.SubjectID;
								finalData.put(wire.UniqueNum, wire);
							}
						} else {
							finalData.put(wire.UniqueNum, wire);
						}
					}
				}
				// Counts as success only when the count the server returns equals the number of
				// distinct wires sent; any exception leaves the result false.
				int i = WebService.GetInstance().UploadSubjectProgressReport(finalData.values());
				if (i == finalData.size()) {
					retVal = true;
				} else {
					retVal = false;
				}
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_UM037E, Utils.GetException(ex));
			}

			return retVal;
		}

		@Override
		public CAPISubjectProgressReportWire CreateObject(String inXML) {
			CAPISubjectProgressReportWire retVal = null;
			try {
				retVal = new CAPISubjectProgressReportWire();
				retVal.LoadFromXML(inXML);
			} catch (Exception e) {
				retVal = null;
			}

			return retVal;
		}
	}

	/**
	 * Maps upload progress onto 0 to 100: header sending fills the first 20 percent and attachment
	 * data the remaining 80.
	 */
	public static abstract class OnServerSyncResultsProgressBase implements OnServerSyncResultsProgress {
		public abstract void ReportProgress(int inPercentage);

		/**
		 * Example: 5 of 10 headers gives 20.0*5/10 = 10. With inTotal 0 the double division gives
		 * infinity, or NaN when inCurrent is also 0, which the int cast turns into
		 * Integer.MAX_VALUE or 0.
		 */
		@Override
		public void SentHeaders(int inCurrent, int inTotal) {
			// 20%
			ReportProgress((int) ((20.0 * inCurrent) / inTotal));
		}

		/**
		 * Example: 50 percent of attachment data reports 20 + 0.8*50 = 60, and 100 reports 100.
		 */
		@Override
		public void SentAttachmentData(int inPercentage) {
			// SentHeaders is 20%, so this translate
			// 20% + 80% of the inPercentage value
			ReportProgress((int) (20.0 + (0.8 * inPercentage)));
		}
	}

}
