/*
 * Survey option bits, one per constant within an int, with a table that maps each bit back to its
 * constant. Callers OR the flags into a single int and test them with getValue.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eSurveyFlags
{
	ShowHeaderPanel(0x1),
	HideBack(0x2),
	AcceptMultimedia(0x4),
	DontAllowEarlyCompletion(0x8),
	Review(0x10), 
	AddShortcut(0x20),
	HideEnd(0x40),
	ChpaterJumpsAreWild(0x80),
	UseDescriptionInTitle(0x100),
	ShowChapterLocation(0x200),
	RunInLoop(0x400),
	NotVisibleInList(0x800),
	ShowQuestionIndices(0x1000),
	UseShortIDAsIdx(0x2000),
	DontAllowEdit(0x4000), 
	ShowSerialIndicator(0x8000),
	NoAutomaticReportIndexGen(0x10000),
	PromptOnCancel(0x80000),
	PromptOnFilter(0x100000),
	PromptOnSubmit(0x200000),
	DoNotAllowSurveyorSave(0x400000),
	DoNotClearInvisible(0x800000),
	HideYellowNote(0x1000000),
	HideSaveButton(0x2000000),
	DontAllowCancel(0x4000000),
	HideFast(0x10000000),
	DefaultUseCustomQPanelHeight(0x20000000),
	DefaultUseCustomAPanelHeight(0x40000000);

	private static HashMap<Integer, eSurveyFlags> mappings;

	private static synchronized HashMap<Integer, eSurveyFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eSurveyFlags>();
		}
		return mappings;
	}

	private int intValue;

	eSurveyFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Only exact single bits resolve; unassigned bits such as 0x20000, 0x40000 and 0x8000000, and
	 * combinations like 0x3, return null.
	 */
	public static eSurveyFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
