/*
 * Generic page kinds valued by ordinal 0 to 5; forValue throws ArrayIndexOutOfBoundsException for
 * any other value.
 */
package jaltadex.zenrimex.logic;

public enum eExtraPages
{
	GenericCancelPage, GenericErrorPage, GenericFilterPage, GenericFinishPage, GenericNonActivePage, GenericAlreadyConductedPage;
	public int getValue()
	{
		return this.ordinal();
	}
	public static eExtraPages forValue(int value)
	{
		return values()[value];
	}
}
