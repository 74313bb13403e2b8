/*
 * Two single-bit attachment flags with a code-to-constant table. A combined value such as 0x3 has
 * no entry, so forValue returns null for it.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eSurveyAttachmentFlags
{
	DoNotCopy(0x1),
	NotVisible(0x2);

	private static HashMap<Integer, eSurveyAttachmentFlags> mappings;

	private static synchronized HashMap<Integer, eSurveyAttachmentFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eSurveyAttachmentFlags>();
		}
		return mappings;
	}

	private int intValue;

	eSurveyAttachmentFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public static eSurveyAttachmentFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
