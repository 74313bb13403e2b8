/*
 * Two modes, Percent (0) and Total (1), with forValue falling back to Percent.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eFlagByPartialRacingType
{
	Percent(0),
	Total(1);
	private int intValue;
	private static HashMap<Integer, eFlagByPartialRacingType> mappings;
	private static synchronized HashMap<Integer, eFlagByPartialRacingType> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eFlagByPartialRacingType>();
		}
		return mappings;
	}
	private eFlagByPartialRacingType(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Unlike a plain map lookup this never returns null: 1 gives Total, while 0, 2 or -1 give
	 * Percent.
	 */
	public static eFlagByPartialRacingType forValue(int value)
	{
		return getMappings().containsKey(value) ? getMappings().get(value) : Percent;
	}
}
