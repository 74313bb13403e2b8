/*
 * Uses each text type's declaration position as its integer code.
 */
package jaltadex.zenrimex.logic;

public enum eTextType
{
	Default, Text, ReviewText, ReportText;

	public int getValue()
	{
		return ordinal();
	}

	public static eTextType forValue(int value)
	{
		// Throws ArrayIndexOutOfBoundsException for codes outside 0 to 3.
		return values()[value];
	}
}
