/*
 * Holds a geocoded place read from XML: a single point (PlaceLatitude, PlaceLongitude) plus the
 * north-east and south-west corners of a bounding box. The fields have getters but no setters, so
 * SetFieldData is the only way they receive values. SaveFieldsToXML writes all six back out in the
 * same order.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

public class SearchAddressPlaceWire extends XMLSerializable {
	private static final String ObjectName = "SearchAddressPlaceWire";

	/**
	 * Each coordinate stays 0.0 until its element is read.
	 */
	private double PlaceLatitude;

	public double GetPlaceLatitude() {
		return PlaceLatitude;
	}

	private double PlaceLongitude;

	public double GetPlaceLongitude() {
		return PlaceLongitude;
	}

	private double NorthEastLatitude;

	public double GetNorthEastLatitude() {
		return NorthEastLatitude;
	}

	private double NorthEastLongitude;

	public double GetNorthEastLongitude() {
		return NorthEastLongitude;
	}

	private double SouthwestLatitude;

	public double GetSouthwestLatitude() {
		return SouthwestLatitude;
	}

	private double SouthwestLongitude;

	public double GetSouthwestLongitude() {
		return SouthwestLongitude;
	}

	@Override
	public String GetObjectName() {
		return ObjectName;
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue) {
		if (inFieldName.equalsIgnoreCase("PlaceLatitude")) {
			PlaceLatitude = Double.parseDouble(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("PlaceLongitude")) {
			PlaceLongitude = Double.parseDouble(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("NorthEastLatitude")) {
			NorthEastLatitude = Double.parseDouble(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("NorthEastLongitude")) {
			NorthEastLongitude = Double.parseDouble(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("SouthwestLatitude")) {
			SouthwestLatitude = Double.parseDouble(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("SouthwestLongitude")) {
			SouthwestLongitude = Double.parseDouble(inFieldValue);
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception {
		inSerializer.Add("PlaceLatitude", PlaceLatitude);
		inSerializer.Add("PlaceLongitude", PlaceLongitude);
		inSerializer.Add("NorthEastLatitude", NorthEastLatitude);
		inSerializer.Add("NorthEastLongitude", NorthEastLongitude);
		inSerializer.Add("SouthwestLatitude", SouthwestLatitude);
		inSerializer.Add("SouthwestLongitude", SouthwestLongitude);
	}

	@Override
	public String[] GetNestedCollections() {
		return null;
	}
}
