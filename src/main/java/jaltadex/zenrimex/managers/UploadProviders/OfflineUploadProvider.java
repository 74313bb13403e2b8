/*
 * Implements the upload contract without contacting a server. UploadData hands the batch to
 * OfflineSyncManager to write a sync file. ReportSubjectInfo writes the per-subject outcome to the
 * subject log. Attachment handling does nothing, and IsSyncingAttachments reports that none are in
 * progress.
 */
package jaltadex.zenrimex.managers.UploadProviders;

import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.SubjectInfo;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.managers.OfflineSyncManager;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.services.proxy.SubjectReturnWire;

import java.util.Hashtable;

public class OfflineUploadProvider implements IUploadProvider {

	@Override
	public boolean UploadData(STGObjectsHashmap inData, UILogic.SyncData inSyncData,
			int[] inCurrentSubjectIDs, int[] inCompleteSubjectIDs,
			RefObject<Hashtable<Integer, SubjectReturnWire>> outServerSubjectIDs,
			RefObject<UILogic.eSyncError> outSyncError, RefObject<String> outErrorMsg) {
		// Only inData, inSyncData, inCurrentSubjectIDs and outSyncError are passed on.
		// inCompleteSubjectIDs, outServerSubjectIDs and outErrorMsg are left untouched, so callers
		// receive no server IDs or error text from this provider.
		return OfflineSyncManager.GetInstance().CreateSyncFile(inData, inSyncData, inCurrentSubjectIDs, outSyncError);
	}

	@Override
	public void ReportSubjectInfo(SubjectInfo inSubjectInfo, UILogic.SyncData inSyncData, boolean inAllGood, Hashtable<Integer, SubjectReturnWire> inServerSubjectIDs, String inErrorMessage) {
		// inAllGood picks the log action: UploadedOffline with the local SubjectID and the sync
		// key, or UploadOfflineFailed with the error message.
		if (inAllGood) {
			// Exceptions from logging, including a null inSubjectInfo, are caught and dropped, so
			// a reporting problem does not reach the caller.
			try {
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.UploadedOffline, inSubjectInfo.SurveyID, inSubjectInfo.getDeviceIndex(), String.format("Local SubjectID[%1$s], SyncKey[%2$s]", inSubjectInfo.SubjectID, inSyncData.SyncKey));
			} catch (Exception e) {
			}
		} else {
			try {
				SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.UploadOfflineFailed, inSubjectInfo.SurveyID, inSubjectInfo.getDeviceIndex(),
						String.format("SubjectID[%1$s], Error[%2$s]", inSubjectInfo.SubjectID, inErrorMessage));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void HandleAttachments(UILogic.SyncData inSyncData, RefObject<UILogic.eSyncError> outSyncError, RefObject<String> outErrorMsg) {
		// nothing here
		return;
	}

	@Override
	public boolean IsSyncingAttachments() {
		// Returns a constant false, because this provider sends no attachments.
		return false;
	}

}
