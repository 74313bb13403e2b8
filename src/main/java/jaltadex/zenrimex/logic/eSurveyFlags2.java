/*
 * Second set of survey option bits, one power of two per constant from 0x0001 up to 0x20000000
 * (bit 29). The zero-padded literals are plain int masks. Each constructor adds its value to the
 * lookup table.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eSurveyFlags2
{
	DoNotPrintQuestionNumbers(0x0001),
	PrintRules(0x0002),
	DoNotShowCollectMultiMedia(0x0004),
	DoNotShowNumOfQuestions(0x0008),
	IsSurveyRTL(0x0010),
	MainScoreIsFromSubScores(0x0020),
	SubScoresAreFlat(0x0040),
	AllowFastSwitch(0x0080),
	DisallowDeleteSubjects(0x0100),
	WasEverInProduction(0x0200),
	HideQuestionInstructions(0x0400),
	ShowHTMLEditor(0x0800),
	HideQuestionInstructionsPrint(0x1000),
	HideChildSurveyMenu(0x2000),
	ResultAttachmentStartAsDoNotReport(0x4000),
	GlobalQuotas(0x8000),
	LiveQuotas(0x10000),
	DoNotModifyFiltered(0x20000),
	DoNotPromptAnyMsgOnCancel(0x40000),
	DoNotPromptAnyMsgOnFilter(0x80000),
	DoNotUseOrgScript(0x100000),
	DoNotUseGlobalScript(0x200000),
	ShowSoundRec(0x400000),
	HideButtons(0x800000),
	FullScreen(0x1000000),
	ShowResetButton(0x2000000),
	DoNotRequirePassForReset(0x4000000),
	ShowAndroidFFFB(0x8000000),
	ShowPicButton(0x10000000),
	TakeMultiplePics(0x20000000);

	private static HashMap<Integer, eSurveyFlags2> mappings;

	private static synchronized HashMap<Integer, eSurveyFlags2> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eSurveyFlags2>();
		}
		return mappings;
	}

	private int intValue;

	eSurveyFlags2(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * The values are distinct powers of two, so each key maps to exactly one constant. A combined
	 * value such as 0x0003 (DoNotPrintQuestionNumbers with PrintRules) has no entry and returns
	 * null.
	 */
	public static eSurveyFlags2 forValue(int value)
	{
		return getMappings().get(value);
	}
}
