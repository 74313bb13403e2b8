/*
 * Field types whose explicit values 0 to 5 match their ordinals, registered by value so forValue
 * maps a stored number back.
 */
package jaltadex.zenrimex.logic;

public enum ePropFieldType {
	String(0),
	Number(1),
	Bool(2),
	Date(3),
	Text(4),
	Decimal(5),
	;
	private static java.util.HashMap<Integer, ePropFieldType> mappings;
	private static java.util.HashMap<Integer, ePropFieldType> getMappings() {
		synchronized (ePropFieldType.class) {
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, ePropFieldType>();
			}
		}
		return mappings;
	}

	private int intValue;
	private ePropFieldType(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * A value outside 0 to 5 returns null rather than throwing.
	 */
	public static ePropFieldType forValue(int value) {
		return getMappings().get(value);
	}
}
