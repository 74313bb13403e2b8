/*
 * Record modes coded by position, 0 to 3; forValue throws for other codes and reordering constants
 * changes every code.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum RecordModes
{
	rmNone, rmManual, rmAuto, rmProhibited;

	public int getValue()
	{
		return this.ordinal();
	}
	public static RecordModes forValue(int value)
	{
		return values()[value];
	}
}
