/*
 * Fifth set of survey option bits, held as long: 0x1, 0x2 and LAST at bit 62
 * (0x4000000000000000L). Each is registered in a Long-keyed lookup table.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum  eSurveyFlags5
{
	DontCaptureIP(0x1),
	ContinueNetDurationCounting(0x2),
	LAST(0x4000000000000000L),
	;

	private static HashMap<Long, eSurveyFlags5> mappings;

	private static synchronized HashMap<Long, eSurveyFlags5> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Long, eSurveyFlags5>();
		}
		return mappings;
	}

	private long intValue;

	eSurveyFlags5(long value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public long getValue()
	{
		return intValue;
	}

	public static eSurveyFlags5 forValue(long value)
	{
		return getMappings().get(value);
	}
}
