/*
 * Subject states keyed by fixed ints, with Unknown at -1. A boxed negative key works like any
 * other in the map, so forValue(-1) returns Unknown and any value above 3 returns null.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eSubjectState {

	Unknown(-1),
	New(0),
	InProcess(1),
	Processed(2),
	Removed(3);

	private static HashMap<Integer, eSubjectState> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eSubjectState> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eSubjectState>();
		}
		return mappings;
	}

	private eSubjectState(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eSubjectState forValue(int value) {
		return getMappings().get(value);
	}
}
