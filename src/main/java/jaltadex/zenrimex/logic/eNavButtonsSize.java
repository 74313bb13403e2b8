/*
 * Navigation button sizes from Inherit (-1) to ExtraLarge (2), resolved through a map so the
 * negative value needs no index.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eNavButtonsSize
{
	Inherit(-1),
	Regular(0),
	Large(1),
	ExtraLarge(2);
	private int intValue;
	private static HashMap<Integer, eNavButtonsSize> mappings;

	private static synchronized HashMap<Integer, eNavButtonsSize> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eNavButtonsSize>();
		}
		return mappings;
	}

	private eNavButtonsSize(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Returns null outside -1 to 2, e.g. 3.
	 */
	public static eNavButtonsSize forValue(int value)
	{
		return getMappings().get(value);
	}
}
