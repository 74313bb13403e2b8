/*
 * Converts time format choices to and from their declaration positions 0 to 2.
 */
package jaltadex.zenrimex.logic;

public enum eTimeFormat
{
	LocaleDependent, Force24Hours, Force12Hours;

	public int getValue()
	{
		return ordinal();
	}

	/**
	 * Indexes values() directly, so any code outside 0 to 2 throws.
	 */
	public static eTimeFormat forValue(int value)
	{
		return values()[value];
	}
}
