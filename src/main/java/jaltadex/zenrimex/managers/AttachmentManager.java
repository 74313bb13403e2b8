/*
 * Manages server attachment headers and their files in the survey attachment folder, where each
 * file is named by its GUID plus ".atc". ClearAndInsert takes the headers from a download package,
 * fills in their lengths and stores them. HandleFiles then moves the downloaded files into place
 * and checks their size, and RemoveFiles deletes files and records on request. Headers are cached
 * in mAttachmentHdrs; getAttachmentHdrs loads the cache from the Database when it is null. A
 * length of -1 means unknown, so validation then checks only that the file exists.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.logic.SrvAttachHeader;
import jaltadex.zenrimex.logic.SrvAttachHeaders;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSurveyAttachmentType;
import jaltadex.zenrimex.services.proxy.ItemRemovingInfo;
import jaltadex.zenrimex.services.proxy.ItemRemovingInfos;
import jaltadex.zenrimex.services.proxy.ItemVerInfo;
import jaltadex.zenrimex.services.proxy.TransferItemInfo;
import jaltadex.zenrimex.services.proxy.eItemType;
import jaltadex.zenrimex.services.proxy.eTransferItemType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AttachmentManager {
	private static AttachmentManager sInstance = null;
	private Context mContext;

	public AttachmentManager(Context inContext) {
		mAttachmentHdrs = null;
		mContext = inContext;
	}

	public static AttachmentManager CreateInstance(Context inContext) {
		sInstance = new AttachmentManager(inContext);
		return sInstance;
	}

	public static AttachmentManager GetInstance() {
		return sInstance;
	}

	private final String kAttachmentSuffix = ".atc";

	/**
	 * For example, an ID whose string form is G gives the file name "G.atc".
	 */
	private String GetAttachmentFileName(Guid inAttachmentID) {
		return inAttachmentID.toString().concat(kAttachmentSuffix);
	}

	private String GetAttachmentFileFullPath(Guid inAttachmentID) {
		return Utils.PathCombine(GenInfo.GetInstance().GetSurveyAttachmentPath(), GetAttachmentFileName(inAttachmentID));
	}

	protected SrvAttachHeaders mAttachmentHdrs;
	/**
	 * Not read or written by the code shown here.
	 */
	protected boolean mWasConnected = false;

	/**
	 * Returns true when there is no package or no headers in it. Otherwise inFilesTable must hold
	 * maps at the Attachment and AttachmentURL indexes. Each length comes first from a transferred
	 * file, then from a transferred URL item, then from stored lengths.
	 */
	public boolean ClearAndInsert(STGObjectsHashmap inPackageDS, List<HashMap<Guid, TransferItemInfo>> inFilesTable) {
		boolean retVal = true;
		if (inPackageDS != null) {
			SrvAttachHeaders attachments = (SrvAttachHeaders) inPackageDS.get("SrvAttachHeaders");
			// The cache is set to the package's headers even when they are null, in which case the
			// next getAttachmentHdrs reloads from the Database.
			mAttachmentHdrs = attachments;
			if (attachments != null) {
				// Removed so the headers are not processed again by later readers of the package.
				inPackageDS.remove("SrvAttachHeaders");
				Guid id;
				TransferItemInfo info = null;
				HashMap<Guid, TransferItemInfo> attachFiles = inFilesTable.get(eTransferItemType.Attachment.getValue());
				HashMap<Guid, TransferItemInfo> attachURLs = inFilesTable.get(eTransferItemType.AttachmentURL.getValue());
				RefObject<Hashtable<Guid, Long>> lengths = new RefObject<Hashtable<Guid, Long>>(null);

				// If the stored lengths cannot be loaded, no header is inserted and the method
				// returns false.
				if (Database.GetInstance().LoadAttachmentLength(attachments, lengths)) {
					for (SrvAttachHeader header : attachments) {
							id = header.getAttachmentID();
						if (attachFiles.containsKey(id)) {
							info = attachFiles.get(id);
						} else if (attachURLs.containsKey(id)) {
							info = attachURLs.get(id);
						} else {
							info = null;
						}
						if (info != null) {
							// update the length from the transferred item
							if (info.FinalDownloadedSize != -1) {
								header.setLength(info.FinalDownloadedSize);
							}
						} else {
							if (lengths.argvalue.containsKey(header.getAttachmentID())) {
									Long length = lengths.argvalue.get(header.getAttachmentID());
								if (length != -1) {
									header.setLength(length);
								}
							} else {
								// No information on this attachment item
								Logger.LogMessage(R.string.ERROR_AM012I, header.getAttachmentID());

							}
						}
					}

					if (Database.GetInstance().InsertSrvAttachHeaders(attachments)) {
						retVal = true;
					} else {
						retVal = false;
						Logger.LogError(R.string.ERROR_AM003E);
					}
				} else {
					retVal = false;
					Logger.LogError(R.string.ERROR_AM010E);
				}

			}

		}
		return retVal;
	}

	/**
	 * Only Attachment items are handled. A failed delete is logged and the loop goes on, but an
	 * exception ends it for the remaining items.
	 */
	public void RemoveFiles(ItemRemovingInfos inRemoveInfos) {
		try {
			for (ItemRemovingInfo info : inRemoveInfos) {
				if (info.GetType() == eItemType.Attachment) {
					// get from DB, delete file, delete from DB
					if (!DeleteAttach(info.GetItemID())) {
						Logger.LogError(R.string.ERROR_AM006E, info.GetItemID());
					}
				}
			}
		} catch (Exception ex) {
			Logger.LogException("AttachmentManager::RemoveFiles", ex);
		}
	}

	/**
	 * Stops at the first item that fails to move or validate, after dropping its header from the
	 * cache and Database, so later items are not moved. Because HashMap order is unspecified,
	 * which items ran before a failure is not fixed.
	 */
	public boolean HandleFiles(HashMap<Guid, TransferItemInfo> inAttachmentTable) {
		boolean retVal = true;
		for (TransferItemInfo info : inAttachmentTable.values()) {
			String destination = GetAttachmentFileFullPath(info.ItemID);
			String source = info.FileName;
			// Any earlier copy is removed so the destination holds only the new download.
			FileManager.DeleteFile(destination);
			if (!FileManager.MoveFile(source, destination)) {
				boolean deleted = DoDeleteAttach(info.ItemID);
				Logger.LogError(R.string.ERROR_AM009E, info.ItemID, info.Version, info.Type, info.FileName, deleted);
				retVal = false;
				break;
			}

			if (!DoValidateAttachment(destination, info.FinalDownloadedSize)) {
				boolean deleted = DoDeleteAttach(info.ItemID);
				Logger.LogError(R.string.ERROR_AM011E, info.ItemID, info.Version, info.Type, info.FileName, deleted,
						info.FinalDownloadedSize, new File(destination).length());
				retVal = false;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Removes the header from the cache, loading it first if needed, then from the Database; the
	 * result reflects only the Database delete.
	 */
	private boolean DoDeleteAttach(Guid inAttachID) {
		getAttachmentHdrs().Remove(inAttachID);
		return Database.GetInstance().DeleteAttachment(inAttachID);

	}

	/**
	 * If the lookup succeeds but finds no header, nothing is deleted and true is returned. The
	 * file is deleted before the record, so when the file delete fails the record is kept.
	 */
	private boolean DeleteAttach(Guid inAttachID) {
		boolean retVal = true;
		RefObject<SrvAttachHeader> outAttachment = new RefObject<SrvAttachHeader>(null);
		if (Database.GetInstance().GetAttachment(inAttachID, outAttachment)) {
			if (outAttachment.argvalue != null) {
				if (FileManager.DeleteFile(GetAttachmentFileFullPath(inAttachID))) {
					// Delete from survey and db attachment
					if (!DoDeleteAttach(inAttachID)) {
						Logger.LogError(R.string.ERROR_AM002E, inAttachID.toString());
						retVal = false;
					}
				} else {
					Logger.LogError(R.string.ERROR_AM001E, inAttachID.toString());
					retVal = false;
				}
			}
		} else {
			Logger.LogError(R.string.ERROR_AM004E, inAttachID.toString());
			retVal = false;
		}

		return retVal;
	}

	// Returns the full path name of the attachment file.
	public String GetAttachment(eSurveyAttachmentType inType, int inID, Survey inSurvey) {
		String retVal = null;
		RefObject<Guid> outAttachmentID = new RefObject<Guid>(null);
		// The lookup is retried once after 10 ms; the retry's return value is ignored, and only
		// whether an ID was set is checked. Returns null when there is still no ID.
		if (!Database.GetInstance().GetAttachmentIDByTypeExtID(inType, inID, outAttachmentID)) {
			// Wait 10 milliseconds and check again.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Database.GetInstance().GetAttachmentIDByTypeExtID(inType, inID, outAttachmentID);
		}
		if (!Guid.IsNullOrEmpty(outAttachmentID.argvalue)) {
			retVal = GetAttachment(outAttachmentID.argvalue, inSurvey);
		}
		return retVal;
	}

	/**
	 * Scans every cached header and keeps the last match. The result is -1 when nothing matches or
	 * an exception occurs, and inSurvey is not used.
	 */
	public int GetAttachmentVersion(int inAttachExtRefKey, Survey inSurvey) {
		int retVal = -1;
		try {
			for (SrvAttachHeader hdr : getAttachmentHdrs()) {
				if (hdr.getExtRefKey() == inAttachExtRefKey) {
					retVal = hdr.getVersion();
				}
			}
		} catch (Exception e) {

		}
		return retVal;
	}

	// Returns the full path name of the attachment file.
	public String GetAttachment(Guid inID, Survey inSurvey) {
		// Unlike the type-based overload, an empty ID yields "" rather than null. The path is
		// built without checking that the file exists.
		String retVal = "";
		if (!Guid.IsNullOrEmpty(inID)) {
			retVal = GetAttachmentFileFullPath(inID);
		}
		return retVal;
	}

	public boolean ValidateAttachment(SrvAttachHeader inHeader) {
		return DoValidateAttachment(GetAttachmentFileFullPath(inHeader.getAttachmentID()), inHeader.getLength());
	}

	/**
	 * For example, an expected length of 5000 passes only for an existing 5000-byte file; -1
	 * passes for any existing file, and a missing file always fails.
	 */
	private boolean DoValidateAttachment(String inPath, long inExpectedLength) {
		File file = new File(inPath);
		return file.exists() && (inExpectedLength == -1 || inExpectedLength == file.length());
	}

	/**
	 * Reads headers straight from the Database, not from the cache. It returns null on a read
	 * failure and an empty list when no header validates.
	 */
	public List<ItemVerInfo> GetCurrentAttachmentInfo() {
		// Validations:
		// 1. We have an header for this attachment
		// 2. Disk: attachment file exists
		// 3. the length expected from the header (-1 : not set yet) equals to
		// the file's actual length
		List<SrvAttachHeader> headers = Database.GetInstance().GetSrvAttachHeaders();

		List<ItemVerInfo> retVal;
		if (headers != null) {
			retVal = new ArrayList<ItemVerInfo>(headers.size());
			for (SrvAttachHeader header : headers) {
				if (ValidateAttachment(header)) {
					retVal.add(ItemVerInfo.FromSrvAttachHeader(header));
				}
			}
		} else {
			retVal = null;
			Logger.LogError(R.string.ERROR_AM008E);
		}

		return retVal;
	}

	/**
	 * Maps each LocationStoreSqlLite header's ExtRefKey to its file path; a later header with the
	 * same key overwrites an earlier one.
	 */
	public Map<Integer, String> GetAllLocationStoreSDFPaths() {
		HashMap<Integer, String> retVal = new HashMap<Integer, String>();
		if (getAttachmentHdrs() != null) {

			SrvAttachHeader[] list = getAttachmentHdrs().GetAllByType(eSurveyAttachmentType.LocationStoreSqlLite);
			if (list != null) {
				for (SrvAttachHeader attachHeader : list) {
					String path = GetAttachment(attachHeader.getAttachmentID(), null);
					if (!DotNetToJavaStringHelper.isNullOrEmpty(path)) {
						retVal.put(attachHeader.getExtRefKey(), path);
					}
				}
			}
		}
		return retVal;
	}

	public SrvAttachHeaders getAttachmentHdrs() {
		if (mAttachmentHdrs == null) {
			LoadAttachments();
		}
		return mAttachmentHdrs;
	}

	/**
	 * On a Database failure the cache stays as an empty list rather than null, so later calls do
	 * not retry the load until the cache is replaced.
	 */
	private void LoadAttachments() {
		mAttachmentHdrs = new SrvAttachHeaders();
		List<SrvAttachHeader> headers = Database.GetInstance().GetSrvAttachHeaders();
		if (headers == null) {
			Logger.LogError(R.string.ERROR_AM008E);
			return;
		}
		for (SrvAttachHeader hdr : headers) {
			mAttachmentHdrs.add(hdr);
		}
	}
}
