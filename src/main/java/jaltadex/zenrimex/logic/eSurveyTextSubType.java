/*
 * Text sub-kinds with explicit codes 0 to 8 and 21 to 30, resolved back to constants through a
 * table that the constructors fill.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eSurveyTextSubType
{
	Unknown(0),
	HTML(1),
	Rtf(2),
	PlainText(3), 
	Perf(4), 
	Report(5),
	Review(6),
	Name(7),
	Description(8),
	/**
	 * Numbering jumps from 8 to 21 here, so from this point on the codes no longer match
	 * declaration positions.
	 */
	LowerText(21), 
	UpperText(22), 
	IrrelevantColumn(23), 
	TotalText(24), 
	RemainText(25), 
	ReportTitle(26), 
	ReportCategory(27),
	MiddleText(28),
	BeforeText(29),
	AfterText(30);

	
	private static HashMap<Integer, eSurveyTextSubType> mappings;

	private static synchronized HashMap<Integer, eSurveyTextSubType> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eSurveyTextSubType>();
		}
		return mappings;
	}

	private int intValue;

	eSurveyTextSubType(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Codes 9 to 20 and any code above 30 have no entry and return null.
	 */
	public static eSurveyTextSubType forValue(int value)
	{
		return getMappings().get(value);
	}
	
}
