/*
 * Language and country info codes mapped to constants through a static map that each constructor
 * fills as the class initializes.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum LanguageConstants
{
	/**
	 * Codes are not contiguous: 1 to 11, then 89 and 90, then 4097, 4098 and 4100, so gaps such as
	 * 12 or 4099 have no constant.
	 */
	langILANGUAGE(1), langSLANGUAGE(2), langSABBREVLANGNAME(3), langSNATIVELANGNAME(4), langICOUNTRY(5), langSCOUNTRY(6), langSABBREVCTRYNAME(7), langSNATIVECTRYNAME(8), langIDEFAULTLANGUAGE(9), langIDEFAULTCOUNTRY(10), langIDEFAULTCODEPAGE(11), langSISO639LANGNAME(89), langSISO3166CTRYNAME(90), langSENGLANGUAGE(4097), langSENGCOUNTRY(4098), langIDEFAULTANSICODEPAGE(4100);

	private static java.util.HashMap<Integer, LanguageConstants> mappings;
	private static synchronized java.util.HashMap<Integer, LanguageConstants> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, LanguageConstants>();
		}
		return mappings;
	}

	private int intValue;
	private LanguageConstants(int value)
	{
		intValue = value;
		LanguageConstants.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public static LanguageConstants forValue(int value)
	{
		return getMappings().get(value);
	}
}
