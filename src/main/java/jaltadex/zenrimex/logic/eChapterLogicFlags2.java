/*
 * Second chapter flag set, stored as long bits 0x1, 0x2 and 0x4 and looked up through a map of
 * Long keys.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eChapterLogicFlags2
{
	OverrideSurveyUseCodingFormatForIterationExport(0x0000000000000001),
	IsReadOnly(0x0000000000000002),
	SilentScreenshot(0x0000000000000004);
	private long longValue;
	private static HashMap<Long, eChapterLogicFlags2> mappings;
	private static synchronized HashMap<Long, eChapterLogicFlags2> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Long, eChapterLogicFlags2>();
		}
		return mappings;
	}
	private eChapterLogicFlags2(long value)
	{
		longValue = value;
		getMappings().put(value, this);
	}
	public long getValue()
	{
		return longValue;
	}
	/**
	 * Only int inputs are accepted, so long values above the int range cannot be passed in;
	 * unknown or combined values, e.g. 6, return null.
	 */
	public static eChapterLogicFlags2 forValue(int value)
	{
		// keys are Long, so the lookup key must be widened
		return getMappings().get((long) value);
	}
}
