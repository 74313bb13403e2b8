/*
 * Extended report flags as single bits from 0x10 to 0x4000000, with no constant on the four low
 * bits, so they can be ORed into one int mask; forValue returns the constant for one bit.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eExtReportFlags
{
	ShowAsVisitInfo(0x00000010),
	DoNotIncludeInQuestionScores(0x00000020),
	DoNotIncludeInAllQuestions(0x00000040),
	DoNotIncludeInAllQuestionsComments(0x00000080),
	DoNoReportComments(0x00000100),
	DistribHideAmountAnsweredCol(0x00000200),
	DistribHidePctAnsweredCol(0x00000400),
	DistribHidePctAnswersCol(0x00000800),
	DistribHideTotalCol(0x00001000),
	DistribHideAvgCol(0x00002000),
	DoNotReportOtherSpec(0x00004000),
	HideNumber(0x00008000),
	HideText(0x00010000),
	DistribHideTotalRow(0x00020000),
	DistribSortByDefault(0x00040000),
	DistribAlwaysIncludeAnswersWithLowPercent(0x00080000),
	DistribIncludeAnswersNotFromTopSelected(0x00100000),
	DistribHideAverageInNumeric(0x00200000),
	DistribHideStdInNumeric(0x00400000),
	DistribHideMedianInNumeric(0x00800000),
	DistribIngoreFlippTable(0x01000000),
	DistribNumericAsAmerican(0x02000000),
	DistribShowDoNotReportAnswersAsOthers(0x04000000);
	private int intValue;
	private static HashMap<Integer, eExtReportFlags> mappings;
	/**
	 * Created on first call because constructors register into it before static field initializers
	 * run.
	 */
	private static synchronized HashMap<Integer, eExtReportFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eExtReportFlags>();
		}
		return mappings;
	}
	private eExtReportFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Values 0x1 to 0x8, or any mix such as 0x30, find no entry and return null.
	 */
	public static eExtReportFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
