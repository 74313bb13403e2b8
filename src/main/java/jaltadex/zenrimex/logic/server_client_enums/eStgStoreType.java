/*
 * Store kinds keyed by fixed ints, with Unknown at 9999 rather than the next number. forValue(2)
 * through forValue(9998), and any other unlisted value, give null rather than Unknown.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eStgStoreType {
	Subjects(0), Locations(1),
	Unknown(9999);

	private static HashMap<Integer, eStgStoreType> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eStgStoreType> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eStgStoreType>();
		}
		return mappings;
	}

	private eStgStoreType(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eStgStoreType forValue(int value) {
		return getMappings().get(value);
	}
}
