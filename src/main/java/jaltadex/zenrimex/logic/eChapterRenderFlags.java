/*
 * Twenty chapter rendering flags, each one bit from 0x1 to 0x80000, so they combine by bitwise OR
 * into a single int; forValue decodes one bit at a time.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eChapterRenderFlags
{
	StartsANewPage(0x00000001),
	RightAlign(0x00000002),
	DontRender(0x00000004),
	ShowInTOC(0x00000008),
	NotPrint(0x00000010),
	HideTextInPrint(0x00000020),
	QAOnly(0x00000040),
	UseCustomQPanelHeight(0x00000080),
	DontUseRTF(0x00000100),
	HasRTF(0x00000200),
	DoNotUseSurveyRTL(0x00000400),
	DoNotTranslate(0x00000800),
	SilentPhotoBackCamera(0x00001000),
	SilentPhotoFrontCamera(0x00002000),
	QARestrictedOnly(0x00004000),
	SilentVideoBackCamera(0x00008000),
	SilentVideoFrontCamera(0x00010000),
	NoUseBold(0x00020000),
	UseItalic(0x00040000),
	UseUnderline(0x00080000);
	private int intValue;
	private static HashMap<Integer, eChapterRenderFlags> mappings;
	/**
	 * Lazily built because each constant's constructor registers itself here before static
	 * initializers would run.
	 */
	private static synchronized HashMap<Integer, eChapterRenderFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eChapterRenderFlags>();
		}
		return mappings;
	}
	private eChapterRenderFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Returns null for a mixed mask such as 0x300 (DontUseRTF plus HasRTF).
	 */
	public static eChapterRenderFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
