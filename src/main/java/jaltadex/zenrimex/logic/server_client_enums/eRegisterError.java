/*
 * Result codes of a registration request, each tied to a fixed int. The constructors fill a shared
 * map so forValue can turn a received code back into its constant.
 */
package jaltadex.zenrimex.logic.server_client_enums;

import java.util.HashMap;

public enum eRegisterError {
	Error(0),
	Success(1),
	MissingUserName(2),
	MissingPassword(3),
	MissingEmail(4),
	MissingOrgName(5),
	BadEmail(6),
	OrgNameExists(7),
	MailExists(8);

	private static HashMap<Integer, eRegisterError> mappings;

	private int intValue;

	private static synchronized HashMap<Integer, eRegisterError> getMappings() {
		if (mappings == null) {
			mappings = new HashMap<Integer, eRegisterError>();
		}
		return mappings;
	}

	private eRegisterError(int value) {
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Returns null for any code outside 0 to 8.
	 */
	public static eRegisterError forValue(int value) {
		return getMappings().get(value);
	}
}
