/*
 * Validation actions coded by position 0 to 3; forValue indexes values() and throws outside that
 * range.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum ValidateActions
{
	vaAssignDefault, vaAssignInitial, vaRaiseError, vaUpdateErrors;

	public int getValue()
	{
		return this.ordinal();
	}
	public static ValidateActions forValue(int value)
	{
		return values()[value];
	}
}
