/*
 * Fourth set of survey option bits. There are more flags than an int holds, so values are long and
 * the table keys are Long. Constants from UseAdvancedQuotasMultiSelect onward need the L suffix
 * because their bits sit at position 31 and above. Each constructor registers its value so
 * forValue can resolve it.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum  eSurveyFlags4
{
	DoNotUseAdvancedAnswerTopicAlignment(0x1),
	DoNotEnforceHtmlForMixedAnswersAndTopics(0x2),
	FlagIfNoGPS(0x4),
	MDDSlim(0x8),
	FlagIfFakeGPS(0x10),
	UseAdvancedQuotasDimensions(0x20),
	TreatIsNullAnswersAsNull(0x40),
	MDDShowNamesInTestMode(0x80),
	DisallowViewingInterviews(0x100),
	DisallowViewingSurveys(0x200),
	RequestStopComment(0x400),
	ShowStopCommentInInterviewList(0x800),
	HasFilteredMetaBuckets(0x1000),
	QuotasRemainWithOriginalSurveyor(0x2000),
	ShowQAChaptersWithRestricted(0x4000),
	HideInterviewStatistics(0x8000),
	RunButtonColorEnabled(0x10000),
	ExpressionsInTheirOwnPage(0x20000),
	DoNotStartInterviewIfQuotasAreFull(0x40000),
	VariableNameUseQuestionVariableName(0x80000),
	VariableNameUseCoding(0x100000),
	AnswerAndTopicShortIDUseCoding(0x200000),
	SupportNewVariableDefaultsModel(0x400000),
	AllowUploadOfStoppedInterviews(0x800000),
	GDPRLimitGPSAccuracy(0x1000000),
	GDPRSubjectLocationIsPII(0x2000000),
	KioskSyncSurveys(0x4000000),
	ULInvariantLocaleNewMode(0x8000000),
	AllowCodingToBeSetAsMinusOne(0x10000000),
	UseAdvancedQuotasDisableUL(0x20000000),
	UseAdvancedQuotasNoExpressionRules(0x40000000),
	/**
	 * Written as 0x80000000L so the value is the positive long 2147483648. Without the suffix, the
	 * int literal would be -2147483648 and would widen to 0xFFFFFFFF80000000, setting every high
	 * bit.
	 */
	UseAdvancedQuotasMultiSelect(0x80000000L),
	AllowDurationForEmptyQuestions(0x100000000L),
	UseAdvancedQuotasHandling(0x200000000L),
	MDDShowNamesInProductionMode(0x400000000L),
	PrintScripts(0x800000000L),
	UseCAWIClientSideScripts(0x1000000000L),
	UseSheetNameInFirstSheetQuotas(0x2000000000L),
	PrintCodings(0x4000000000L),
	DoNotExportHeaders(0x8000000000L),
	GDPRLimitAllAccuracy(0x10000000000L),
	SilentRecordingIncludeSystemAudio(0x20000000000L),
	UseLastVisitedQuesID(0x40000000000L),
	UseLastVisitedQuesAsLastVisible(0x80000000000L),
	CapturedQuotasIgnoredForIncompleteInterviews(0x100000000000L),
	ReduceScreenTimeoutFromNetDuration(0x200000000000L),
	RunAllStartScripts(0x400000000000L),
	UseCAWIGenericDesign(0x800000000000L),
	ApplyFormatToOtherSpecifyVariable(0x1000000000000L),
	UseConstantQuestionVarName(0x2000000000000L),
	DoNotRunQCFlagsForCompletedSubjects(0x4000000000000L),
	MultimediaQuestionHideAddFromGallery(0x8000000000000L),
	ShowNumericSeparators(0x10000000000000L),
	AutoAdvanceAfterAnswerDisable(0x20000000000000L),
	SplitGridQuestions(0x40000000000000L),
	AllowUploadOfReturnedInterviewsAsFiltered(0x80000000000000L),
	SetGridToMaxContainer(0x100000000000000L),
	DoNotShowCAPIToCAWILink(0x200000000000000L),
	ContinueSubjectsFromLastPageOnSmallChange(0x400000000000000L),
	/**
	 * Highest flag, at bit 59 (0x800000000000000L); bits 60 to 63 have no constant.
	 */
	LimitConcurrentInterviews(0x800000000000000L)
	;

	private static HashMap<Long, eSurveyFlags4> mappings;

	private static synchronized HashMap<Long, eSurveyFlags4> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Long, eSurveyFlags4>();
		}
		return mappings;
	}

	/**
	 * Must stay long, because narrowing it to int would drop every bit from position 32 up.
	 */
	private long intValue;

	eSurveyFlags4(long value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public long getValue()
	{
		return intValue;
	}

	/**
	 * Takes a primitive long, so an int argument widens before it is boxed to Long and can match
	 * the keys. Combinations of flags return null.
	 */
	public static eSurveyFlags4 forValue(long value)
	{
		return getMappings().get(value);
	}
}
