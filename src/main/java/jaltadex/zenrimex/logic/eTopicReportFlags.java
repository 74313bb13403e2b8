/*
 * Holds a topic's report flag as code 0 or 1 and converts codes back to constants through a map
 * the constructor fills.
 */
package jaltadex.zenrimex.logic;

public enum eTopicReportFlags
{
	None(0), DoNotReportTopic(1);

	private static java.util.HashMap<Integer, eTopicReportFlags> mappings;

	private static synchronized java.util.HashMap<Integer, eTopicReportFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, eTopicReportFlags>();
		}
		return mappings;
	}

	private int intValue;

	eTopicReportFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Any code other than 0 or 1 gives null.
	 */
	public static eTopicReportFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
