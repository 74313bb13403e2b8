/*
 * Height choices where named sizes use fixed negative codes -1 to -8 and Custom is 0, each
 * registered by value for lookup by forValue.
 */
package jaltadex.zenrimex.logic;

public enum ePanelHeight {
	Inherit(-1),
	Auto(-2),
	Small(-3),
	Regular(-4),
	Big(-5),
	Huge(-6),
	MaxPage(-7),
	Last(-8),
	Custom(0)
;
	private static java.util.HashMap<Integer, ePanelHeight> mappings;
	private static java.util.HashMap<Integer, ePanelHeight> getMappings() {
		synchronized (ePanelHeight.class) {
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, ePanelHeight>();
			}
		}
		return mappings;
	}

	private int intValue;
	private ePanelHeight(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Any other value, such as a positive height, returns null.
	 */
	public static ePanelHeight forValue(int value) {
		return getMappings().get(value);
	}
	
}
