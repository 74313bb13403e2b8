/*
 * Gives serial start options codes 0 to 2 through a table that the constructors fill.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eSerialStartFlags {
	None(0),
	PauseFile(1),
	AppendFile(2);

	private int intValue;
	private static java.util.HashMap<Integer, eSerialStartFlags> mappings;

	private synchronized static java.util.HashMap<Integer, eSerialStartFlags> getMappings() {
		if (mappings == null) {
			mappings = new java.util.HashMap<Integer, eSerialStartFlags>();
		}
		return mappings;
	}

	private eSerialStartFlags(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Only the three listed codes resolve; 3, for example, returns null.
	 */
	public static eSerialStartFlags forValue(int value) {
		return getMappings().get(value);
	}
}
