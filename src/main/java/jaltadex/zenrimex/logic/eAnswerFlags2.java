/*
 * Second set of answer flags, again distinct powers of two with None as 0, but stored as long and
 * looked up through a map keyed by Long.
 */
package jaltadex.zenrimex.logic;

public enum eAnswerFlags2
{
	None(0),
	AutoSetFromScaleIsGlobal(1),
	IsGlobal(2),
	OtherSpecTypeOverride(4),
	OtherSpecTypeNumeric(8),
	OtherSpecTypeInteger(16),
	OtherSpecTypeMediumSizeTextBox(32),
	OtherSpecRangeMinEnable(64),
	OtherSpecRangeMaxEnable(128),
	OtherSpecAllowNull(256),
	ReadOnly(512),
	NotIsDefaultVariableName(1024),
	NotIsDefaultOtherSpecVarName(2048),
	NotIsDefaultShortID(4096),
	NotIsDefaultCoding(8192);

	private long intValue;
	private static java.util.HashMap<Long, eAnswerFlags2> mappings;

	private static java.util.HashMap<Long, eAnswerFlags2> getMappings()
	{
		if (mappings == null)
		{
			synchronized (eAnswerFlags2.class)
			{
				if (mappings == null)
				{
					mappings = new java.util.HashMap<Long, eAnswerFlags2>();
				}
			}
		}
		return mappings;
	}

	/**
	 * The long value is boxed to Long for the map key, which forValue must match when it looks a
	 * code up.
	 */
	eAnswerFlags2(long value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public long getValue()
	{
		return intValue;
	}

	/**
	 * An int argument is widened to long and then boxed to Long, so it finds its constant;
	 * combined masks such as 6 (IsGlobal|OtherSpecTypeOverride) return null.
	 */
	public static eAnswerFlags2 forValue(long value)
	{
		return getMappings().get(value);
	}
}
