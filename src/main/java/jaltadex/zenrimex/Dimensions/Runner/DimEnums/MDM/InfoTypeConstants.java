/*
 * Info types coded 1 to 4, mapped back by forValue through the static map each constructor fills.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum InfoTypeConstants
{
	/**
	 * Codes start at 1, so getValue is ordinal() + 1 and forValue(0) returns null.
	 */
	mtValues(1), mtMissing(2), mtFlags(3), mtOther(4);

	private static java.util.HashMap<Integer, InfoTypeConstants> mappings;
	private static synchronized java.util.HashMap<Integer, InfoTypeConstants> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, InfoTypeConstants>();
		}
		return mappings;
	}

	private int intValue;
	private InfoTypeConstants(int value)
	{
		intValue = value;
		InfoTypeConstants.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public static InfoTypeConstants forValue(int value)
	{
		return getMappings().get(value);
	}
}
