/*
 * Holds only None at 0, registered in a static map, so forValue returns None for 0 and null for
 * any other value.
 */
package jaltadex.zenrimex.logic;

public enum eScoreFlags {
	None(0x0),
;
	private static java.util.HashMap<Integer, eScoreFlags> mappings;

	private static java.util.HashMap<Integer, eScoreFlags> getMappings()
	{
		synchronized (eScoreFlags.class)
		{
			if (mappings == null)
			{
				mappings = new java.util.HashMap<Integer, eScoreFlags>();
			}
		}
		return mappings;
	}

	private int intValue;

	private eScoreFlags(int value)
	{
		intValue = value;
		// Runs while the constants are created, making the map on first use.
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public static eScoreFlags forValue(int value)
	{
		return getMappings().get(value);
	}
 
}
