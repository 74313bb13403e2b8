/*
 * Stopped-interview upload states are coded 0 to 2; the constructors add each constant to a
 * public, lazily built table, and forValue casts the looked-up Enum back, yielding null for codes
 * outside that range.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import java.util.HashMap;

public enum eUploadOfStoppedInterviewStatus {
	Stopped(0),
	StoppedWithUpload(1),
	Completed(2);

	private int intValue;
	private static java.util.HashMap<Integer, Enum> mappings;

	public static synchronized HashMap<Integer, Enum> getMappings() {
		if (mappings == null) {
			mappings = new java.util.HashMap<Integer, Enum>();
		}
		return mappings;
	}

	private eUploadOfStoppedInterviewStatus(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eUploadOfStoppedInterviewStatus forValue(int value) {
		return (eUploadOfStoppedInterviewStatus) getMappings().get(value);
	}
}
