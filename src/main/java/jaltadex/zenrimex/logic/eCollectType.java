/*
 * Kinds of collected media numbered 0 to 5 in order, with Unknown at 0, resolved by value through
 * a lazily built map.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eCollectType
{
	Unknown(0),
	Picture(1),
	Sound(2),
	Video(3),
	Document(4),
	Custom(5);
	private int intValue;
	private static HashMap<Integer, eCollectType> mappings;
	private static synchronized HashMap<Integer, eCollectType> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eCollectType>();
		}
		return mappings;
	}
	private eCollectType(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Values outside 0 to 5, e.g. -1, return null.
	 */
	public static eCollectType forValue(int value)
	{
		return getMappings().get(value);
	}
}
