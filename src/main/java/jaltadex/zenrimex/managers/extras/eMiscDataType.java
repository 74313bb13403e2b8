/*
 * Maps each miscellaneous data kind to the integer stored in the Type column, and forValue does
 * the reverse lookup.
 */
package jaltadex.zenrimex.managers.extras;

import java.util.HashMap;

public enum eMiscDataType {
	GPSLocation(1), ServerLog(2), SubjectProgressReport(3);

	private int intValue;
	private static HashMap<Integer, eMiscDataType> mappings;

	/**
	 * The map is created lazily because enum constants are built before the class's static fields
	 * are set, so the constructor cannot count on an existing map.
	 */
	private static synchronized HashMap<Integer, eMiscDataType> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eMiscDataType>();
		}
		return mappings;
	}

	private eMiscDataType(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Returns null for an integer that has no constant, for example 4.
	 */
	public static eMiscDataType forValue(int value) {
		return getMappings().get(value);
	}
}
