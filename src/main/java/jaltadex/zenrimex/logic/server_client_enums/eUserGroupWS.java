/*
 * Numbers are declaration order: User 0, Group 1, Both 2. forValue throws outside that range.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eUserGroupWS {
	User,Group,Both;
	
	public int getValue() {
		return this.ordinal();
	}
	public static eUserGroupWS forValue(int value) {
		return values()[value];
	}
}
