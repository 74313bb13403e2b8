package jaltadex.zenrimex.Dimensions.Runner.DimEnums.CoreLib;

/**
 * The button a message box was closed with. A script sees the number: DVar.Create reads it through
 * getValue.
 */
public enum DebugMsgBoxResults
{
	OK(1), Cancel(2), Abort(3), Retry(4), Ignore(5), Yes(6), No(7);

	private int intValue;
	private DebugMsgBoxResults(int value)
	{
		intValue = value;
	}

	public int getValue()
	{
		return intValue;
	}
}
