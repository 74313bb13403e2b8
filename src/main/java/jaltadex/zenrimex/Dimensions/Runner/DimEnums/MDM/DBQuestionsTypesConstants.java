/*
 * Question data types coded 0 to 3 in declaration order; constructors fill a static
 * code-to-constant map that forValue reads, and getValue returns the stored code.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum DBQuestionsTypesConstants
{
	dtUnknown(0), dtSingleResponse(1), dtMultipleResponse(2), dtArray(3);

	private static java.util.HashMap<Integer, DBQuestionsTypesConstants> mappings;
	private static synchronized java.util.HashMap<Integer, DBQuestionsTypesConstants> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, DBQuestionsTypesConstants>();
		}
		return mappings;
	}

	private int intValue;
	private DBQuestionsTypesConstants(int value)
	{
		intValue = value;
		DBQuestionsTypesConstants.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * An unregistered code returns null, not dtUnknown, even though dtUnknown holds 0.
	 */
	public static DBQuestionsTypesConstants forValue(int value)
	{
		return getMappings().get(value);
	}
}
