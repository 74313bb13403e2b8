/*
 * Gives the quota-exceed actions integer codes 0 to 2; the constructors fill a shared table that
 * forValue reads, and getMappings exposes that table publicly.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import java.util.HashMap;

public enum eQuotaExceedActionType {
	None(0), Cancel(1), Filter(2);

	private int intValue;
	private static java.util.HashMap<Integer, Enum> mappings;

	public static synchronized HashMap<Integer, Enum> getMappings() {
		
		if (mappings == null) {
			mappings = new java.util.HashMap<Integer, Enum>();
		}
		return mappings;
	}

	private eQuotaExceedActionType(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eQuotaExceedActionType forValue(int value) {
		// Entries are stored as raw Enum, so they are cast back; an unknown code gives null.
		return (eQuotaExceedActionType) getMappings().get(value);
	}
}
