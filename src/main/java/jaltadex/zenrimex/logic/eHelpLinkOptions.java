/*
 * A single help link option, Show, valued 1 and looked up through a map its constructor fills.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eHelpLinkOptions
{
	Show(1);
	private int intValue;
	private static HashMap<Integer, eHelpLinkOptions> mappings;
	private static synchronized HashMap<Integer, eHelpLinkOptions> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eHelpLinkOptions>();
		}
		return mappings;
	}
	private eHelpLinkOptions(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Only 1 resolves; 0 or any other value returns null.
	 */
	public static eHelpLinkOptions forValue(int value)
	{
		return getMappings().get(value);
	}
}
