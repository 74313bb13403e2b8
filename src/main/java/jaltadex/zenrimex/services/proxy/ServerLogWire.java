/*
 * Carries one server log entry to and from XML: a message, its update time and an integer SID.
 * SetFieldData parses each incoming element by name, and SaveFieldsToXML writes the three fields
 * back out.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

import java.util.Date;

public class ServerLogWire extends XMLSerializable{
	private static final String ObjectName = "ServerLogWire";

	private String Message;
	public String GetMessage(){ return Message;}
	
	public void SetMessage(String inMessage){  Message = inMessage;}
	
	private Date UpdateTime;
	public Date GetUpdateTime(){ return UpdateTime;}
	
	public void SetUpdateTime(Date updateTime){	  UpdateTime = updateTime;	}

	private int SID;
	public int GetSID(){  return SID;	}

	public void SetSID(int sID){SID = sID;	}

	@Override
	public String GetObjectName() {
		return ObjectName;
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue) {
		if (inFieldName.equalsIgnoreCase("Message")) {
			Message = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("UpdateTime")) {
			// The date text is parsed by XMLConvert.StringToDate.
			UpdateTime = XMLConvert.StringToDate(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("SID")) {
			// A non-numeric SID throws NumberFormatException.
			SID = Integer.parseInt(inFieldValue);
		}

	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception {
		inSerializer.Add("Message", Message);
		// On output, the date is formatted as text by XMLConvert.DateToStringUTC.
		inSerializer.Add("UpdateTime", XMLConvert.DateToStringUTC(UpdateTime));
		inSerializer.Add("SID", SID);
	}

	@Override
	public String[] GetNestedCollections() {
		return null;
	}

}
