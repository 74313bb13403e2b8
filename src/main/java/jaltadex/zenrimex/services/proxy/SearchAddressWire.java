/*
 * Carries an address search hit as two strings, the address text and its place identifier. They
 * are read from XML through SetFieldData and written back by SaveFieldsToXML. With no setters,
 * parsing is the only way to fill them, and either stays null if its element never arrives.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

public class SearchAddressWire extends XMLSerializable {
	private static final String ObjectName = "SearchAddressWire";

	private String Address;

	public String GetAddress() {
		return Address;
	}

	private String PlaceID;

	public String GetPlaceID() {
		return PlaceID;
	}

	@Override
	public String GetObjectName() {
		return ObjectName;
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue) {
		if (inFieldName.equalsIgnoreCase("Address")) {
			Address = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("PlaceID")) {
			PlaceID = inFieldValue;
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception {
		inSerializer.Add("Address", Address);
		inSerializer.Add("PlaceID", PlaceID);
	}

	@Override
	public String[] GetNestedCollections() {
		return null;
	}
}
