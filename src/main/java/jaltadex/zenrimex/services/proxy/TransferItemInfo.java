/*
 * Plain holder for one item to transfer: file name, type, ID, version and whether it is a file.
 * The constructor derives IsURL from the type, setting it true only for AttachmentURL and
 * SubjectAnswerDataURL. FinalDownloadedSize stays -1 until other code sets it.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.compatability.Guid;

public class TransferItemInfo {
	public String FileName;
	public eTransferItemType Type;
	public Guid ItemID;
	public int Version;
	public boolean IsFile;
	public boolean IsURL;
	public long FinalDownloadedSize = -1;

	public TransferItemInfo(Guid inItemID, String inFileName, int inVersion, eTransferItemType inType, boolean inIsFile) {
		FileName = inFileName;
		Version = inVersion;
		ItemID = inItemID;
		Type = inType;
		IsFile = inIsFile;

		switch (inType) {
		case AttachmentURL:
		case SubjectAnswerDataURL:
			IsURL = true;
			break;
		default:
			IsURL = false;
			break;
		}
	}

	@Override
	public String toString() {
		return FileName;
	}

}
