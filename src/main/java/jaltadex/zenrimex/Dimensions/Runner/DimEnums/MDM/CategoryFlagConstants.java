/*
 * Category flags whose codes are single bits, apart from flNone at 0, registered in a static map
 * that forValue reads.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum CategoryFlagConstants
{
	flNone(0), flUser(1), flDontknow(2), flRefuse(4), flNoanswer(8), flOther(16), flMultiplier(32), flFixedPosition(64), flNoFilter(128), flInline(256), flExclusive(4096);

	private static java.util.HashMap<Integer, CategoryFlagConstants> mappings;
	private static synchronized java.util.HashMap<Integer, CategoryFlagConstants> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, CategoryFlagConstants>();
		}
		return mappings;
	}

	private int intValue;
	private CategoryFlagConstants(int value)
	{
		intValue = value;
		CategoryFlagConstants.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Only single flags resolve: flDontknow plus flRefuse is 2 | 4 = 6, which is no key, so null
	 * comes back.
	 */
	public static CategoryFlagConstants forValue(int value)
	{
		return getMappings().get(value);
	}
}
