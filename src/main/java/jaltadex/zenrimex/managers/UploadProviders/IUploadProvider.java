/*
 * Defines what an uploader must do. UploadData sends a batch of subject data and returns server
 * IDs, error kind and message through RefObject out-parameters. ReportSubjectInfo records the
 * outcome for each subject. HandleAttachments and IsSyncingAttachments cover moving attachments.
 */
package jaltadex.zenrimex.managers.UploadProviders;

import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.SubjectInfo;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.services.proxy.SubjectReturnWire;

import java.util.Hashtable;

public interface IUploadProvider {

	/// Upload data to server
	public boolean UploadData(STGObjectsHashmap inData, UILogic.SyncData inSyncData, int[] inCurrentSubjectIDs, int[] inCompleteSubjectIDs, RefObject<Hashtable<Integer, SubjectReturnWire>> outServerSubjectIDs, RefObject<UILogic.eSyncError> outSyncError, RefObject<String> outErrorMsg);
	/**
	 * inAllGood tells the implementation whether to report success or failure, and inErrorMessage
	 * carries the text for the failure case.
	 */
	public void ReportSubjectInfo(SubjectInfo inSubjectInfo, UILogic.SyncData inSyncData, boolean inAllGood, Hashtable<Integer, SubjectReturnWire> inServerSubjectIDs, String inErrorMessage);
	/**
	 * Has no return value, so failures come back only through outSyncError and outErrorMsg.
	 */
	public void HandleAttachments(UILogic.SyncData inSyncData, RefObject<UILogic.eSyncError> outSyncError, RefObject<String> outErrorMsg);
	public boolean IsSyncingAttachments();
}
