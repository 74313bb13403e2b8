/*
 * Maps file change kinds to fixed integer codes 1, 2, 4 and 8. forValue looks a code up in a
 * static map that each constant's constructor fills, so a code with no constant, such as 3, gives
 * null.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import java.util.HashMap;

public enum FileChangeTypes
{
	Created(1), Deleted(2), Changed(4), Renamed(8), ;

	private final int intValue;
	private static HashMap<Integer, FileChangeTypes> mappings;

	/**
	 * The map is created lazily because enum constants are constructed before the class's static
	 * fields get their initial values.
	 */
	private static synchronized HashMap<Integer, FileChangeTypes> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, FileChangeTypes>();
		}
		return mappings;
	}

	FileChangeTypes(int value)
	{
		this.intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public static FileChangeTypes forValue(int value)
	{
		return getMappings().get(value);
	}
}
