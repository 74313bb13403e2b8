/*
 * Carries one block of a transfer: its size, index and count, plus a TransferItemParts collection.
 * Scalar fields arrive through SetFieldData. The Parts collection is named in GetNestedCollections
 * and filled in LoadNestedXml, which also turns each part's Base64 text into raw bytes.
 * SaveFieldsToXML writes the scalars first, then the parts wrapped in a Parts element.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

public class TransferBlock extends XMLSerializable {

	private static final String ObjectName = "TransferBlock";
	private static final String[] NestedCollections;
	static {
		NestedCollections = new String[] { "Parts" };
	}

	private int size;

	public void SetSize(int value) {
		size = value;
	}

	public int GetSize() {
		return size;
	}

	private int idx;

	public void SetIdx(int value) {
		idx = value;
	}

	public int GetIdx() {
		return idx;
	}

	/**
	 * count has a setter but no getter, so it is read back only through XML output and toString.
	 */
	private int count;

	public void SetCount(int value) {
		count = value;
	}

	private TransferItemParts parts;

	public void SetParts(TransferItemParts value) {
		parts = value;
	}

	public TransferItemParts GetParts() {
		return parts;
	}

	@Override
	public String GetObjectName() {
		return ObjectName;
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue) throws Exception {
		if (inFieldName.equalsIgnoreCase("size")) {
			size = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("idx")) {
			idx = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("count")) {
			count = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("parts")) {
			this.parts = new TransferItemParts();
			this.parts.LoadFromXML(inFieldValue);
		}

	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception {
		inSerializer.Add("size", size);
		inSerializer.Add("idx", idx);
		inSerializer.Add("count", count);

		// parts is wrapped in a "Parts" element, the name TransferItemParts.LoadFromXML looks for.
		// It must be set before saving, or SaveToXML is called on null.
		inSerializer.startTag("", "Parts");
		this.parts.SaveToXML(inSerializer, true);
		inSerializer.endTag("", "Parts");
	}

	@Override
	public String[] GetNestedCollections() {
		// Return our nested collection
		// (Loading will be done using the LoadNestedXml event)
		return NestedCollections;
	}

	@Override
	public final void LoadNestedXml(XmlReader inReader, String inElementName) throws Exception {
		if (inElementName.equalsIgnoreCase("Parts")) {
			this.parts = new TransferItemParts();
			this.parts.LoadFromXML(inReader);
			// Each part arrives with partData holding the bytes of its Base64 text, as
			// TransferItemPart.SetFieldData stores it. This loop replaces those bytes in place
			// with the decoded bytes.
			for (TransferItemPart part : this.parts) {
				part.SetPartData(Base64.decode(part.GetPartData()));
			}
		}
	}

	@Override
	public String toString() {
		String outString = String.format("%s: Size[%s], idx[%s], Count[%s], Parts[%s]", ObjectName, size, idx, count, parts);
		return outString;
	}
}
