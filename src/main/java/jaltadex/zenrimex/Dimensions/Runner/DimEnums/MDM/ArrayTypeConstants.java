/*
 * Two array-type codes, 0 and 1, registered in a static map as each constant is built, so forValue
 * can turn a code back into its constant.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum ArrayTypeConstants
{
	mlLevel(0), mlExpand(1);

	private static java.util.HashMap<Integer, ArrayTypeConstants> mappings;
	private static synchronized java.util.HashMap<Integer, ArrayTypeConstants> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, ArrayTypeConstants>();
		}
		return mappings;
	}

	private int intValue;
	private ArrayTypeConstants(int value)
	{
		intValue = value;
		ArrayTypeConstants.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public static ArrayTypeConstants forValue(int value)
	{
		// Any other code returns null.
		return getMappings().get(value);
	}
}
