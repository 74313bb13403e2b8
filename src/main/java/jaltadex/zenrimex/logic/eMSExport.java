/*
 * Export modes valued by ordinal; forValue indexes values() directly.
 */
package jaltadex.zenrimex.logic;

public enum eMSExport
{
	Variable, Checked, Both;
	public int getValue()
	{
		return this.ordinal();
	}
	public static eMSExport forValue(int value)
	{
		return values()[value];
	}
}
