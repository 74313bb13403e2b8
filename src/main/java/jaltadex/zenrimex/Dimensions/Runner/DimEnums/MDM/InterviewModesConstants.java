/*
 * Interview modes as bit flags from 1 to 16 plus imEmpty at 0, each registered by code in a static
 * map.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum InterviewModesConstants
{
	imEmpty(0), imPhone(1), imWeb(2), imLocal(4), imPaper_Scanning(8), imPaper_Manual_Entry(16);

	private static java.util.HashMap<Integer, InterviewModesConstants> mappings;
	private static synchronized java.util.HashMap<Integer, InterviewModesConstants> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, InterviewModesConstants>();
		}
		return mappings;
	}

	private int intValue;
	private InterviewModesConstants(int value)
	{
		intValue = value;
		InterviewModesConstants.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Only one mode per code resolves; imWeb with imLocal is 2 | 4 = 6, which returns null.
	 */
	public static InterviewModesConstants forValue(int value)
	{
		return getMappings().get(value);
	}
}
