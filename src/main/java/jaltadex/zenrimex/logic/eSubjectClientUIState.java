/*
 * Client UI states coded by position, Filtered 0 to Completed 2; forValue throws for any other
 * code.
 */
package jaltadex.zenrimex.logic;

public enum eSubjectClientUIState
{
	Filtered,
	Partial,
	Completed;

	public int getValue()
	{
		return this.ordinal();
	}
	public static eSubjectClientUIState forValue(int value)
	{
		return values()[value];
	}
}
