/*
 * Pairs three power-of-two attachment flags with int values; forValue reads back single values
 * only, so 3 (Hide plus LeftLogo) yields null.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eAttachmentFlags
{
	Hide(1),
	LeftLogo(2),
	RightLogo(4);
	private int intValue;
	private static HashMap<Integer, eAttachmentFlags> mappings;
	/**
	 * Made lazily because enum constructors, which fill it, run before static initializers.
	 */
	private static synchronized HashMap<Integer, eAttachmentFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eAttachmentFlags>();
		}
		return mappings;
	}
	private eAttachmentFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	public static eAttachmentFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
