/*
 * Attachment kinds with explicit codes 0 to 0x14, resolved through a table that each constructor
 * fills. Unlike the lookups that return null, this one falls back to Unknown when a code does not
 * resolve.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eSurveyAttachmentType implements IJaltadexEnum
{
	Unknown(0),
	Picture(1),
	CustomQuestion(2),
	ExtensionDLL(3),
	LocationStore(4),
	Logo(5),
	LogoBG(6),
	SubjectStore(7),
	Video(8),
	Sound(9),
	WordDoc(0x0A),
	HTML(0x0B),
	ExcelFile(0x0C),
	PCLogo(0x0D),
	LocationStoreSqlLite(0x0E),
	SubjectStoreSqlLite(0x0F),
	FlashFile(0x10),
	OfflineMaps(0x11),
	Font(0x12),
	CSS(0x13),
	JS(0x14);

	private static HashMap<Integer, eSurveyAttachmentType> mappings;

	private static synchronized HashMap<Integer, eSurveyAttachmentType> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eSurveyAttachmentType>();
		}
		return mappings;
	}

	private int intValue;

	eSurveyAttachmentType(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * A code with no entry, such as 0x15, or any exception from the lookup yields Unknown, so this
	 * method never returns null.
	 */
	public eSurveyAttachmentType forValue(int value)
	{
		eSurveyAttachmentType res;
		try
		{
			res = getMappings().get(value);
		}
		catch (Exception e)
		{
			res = Unknown;
		}
		return res == null ? Unknown : res;
	}
}
