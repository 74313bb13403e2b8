/*
 * Report flags with None at 0 and two single bits, registered by value in a static map read by
 * forValue.
 */
package jaltadex.zenrimex.logic;

public enum eReportFlags {
	None(0x0),
	DoNotReportAnswer(0x1),
	DoNotReportOtherSpec(0x2),
	;
	private static java.util.HashMap<Integer, eReportFlags> mappings;

	private static java.util.HashMap<Integer, eReportFlags> getMappings() 
	{
		synchronized (eReportFlags.class) 
		{
			if (mappings == null) 
			{
				mappings = new java.util.HashMap<Integer, eReportFlags>();
			}
		}
		return mappings;
	}

	private int intValue;
	private eReportFlags(int value) 
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() 
	{
		return intValue;
	}

	/**
	 * Both bits together (0x3) have no constant and return null.
	 */
	public static eReportFlags forValue(int value) 
	{
		return getMappings().get(value);
	}

}
