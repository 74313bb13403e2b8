/*
 * Third set of survey option bits: 30 constants that cover every bit from 0x1 to 0x20000000
 * without gaps. Each is registered in a value-to-constant table as it is constructed.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum  eSurveyFlags3
{
	DoNotStretchLogo(0x1),
	UseQuestionShortIDAsAnswerTopicVariableOLDFORMAT(0x2),
	UseQuestionShortIDAsAnswerTopicVariableWithQuestionID(0x4),
	KeepAllVisitedAnswers(0x8),
	WasImportedFromDimensions(0x10),
	DoNotScaleAndroidImages(0x20),
	PromptForComment(0x40),
	ExportNullAsMissingDefault(0x80),
	DoNotUseHtml(0x100),
	AllowDeleteOfIncompleteInterviewsOnly(0x200),
	ShowSurveyorInstructionsAboveQuestion(0x400),
	UseCodingFormatForIterationExport(0x800),
	DoNotUseHtmlInAnswersAndTopics(0x1000),
	AllowDuplicateCodingsForAnswers(0x2000),
	AcceptNFC(0x4000),
	UseAdvancedRenderingMode(0x8000),
	KeepPreviousGpsCitySearch(0x10000),
	DisallowViewingIncompleteInterviews(0x20000),
	AllowEmptyHtmlText(0x40000),
	UseAnswerTopicIDForVarName(0x80000),
	NavButtonsSizeLarge(0x100000),
	NavButtonsSizeExtraLarge(0x200000),
	LockAnswerAutomaticCoding(0x400000),
	DontAcceptResultsAfterClosed(0x800000),
	EnableQuestionSymbols(0x1000000),
	UseAdvancedImageLoading(0x2000000),
	WasImportedFromDimensionsRunAs(0x4000000),
	WatermarkPicturesWithDateAndTime(0x8000000),
	WatermarkPicturesWithSubjectDetails(0x10000000),
	WatermarkPicturesWithOrganizationName(0x20000000);

	private static HashMap<Integer, eSurveyFlags3> mappings;

	private static synchronized HashMap<Integer, eSurveyFlags3> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eSurveyFlags3>();
		}
		return mappings;
	}

	private int intValue;

	/**
	 * Registration happens here because enum constants are created during class initialization,
	 * before any later static initializer could fill the map; getMappings creates the map on first
	 * use.
	 */
	eSurveyFlags3(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Resolves single bits only; 0x40000000 and any OR of two flags, such as 0x3, return null.
	 */
	public static eSurveyFlags3 forValue(int value)
	{
		return getMappings().get(value);
	}
}
