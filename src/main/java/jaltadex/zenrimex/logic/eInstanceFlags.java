/*
 * Instance flags as four single bits 1, 2, 4 and 8, registered in a map during construction for
 * lookup by value.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eInstanceFlags
{
	CATIMode(1),
	CantStopContinue(2),
	UseQuotas(4),
	MustFillOneOfQuotas(8);
	private int intValue;
	private static HashMap<Integer, eInstanceFlags> mappings;
	private static synchronized HashMap<Integer, eInstanceFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eInstanceFlags>();
		}
		return mappings;
	}
	private eInstanceFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * A combined value such as 12 (UseQuotas plus MustFillOneOfQuotas) returns null.
	 */
	public static eInstanceFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
