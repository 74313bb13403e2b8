/*
 * Defines web instance page options as hex bit flags 0x1 to 0x40 that combine into one mask, and
 * maps single bits back through a map the constructor fills.
 */
package jaltadex.zenrimex.logic;

public enum eWebInstanceFlags
{
	UseDefaultPages(0x1),
	UseMyFinishHtml(0x2),
	UseMyCancelHtml(0x4),
	UseMyFilterHtml(0x8),
	UseMyNonActiveHtml(0x10),
	UseMyErrorHtml(0x20),
	UseMyAlreadyConductedHtml(0x40),
	;

	private static java.util.HashMap<Integer, eWebInstanceFlags> mappings;
	private static synchronized java.util.HashMap<Integer, eWebInstanceFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, eWebInstanceFlags>();
		}
		return mappings;
	}
	private int intValue;
	eWebInstanceFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * There is no zero constant, so forValue(0) returns null, as does any multi-bit mask such as
	 * 0x3.
	 */
	public static eWebInstanceFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
