/*
 * Single-bit flag constants, with None at 0, each registered in a shared map by its value so
 * forValue can map a stored number back to one constant.
 */
package jaltadex.zenrimex.logic;

public enum eNavFlags {
	None(0x0), 
	ShowHomeEnd(0x1),
	ShowCancel(0x2),
	ShowProgressBar(0x4),
	ShowClearButton(0x8),
	NoShowBack(0x10),
	;
	private static java.util.HashMap<Integer, eNavFlags> mappings;
	private static java.util.HashMap<Integer, eNavFlags> getMappings() 
	{
		synchronized (eNavFlags.class) 
		{
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, eNavFlags>();
			}
		}
		return mappings;
	}

	private int intValue;
	private eNavFlags(int value) 
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() 
	{
		return intValue;
	}

	/**
	 * Combined masks such as 0x3 match no key and give null.
	 */
	public static eNavFlags forValue(int value) 
	{
		return getMappings().get(value);
	}
}
