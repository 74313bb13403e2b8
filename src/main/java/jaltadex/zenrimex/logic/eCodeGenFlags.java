/*
 * Code generation flags None (0) and NoHTML (1), registered in a map by their constructors for
 * lookup by value.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eCodeGenFlags
{
	None(0),
	NoHTML(1);
	private int intValue;
	private static HashMap<Integer, eCodeGenFlags> mappings;
	private static synchronized HashMap<Integer, eCodeGenFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eCodeGenFlags>();
		}
		return mappings;
	}
	private eCodeGenFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Any value other than 0 or 1 returns null.
	 */
	public static eCodeGenFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
