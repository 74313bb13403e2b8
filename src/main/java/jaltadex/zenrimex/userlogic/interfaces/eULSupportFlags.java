/*
 * Support features get single-bit codes that can be OR-ed into a mask, and each constructor
 * registers its constant in a table for forValue.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eULSupportFlags {
	None(0),
	Attachments(1),
	Serial(2),
	GPS(4),
	Pictures(8),
	Video(0x10),
	Sound(0x20),
	Recording(0x40),
	ExternalProcess(0x80),
	Prompt(0x100),
	Ask(0x200);

	private int intValue;
	private static java.util.HashMap<Integer, eULSupportFlags> mappings;

	private synchronized static java.util.HashMap<Integer, eULSupportFlags> getMappings() {
		if (mappings == null) {
			mappings = new java.util.HashMap<Integer, eULSupportFlags>();
		}
		return mappings;
	}

	private eULSupportFlags(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Only exact codes resolve; a mask such as 6 (Serial plus GPS) returns null.
	 */
	public static eULSupportFlags forValue(int value) {
		return getMappings().get(value);
	}
}
