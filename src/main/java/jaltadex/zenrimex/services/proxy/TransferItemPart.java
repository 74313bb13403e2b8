/*
 * Carries one piece of a transferred item: the item's ID, the piece's index, the item's total
 * piece count, the piece's bytes, the item type and the version. SetFieldData fills the fields
 * from XML text, and SaveFieldsToXML writes them in the same order. TransferBlock holds these
 * pieces in its Parts collection and decodes partData after loading.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

public class TransferItemPart extends XMLSerializable {
	private static final String ObjectName = "TransferItemPart";

	public void SetItemID(Guid value) {
		itemID = value;
	}

	public Guid GetItemID() {
		return itemID;
	}

	private int partIdx;

	public void SetPartIdx(int value) {
		partIdx = value;
	}

	public int GetPartIdx() {
		return partIdx;
	}

	private int itemPartCount;

	public void SetItemPartCount(int value) {
		itemPartCount = value;
	}

	public int GetItemPartCount() {
		return itemPartCount;
	}

	private byte[] partData;

	public void SetPartData(byte[] value) {
		partData = value;
	}

	public byte[] GetPartData() {
		return partData;
	}

	private eTransferItemType type;

	public void SetType(eTransferItemType value) {
		type = value;
	}

	public eTransferItemType GetType() {
		return type;
	}

	private int version;

	public void SetVersion(int value) {
		version = value;
	}

	public int GetVersion() {
		return version;
	}

	private Guid itemID;

	@Override
	public String GetObjectName() {
		return ObjectName;
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue) {
		if (inFieldName.equalsIgnoreCase("itemID")) {
			itemID = new Guid(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("partIdx")) {
			partIdx = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("itemPartCount")) {
			itemPartCount = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("partData")) {
			// partData holds the bytes of the received text, not decoded data;
			// TransferBlock.LoadNestedXml later replaces them with the Base64-decoded bytes.
			partData = inFieldValue.getBytes();
		} else if (inFieldName.equalsIgnoreCase("type")) {
			// valueOf matches the enum constant name exactly, case included, and throws
			// IllegalArgumentException for any other text. This pairs with the type.name() call in
			// SaveFieldsToXML.
			type = eTransferItemType.valueOf(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("version")) {
			version = Integer.parseInt(inFieldValue);
		}

	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception {
		inSerializer.Add("itemID", itemID);
		inSerializer.Add("partIdx", partIdx);
		inSerializer.Add("itemPartCount", itemPartCount);
		// Written as Base64, the form TransferBlock.LoadNestedXml decodes back into raw bytes. A
		// null partData gives an empty element.
		inSerializer.Add("partData", partData);
		// type must be set before saving, because name() is called on it.
		inSerializer.Add("type", type.name());
		inSerializer.Add("version", version);

	}

	@Override
	public String[] GetNestedCollections() {
		return null;
	}

	@Override
	public String toString() {
		// dataLength reports partData.length, so a part holding three bytes shows dataLength[3].
		String outString = String.format("%s: itemID[%s], partIdx[%s], itemPartCount[%s], dataLength[%s], type[%s], version[%s]", ObjectName, itemID, partIdx, itemPartCount, partData.length, type, version);
		return outString;
	}

}
