/*
 * Profile scopes keyed by the ints 0 to 4, from Server through User. Each constructor adds its
 * constant to the shared map, and forValue returns null for any other int.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eUserProfileScopeType  {
	Server(0),
	Org(1),
	ExtRefNum(2),
	Group(3),
	User(4);
	
	private static HashMap<Integer, eUserProfileScopeType> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eUserProfileScopeType> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eUserProfileScopeType>();
		}
		return mappings;
	}

	private eUserProfileScopeType(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}
	public static eUserProfileScopeType forValue(int value) {
		return getMappings().get(value);
	}
}
