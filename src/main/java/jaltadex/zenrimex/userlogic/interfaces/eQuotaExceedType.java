/*
 * Gives the three quota-exceed kinds codes 0 to 2, each registered in a shared table by its
 * constructor so forValue can turn a code back into a constant.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import java.util.HashMap;

public enum eQuotaExceedType {
	None(0), ExceedTarget(1), ExceedExceed(2);

	private int intValue;
	private static java.util.HashMap<Integer, Enum> mappings;

	public static synchronized HashMap<Integer, Enum> getMappings() {
		if (mappings == null) {
			mappings = new java.util.HashMap<Integer, Enum>();
		}
		return mappings;
	}

	private eQuotaExceedType(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Codes outside 0 to 2 return null.
	 */
	public static eQuotaExceedType forValue(int value) {
		return (eQuotaExceedType) getMappings().get(value);
	}
}
