/*
 * Question styles coded by position: getValue returns the ordinal and forValue indexes values(),
 * throwing for codes outside 0 to 13.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum QuestionStyleTypes
{
	qsInfo, qsLong, qsText, qsCategorical, qsObject, qsDate, qsDouble, qsBoolean, qsLoopCategorical, qsLoopNumeric, qsCompound, qsBlock, qsOther, qsPage;

	public int getValue()
	{
		return this.ordinal();
	}
	public static QuestionStyleTypes forValue(int value)
	{
		return values()[value];
	}
}
