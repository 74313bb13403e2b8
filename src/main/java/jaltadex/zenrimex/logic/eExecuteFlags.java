/*
 * Execution flags None (0) and eight single bits from 1 to 128, combinable into one int; forValue
 * maps back single values via a constructor-filled map.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eExecuteFlags
{
	None(0),
	OneRun(1),
	AutoConduct(2),
	BorderlessQuestions(4),
	BorderlessSurvey(8),
	BorderlessNavBar(16),
	AllowModify(32),
	HideQuestionNumber(64),
	MinimumSpaces(128);
	private int intValue;
	private static HashMap<Integer, eExecuteFlags> mappings;
	private static synchronized HashMap<Integer, eExecuteFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eExecuteFlags>();
		}
		return mappings;
	}
	private eExecuteFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * A combined value such as 6 (AutoConduct plus BorderlessQuestions) returns null.
	 */
	public static eExecuteFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
