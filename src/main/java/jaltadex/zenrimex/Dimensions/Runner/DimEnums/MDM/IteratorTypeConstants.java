/*
 * Iterator kinds coded 1 to 3; constructors store each constant by code in the static map that
 * forValue searches.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum IteratorTypeConstants
{
	itNumber(1), itCategorical(2), itNumericRanges(3);

	private static java.util.HashMap<Integer, IteratorTypeConstants> mappings;
	private static synchronized java.util.HashMap<Integer, IteratorTypeConstants> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, IteratorTypeConstants>();
		}
		return mappings;
	}

	private int intValue;
	private IteratorTypeConstants(int value)
	{
		intValue = value;
		IteratorTypeConstants.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Gives null for 0 and for anything above 3, instead of an exception.
	 */
	public static IteratorTypeConstants forValue(int value)
	{
		return getMappings().get(value);
	}
}
