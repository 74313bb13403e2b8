/*
 * Third logic flag set held as long values, None at 0 and SilentScreenshot at 0x1, looked up in a
 * map keyed by Long.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eLogicFlags3
{
	None(0x0000000000000000),
	SilentScreenshot(0x0000000000000001);
	private long longValue;
	private static HashMap<Long, eLogicFlags3> mappings;
	private static synchronized HashMap<Long, eLogicFlags3> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Long, eLogicFlags3>();
		}
		return mappings;
	}
	private eLogicFlags3(long value)
	{
		longValue = value;
		getMappings().put(value, this);
	}
	public long getValue()
	{
		return longValue;
	}
	/**
	 * Any int other than 0 or 1 returns null.
	 */
	public static eLogicFlags3 forValue(int value)
	{
		// keys are Long, so the lookup key must be widened
		return getMappings().get((long) value);
	}
}
