/*
 * Thirty-one logic flags, each a single bit from 0x1 to 0x40000000, covering every int bit but the
 * sign bit, so any subset fits one int mask.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eLogicFlags
{
	IncludeInSubjectSelectedAnswers(0x00000001),
	CalculateExpression(0x00000002),
	IsChapterHeader(0x00000004),
	ScoreForUnanswered(0x00000008),
	ExportAsText(0x00000010),
	ExportBothWays(0x00000020),
	DoNotRandom(0x00000040),
	SupportClientSide(0x00000080),
	ExportTopicsUnSplited(0x00000100),
	DoNotReport(0x00000200),
	DoNotShowToSurveyor(0x00000400),
	IsSigleStopper(0x00000800),
	ReclacOnReview(0x00001000),
	DoNotIncludeAsPerformance(0x00002000),
	DoNotReview(0x00004000),
	ReportAsLongText(0x00008000),
	ReportUnMergeAnswers(0x00010000),
	CalcOnlyOneTime(0x00020000),
	TreatAsTimeSpan(0x00040000),
	KeepCounterTimes(0x00080000),
	CountersStartAsZero(0x00100000),
	OtherSpecAtEnd(0x00200000),
	SupportGlobalMax(0x00400000),
	MustReachGlobalMax(0x00800000),
	DoNotIncludeAsDistrib(0x01000000),
	DoNotIncludeAsVisit(0x02000000),
	DoNotSmoothDistrib(0x04000000),
	DoNotBreakToRangesDistrib(0x08000000),
	KeepClickOrder(0x10000000),
	AlwaysResetBeforeShow(0x20000000),
	DoNotClearAnswerWhenGoingBack(0x40000000);
	private int intValue;
	private static HashMap<Integer, eLogicFlags> mappings;
	/**
	 * Lazy creation lets the constructors register constants, since enum constructors run before
	 * static initializers and may not use the static field directly.
	 */
	private static synchronized HashMap<Integer, eLogicFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eLogicFlags>();
		}
		return mappings;
	}
	private eLogicFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Resolves one bit only: 0x3 (IncludeInSubjectSelectedAnswers plus CalculateExpression) or 0
	 * returns null.
	 */
	public static eLogicFlags forValue(int value)
	{
		return getMappings().get(value);
	}
	
}
