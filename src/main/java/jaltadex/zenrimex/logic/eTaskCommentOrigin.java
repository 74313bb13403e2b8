/*
 * Converts comment origins between constants and integer codes 0 to 4 through a map that each
 * constructor adds itself to.
 */
package jaltadex.zenrimex.logic;

public enum eTaskCommentOrigin
{
	Unknown(0),
	PCClient(1),
	PPCClient(2),
	Studio(3),
	Android(4);

	private static java.util.HashMap<Integer, eTaskCommentOrigin> mappings;
	private static synchronized java.util.HashMap<Integer, eTaskCommentOrigin> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, eTaskCommentOrigin>();
		}
		return mappings;
	}
	private int intValue;
	eTaskCommentOrigin(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Returns null rather than throwing for a code outside 0 to 4, so callers must check the
	 * result.
	 */
	public static eTaskCommentOrigin forValue(int value)
	{
		return getMappings().get(value);
	}
}
