/*
 * Navigation button kinds numbered 0 to 4, each registered by its constructor in a map used by
 * forValue.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eCustomButton
{
	Back(0),
	Next(1),
	Stop(2),
	Done(3),
	Last(4);
	private int intValue;
	private static HashMap<Integer, eCustomButton> mappings;
	private static synchronized HashMap<Integer, eCustomButton> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eCustomButton>();
		}
		return mappings;
	}
	private eCustomButton(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Returns null rather than throwing for a value outside 0 to 4.
	 */
	public static eCustomButton forValue(int value)
	{
		return getMappings().get(value);
	}
}
