/*
 * Include and exclude filter types with codes 0 and 1, registered in a static map as each constant
 * is built.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum FilterTypeConstants
{
	/**
	 * Codes match the ordinals here.
	 */
	ftInclude(0), ftExclude(1);

	private static java.util.HashMap<Integer, FilterTypeConstants> mappings;
	private static synchronized java.util.HashMap<Integer, FilterTypeConstants> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, FilterTypeConstants>();
		}
		return mappings;
	}

	private int intValue;
	private FilterTypeConstants(int value)
	{
		intValue = value;
		FilterTypeConstants.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Any other code, negative ones included, returns null.
	 */
	public static FilterTypeConstants forValue(int value)
	{
		return getMappings().get(value);
	}
}
