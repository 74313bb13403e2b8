/*
 * Child survey flags None, 0, and the bits 1 and 2, with a value-to-constant map filled during
 * construction.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eChildSurveyFlags
{
	None(0),
	DontAllowEdit(1),
	IsFollowup(2);
	private int intValue;
	private static HashMap<Integer, eChildSurveyFlags> mappings;
	private static synchronized HashMap<Integer, eChildSurveyFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eChildSurveyFlags>();
		}
		return mappings;
	}
	private eChildSurveyFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Only exact listed values resolve; 3, both bits set, returns null.
	 */
	public static eChildSurveyFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
