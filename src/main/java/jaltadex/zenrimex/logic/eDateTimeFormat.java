/*
 * Date-time display choices whose value is the ordinal; forValue indexes values() and throws
 * ArrayIndexOutOfBoundsException outside 0 to 2.
 */
package jaltadex.zenrimex.logic;

public enum eDateTimeFormat implements IJaltadexEnum
{
	OnlyDate, OnlyTime, DateAndTime;
	@Override
	public int getValue()
	{
		return this.ordinal();
	}
	@Override
	public eDateTimeFormat forValue(int value)
	{
		return values()[value];
	}
}
