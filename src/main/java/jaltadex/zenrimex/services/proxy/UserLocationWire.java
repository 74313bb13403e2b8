/*
 * Carries one location report, with latitude, longitude, update time and an SID, between XML and
 * plain getters and setters. SetFieldData fills one field per call by a name matched ignoring
 * case, and SaveFieldsToXML writes the same four names, sending the time as UTC text through
 * XMLConvert. In debug builds both directions also log the time in several formats.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

import java.util.Date;

public class UserLocationWire extends XMLSerializable {

	private static final String ObjectName = "UserLocationWire";
	private double Latitude;
	private double Longitude;
	private Date UpdateTime;
	private int SID;

	public double GetLatitude() {
		return Latitude;
	}

	public void SetLatitude(double value) {
		Latitude = value;
	}

	public double GetLongitude() {
		return Longitude;
	}

	public void SetLongitude(double value) {
		Longitude = value;
	}

	public Date GetUpdateTime() {
		return UpdateTime;
	}

	public void SetUpdateTime(Date value) {
		UpdateTime = value;
	}

	public int GetSID() {
		return SID;
	}

	public void SetSID(int sID) {
		SID = sID;
	}

	@Override
	public String GetObjectName() {
		return ObjectName;
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue) {
		if (inFieldName.equalsIgnoreCase("Latitude")) {
			Latitude = Double.parseDouble(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("Longitude")) {
			Longitude = Double.parseDouble(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("UpdateTime")) {
			UpdateTime = XMLConvert.StringToDate(inFieldValue);
			// Only logs the raw input next to four renderings of the parsed time and changes no
			// state, so release builds read the same values without it.
			if (GenInfo.IsDebug()) {
				String a = XMLConvert.DateToStringUTCNoOffset(UpdateTime);
				String b = XMLConvert.DateToString(UpdateTime);
				String c = XMLConvert.DateToStringUTC(UpdateTime);
				String d = UpdateTime.toString();
				Logger.AddDebugTrace("+!+!+!+!+UserLocationWire::SetFieldData inValue=[%s] a=[%s] b=[%s] c=[%s] d=[%s]", inFieldValue, a, b, c, d);

			}
		} else if (inFieldName.equalsIgnoreCase("SID")) {
			SID = Integer.parseInt(inFieldValue);
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception {
		inSerializer.Add("Latitude", Latitude);
		inSerializer.Add("Longitude", Longitude);
		if (GenInfo.IsDebug()) {
			String a = XMLConvert.DateToStringUTCNoOffset(UpdateTime);
			String b = XMLConvert.DateToString(UpdateTime);
			String c = XMLConvert.DateToStringUTC(UpdateTime);
			String d = UpdateTime.toString();
			Logger.AddDebugTrace("+!+!+!+!+UserLocationWire::SaveFieldsToXML a=[%s] b=[%s] c=[%s] d=[%s]", a, b, c, d);

		}
		// The time is written as UTC text, and SetFieldData reads it back with StringToDate.
		inSerializer.Add("UpdateTime", XMLConvert.DateToStringUTC(UpdateTime));
		inSerializer.Add("SID", SID);
	}

	@Override
	public String[] GetNestedCollections() {

		return null;
	}

}
