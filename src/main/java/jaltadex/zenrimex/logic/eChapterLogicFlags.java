/*
 * Thirty chapter logic flags, each a distinct single bit from 0x1 up to 0x20000000, so several can
 * share one int mask; forValue maps back only single-bit values.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eChapterLogicFlags
{
	ScoreForUnanswered(0x00000001),
	RandomizeQuestions(0x00000002),
	RandomizeSubChapters(0x00000004),
	DoNotRandom(0x00000008),
	DoNotShowToSurveyor(0x00000010),
	DoNotIncludeInReportHierarchy(0x00000020),
	DoNotReport(0x00000040),
	RecalcOnReview(0x00000080),
	IsScoringCatagory(0x00000100),
	DoNotReview(0x00000200),
	ScoreCatHasWeight(0x00000400),
	Randomed(0x00000800),
	IterationSourceIsScale(0x00001000),
	IterationIDIsScaleCoding(0x00002000),
	RandomizeIterations(0x00004000),
	UseIterationEntranceRule(0x00008000),
	DoNotIncludeChapterInChapterUIPath(0x00010000),
	IterateToMax(0x00020000),
	UseIterationEngine(0x00040000),
	DoNotIncludeIteartionName(0x00080000),
	PrintOnlyOneOfIteration(0x00100000),
	DoNotClearAnswerWhenGoingBack(0x00200000),
	ReportNameIsBlank(0x00400000),
	CyclicRandomizeSubChapters(0x00800000),
	CyclicRandomizeQuestions(0x01000000),
	DoNotExport(0x02000000),
	DesignerLocked(0x04000000),
	SilentRecording(0x08000000),
	DimensionsImportDefaultChapter(0x10000000),
	/**
	 * The top two int bits, 0x40000000 and 0x80000000, have no constant here.
	 */
	SuperGrid(0x20000000);
	private int intValue;
	private static HashMap<Integer, eChapterLogicFlags> mappings;
	/**
	 * The map is created on first use because constructors, which call this, run before any static
	 * initializer of the enum.
	 */
	private static synchronized HashMap<Integer, eChapterLogicFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eChapterLogicFlags>();
		}
		return mappings;
	}
	private eChapterLogicFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * A mask holding two flags, e.g. 0x3 for ScoreForUnanswered with RandomizeQuestions, finds no
	 * entry and returns null.
	 */
	public static eChapterLogicFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
