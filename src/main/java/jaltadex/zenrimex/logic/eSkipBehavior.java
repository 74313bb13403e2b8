/*
 * Skip behaviors whose code is their declaration position, so reordering the constants changes the
 * codes.
 */
package jaltadex.zenrimex.logic;

public enum eSkipBehavior implements IJaltadexEnum
{
	ecsbDefault, 
	ecsbClearRange, 
	ecsbLeaveRange;

	public int getValue()
	{
		return this.ordinal();
	}

	public eSkipBehavior forValue(int value)
	{
		return values()[value];
	}
}
