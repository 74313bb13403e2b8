/*
 * Field types keyed by fixed ints, where euftLast is 2, one past the real types, and euftNone sits
 * apart at 255. forValue returns null for 3 through 254.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eUDFFieldType  {
	Instance(0),Question(1),euftLast(2),euftNone(255);
	private static HashMap<Integer, eUDFFieldType> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eUDFFieldType> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eUDFFieldType>();
		}
		return mappings;
	}

	private eUDFFieldType(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}
	public static eUDFFieldType forValue(int value) {
		return getMappings().get(value);
	}
}
