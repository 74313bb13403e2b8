/*
 * Calendar kinds whose int value is simply the declaration position, 0 to 3.
 */
package jaltadex.zenrimex.logic;

public enum eCalendarType
{
	Gregorian, Buddhist, Ethiopian, Islamic;
	public int getValue()
	{
		return this.ordinal();
	}
	public static eCalendarType forValue(int value)
	{
		return values()[value];
	}
}
