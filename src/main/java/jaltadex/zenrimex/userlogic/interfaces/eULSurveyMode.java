/*
 * Survey modes are coded 0 to 3 and registered into a public shared table by each constructor;
 * forValue casts the raw Enum entry back and returns null for unknown codes.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import java.util.HashMap;

public enum eULSurveyMode {
	Draft(0), Test(1), Production(2), 

	
	
	
	Closed(3);

	private int intValue;
	private static java.util.HashMap<Integer, Enum> mappings;

	public static synchronized HashMap<Integer, Enum> getMappings() {
		if (mappings == null) {
			mappings = new java.util.HashMap<Integer, Enum>();
		}
		return mappings;
	}

	private eULSurveyMode(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eULSurveyMode forValue(int value) {
		return (eULSurveyMode) getMappings().get(value);
	}
}
