/*
 * Element types with int codes, mapped back to constants through a static map that each
 * constructor fills and forValue reads.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum ElementTypeConstants
{
	/**
	 * Codes run 0 to 14 and then jump to 4096 through 4098, so codes from 15 to 4095 have no
	 * constant.
	 */
	mtCategory(0), mtAnalysisSubheading(1), mtAnalysisBase(2), mtAnalysisSubtotal(3), mtAnalysisSummaryData(4), mtAnalysisDerived(5), mtAnalysisTotal(6), mtAnalysisMean(7), mtAnalysisStdDev(8), mtAnalysisStdErr(9), mtAnalysisSampleVariance(10), mtAnalysisMinimum(11), mtAnalysisMaximum(12), mtCategoryList(13), mtAnalysisCategory(14), mtArrayLevel(4096), mtArrayIndex(4097), mtArrayCategory(4098);

	private static java.util.HashMap<Integer, ElementTypeConstants> mappings;
	private static synchronized java.util.HashMap<Integer, ElementTypeConstants> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, ElementTypeConstants>();
		}
		return mappings;
	}

	private int intValue;
	private ElementTypeConstants(int value)
	{
		intValue = value;
		ElementTypeConstants.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Returns null for any code with no constant, such as 20.
	 */
	public static ElementTypeConstants forValue(int value)
	{
		return getMappings().get(value);
	}
}
