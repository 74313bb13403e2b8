/*
 * Alignments coded by ordinal, 0 to 8; forValue throws ArrayIndexOutOfBoundsException for any
 * other code.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum VerticalAlignments
{
	vaDefault, vaBaseline, vaMiddle, vaSub, vaSuper, vaTextTop, vaTextBottom, vaTop, vaBottom;

	public int getValue()
	{
		return this.ordinal();
	}
	public static VerticalAlignments forValue(int value)
	{
		return values()[value];
	}
}
