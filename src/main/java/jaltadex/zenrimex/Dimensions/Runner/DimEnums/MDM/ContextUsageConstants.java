/*
 * Context usage flags 1, 2 and 4, each stored by its code in a static map as the constant is
 * built.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum ContextUsageConstants
{
	cuRoutings(1), cuLabels(2), cuProperties(4);

	private static java.util.HashMap<Integer, ContextUsageConstants> mappings;
	private static synchronized java.util.HashMap<Integer, ContextUsageConstants> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, ContextUsageConstants>();
		}
		return mappings;
	}

	private int intValue;
	private ContextUsageConstants(int value)
	{
		intValue = value;
		ContextUsageConstants.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * No constant has code 0, so 0 and combined masks such as 3 return null.
	 */
	public static ContextUsageConstants forValue(int value)
	{
		return getMappings().get(value);
	}
}
