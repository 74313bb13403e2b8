/*
 * Group kinds as bits, where All is 0x7, the OR of Office, Surveyor and Customer. Org's 0x3 equals
 * Office | Surveyor, so a bit test for Office or Surveyor also matches Org.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eUserGroupTypeWS {
	Office(0x1), Surveyor(0x2), Org(0x3), Customer(0x4), All(0x7);

	private static HashMap<Integer, eUserGroupTypeWS> mappings;
	private int intValue;

	private static synchronized HashMap<Integer, eUserGroupTypeWS> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eUserGroupTypeWS>();
		}
		return mappings;
	}

	private eUserGroupTypeWS(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eUserGroupTypeWS forValue(int value) {
		return getMappings().get(value);
	}
}
