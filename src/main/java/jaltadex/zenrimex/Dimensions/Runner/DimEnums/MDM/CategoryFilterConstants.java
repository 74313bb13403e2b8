/*
 * Category filter kinds with codes 0 to 4; each constructor stores its constant in a static map
 * keyed by code for forValue.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum CategoryFilterConstants
{
	/**
	 * Codes follow declaration order here, so getValue equals ordinal(); a new constant reusing a
	 * code would replace the earlier map entry.
	 */
	cfAll(0), cfCategory(1), cfExpression(2), cfOther(3), cfElement(4);

	private static java.util.HashMap<Integer, CategoryFilterConstants> mappings;
	private static synchronized java.util.HashMap<Integer, CategoryFilterConstants> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, CategoryFilterConstants>();
		}
		return mappings;
	}

	private int intValue;
	private CategoryFilterConstants(int value)
	{
		intValue = value;
		CategoryFilterConstants.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public static CategoryFilterConstants forValue(int value)
	{
		return getMappings().get(value);
	}
}
