/*
 * Bit masks that select parts of a survey, one bit each from 0x1 to 0x8000, plus All. A table maps
 * each mask back to its constant.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eSurveyParts
{
	Questions(0x1),
	Answers(0x2),
	Topics(0x4),
	Chapters(0x8),
	BucketNames(0x10),
	Attachments(0x20),
	Scores(0x40),
	ScoreParts(0x80),
	ReportGroups(0x100),
	ChildSurveys(0x200),
	SurveyScales(0x400),
	QuestionAttachments(0x800),
	SurveyLanguages(0x1000),
	SurveyTexts(0x2000),
	SurveyMain(0x4000),
	MetaBuckets(0x8000),
	/**
	 * Integer.MAX_VALUE is 0x7FFFFFFF, so All includes every part bit. forValue(0xFFFF), the OR of
	 * all sixteen parts, is not a key and returns null.
	 */
	All(Integer.MAX_VALUE);

	private static HashMap<Integer, eSurveyParts> mappings;

	private static synchronized HashMap<Integer, eSurveyParts> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eSurveyParts>();
		}
		return mappings;
	}

	private int intValue;

	eSurveyParts(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public static eSurveyParts forValue(int value)
	{
		return getMappings().get(value);
	}
}
