/*
 * Holds one pending message for a user: an ID, a date, a text payload and a message type.
 * SetFieldData fills one field per name, matched ignoring case, and SaveFieldsToXML writes the
 * same names back, with the date as UTC text and the type as its constant name.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

import java.util.Date;

public class UserPendingMessageWire extends XMLSerializable {

	private static final String ObjectName = "UserPendingMessagesWire";
	private int ID;
	private Date Date;
	private String Data;
	private eUserPendingMessageType MsgType;

	public int GetID() {
		return ID;
	}

	public Date GetDate() {
		return Date;
	}

	public String GetData() {
		return Data;
	}

	public eUserPendingMessageType GetMessageType() {
		return MsgType;
	}

	@Override
	public String GetObjectName() {
		return ObjectName;
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue) {
		if (inFieldName.equalsIgnoreCase("ID")) {
			ID = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("Date")) {
			Date = XMLConvert.StringToDate(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("Data")) {
			Data = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("MsgType")) {
			// The field name is matched ignoring case, but valueOf needs the exact constant name,
			// so "sendlog" or an unknown name throws IllegalArgumentException.
			MsgType = eUserPendingMessageType.valueOf(inFieldValue);
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception {
		inSerializer.Add("ID", ID);
		inSerializer.Add("Date", XMLConvert.DateToStringUTC(Date));
		inSerializer.Add("Data", Data);
		// MsgType must be set before saving; it is written by name, as SetFieldData reads it.
		inSerializer.Add("MsgType", MsgType.name());

	}

	@Override
	public String[] GetNestedCollections() {
		return null;
	}

}
