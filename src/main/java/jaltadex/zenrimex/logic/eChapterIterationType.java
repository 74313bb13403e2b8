/*
 * Three chapter iteration modes with explicit values 0 to 2, looked up through a map each constant
 * fills when constructed.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eChapterIterationType
{
	None(0),
	MaxIterations(1),
	Scale(2);
	private int intValue;
	private static HashMap<Integer, eChapterIterationType> mappings;
	private static synchronized HashMap<Integer, eChapterIterationType> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eChapterIterationType>();
		}
		return mappings;
	}
	private eChapterIterationType(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Returns null for any value outside 0 to 2, e.g. 5.
	 */
	public static eChapterIterationType forValue(int value)
	{
		return getMappings().get(value);
	}
}
