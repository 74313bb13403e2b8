/*
 * Location property flags None (0) and HideFromSurveyor (1), each added to a lookup map by its
 * constructor.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eLocationPropsFlags
{
	None(0),
	HideFromSurveyor(1);
	private int intValue;
	private static HashMap<Integer, eLocationPropsFlags> mappings;
	private static synchronized HashMap<Integer, eLocationPropsFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eLocationPropsFlags>();
		}
		return mappings;
	}
	private eLocationPropsFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Values other than 0 or 1, e.g. 2, return null.
	 */
	public static eLocationPropsFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
