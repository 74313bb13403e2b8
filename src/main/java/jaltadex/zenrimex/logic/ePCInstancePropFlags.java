/*
 * Single-bit flags from 0x2 to 0x2000, with no constant for 0x1 or 0, each registered by value in
 * a static map read back by forValue.
 */
package jaltadex.zenrimex.logic;

public enum ePCInstancePropFlags {
	PCClientMaximized(0x2),
	PCWindowIsFixedSize(0x4),
	HorizontalFlowLayout(0x8),

	IsTableLayout(0x10),
	HideClock(0x20),
	HideButtons(0x40),
	HideControlBox(0x80),
	HideStatusPanel(0x100),
	TakeFullScreen(0x200),
	ShowResetButton(0x400),
	RunInLoop(0x800),
	HideVirtualKeyboard(0x1000),
	NoPassForReset(0x2000),
;
	/**
	 * Must have no initializer: the constructors fill it before later static initializers run, so
	 * an initializer would replace the filled map with an empty one.
	 */
	private static java.util.HashMap<Integer, ePCInstancePropFlags> mappings;
	private static java.util.HashMap<Integer, ePCInstancePropFlags> getMappings() {
		synchronized (ePCInstancePropFlags.class) {
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, ePCInstancePropFlags>();
			}
		}
		return mappings;
	}

	private int intValue;
	private ePCInstancePropFlags(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static ePCInstancePropFlags forValue(int value) {
		return getMappings().get(value);
	}
}
