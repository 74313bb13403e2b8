/*
 * Scope levels 0 to 3, then eusLast at 4 and eusNone at 255, each registered in the shared map.
 * Any value from 5 to 254 looks up as null.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eUDFScope  {
	Server(0),Organization(1),Folder(2),Survey(3),eusLast(4),eusNone(255);
	
	private static HashMap<Integer, eUDFScope> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eUDFScope> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eUDFScope>();
		}
		return mappings;
	}

	private eUDFScope(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}
	public static eUDFScope forValue(int value) {
		return getMappings().get(value);
	}
}
