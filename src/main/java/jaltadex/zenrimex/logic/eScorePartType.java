/*
 * Score part kinds with fixed integer codes (Score 0, Question 1), mapped back to constants
 * through a table that each constructor fills.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eScorePartType
{
	Score(0),
	Question(1);

	private static HashMap<Integer, eScorePartType> mappings;

	private static synchronized HashMap<Integer, eScorePartType> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eScorePartType>();
		}
		return mappings;
	}

	private int intValue;

	eScorePartType(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Returns null for any code that has no constant, such as 2.
	 */
	public static eScorePartType forValue(int value)
	{
		return getMappings().get(value);
	}
}
