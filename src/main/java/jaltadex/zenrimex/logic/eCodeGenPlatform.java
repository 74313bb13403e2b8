/*
 * Code generation targets as bits 0x1, 0x2 and 0x4, with General at 0 and All at 0xFF.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eCodeGenPlatform
{
	General(0x00),
	Web(0x01),
	PC(0x02),
	PocketPC(0x04),
	All(0xFF);
	private int intValue;
	private static HashMap<Integer, eCodeGenPlatform> mappings;
	private static synchronized HashMap<Integer, eCodeGenPlatform> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eCodeGenPlatform>();
		}
		return mappings;
	}
	private eCodeGenPlatform(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Only exact values resolve: 0xFF gives All, while 0x03 (Web plus PC) gives null.
	 */
	public static eCodeGenPlatform forValue(int value)
	{
		return getMappings().get(value);
	}
}
