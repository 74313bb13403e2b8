/*
 * Maps ask-type codes 0 to 2 to constants; the constructors fill the shared map that forValue
 * reads.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum AskTypeConstants
{
	atDefault(0), atGrid(1), atArray(2);

	private static java.util.HashMap<Integer, AskTypeConstants> mappings;
	private static synchronized java.util.HashMap<Integer, AskTypeConstants> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, AskTypeConstants>();
		}
		return mappings;
	}

	private int intValue;
	private AskTypeConstants(int value)
	{
		intValue = value;
		AskTypeConstants.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Codes outside 0 to 2 return null rather than throwing, unlike an ordinal lookup.
	 */
	public static AskTypeConstants forValue(int value)
	{
		return getMappings().get(value);
	}
}
