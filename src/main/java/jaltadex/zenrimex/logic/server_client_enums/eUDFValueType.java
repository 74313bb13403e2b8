/*
 * Value types 0 to 6, with euvtLast at 7 and euvtNone at 255. The constants named Integer, String
 * and Boolean are fields, so the Integer in the map's type still means java.lang.Integer.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eUDFValueType  {
	Integer(0),ShortString(1),List(2),Boolean(3),DateTime(4),String(5),Decimal(6),euvtLast(7),euvtNone(255);
	
	private static HashMap<Integer, eUDFValueType> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eUDFValueType> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eUDFValueType>();
		}
		return mappings;
	}

	private eUDFValueType(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}
	public static eUDFValueType forValue(int value) {
		return getMappings().get(value);
	}
}
