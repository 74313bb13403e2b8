/*
 * Known property kinds with short codes 0 to 11, registered by code in a map keyed by Short.
 */
package jaltadex.zenrimex.logic;

public enum ePropKnownType {
	Unknown((short)0),
	FullAddress((short)1),
	Latitude((short)2),
	Longitude((short)3),
	Country((short)4),
	State((short)5),
	City((short)6),
	ZipCode((short)7),
	Street((short)8),
	HouseNo((short)9),
	Phone((short)10),
	MobilePhone((short)11)
;
	private static java.util.HashMap<Short, ePropKnownType> mappings;
	private static java.util.HashMap<Short, ePropKnownType> getMappings() {
		synchronized (ePropKnownType.class) {
			if (mappings == null) {
				mappings = new java.util.HashMap<Short, ePropKnownType>();
			}
		}
		return mappings;
	}

	private int intValue;
	private ePropKnownType(short value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Takes a short so the boxed key is a Short and matches; cast getValue's int back first.
	 * Unknown codes give null.
	 */
	public static ePropKnownType forValue(short value) {
		return getMappings().get(value);
	}
}
