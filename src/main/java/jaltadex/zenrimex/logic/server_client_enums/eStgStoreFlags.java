/*
 * Flag values for a store, 0 meaning None and 1 meaning StoreWithLocProps. forValue returns null
 * for any other int, including 1 combined with other bits.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eStgStoreFlags {

	None(0),
	StoreWithLocProps(1);

	private static HashMap<Integer, eStgStoreFlags> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eStgStoreFlags> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eStgStoreFlags>();
		}
		return mappings;
	}

	private eStgStoreFlags(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static eStgStoreFlags forValue(int value) {
		return getMappings().get(value);
	}
}
