/*
 * Holds the same constants and codes as a separate enum type with its own static map, filled by
 * each constructor and read by forValue.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.CoreLib;

public enum _DebugMsgBoxStyles
{
	ApplicationModal(0), OKOnly(0), DefaultButton1(0), OKCancel(1), AbortRetryIgnore(2), YesNoCancel(3), YesNo(4), RetryCancel(5), Critical(16), Question(32), Exclamation(48), Information(64), DefaultButton2(256), DefaultButton3(512), SystemModal(4096), MsgBoxSetForeground(65536), MsgBoxTopMost(262144), MsgBoxRight(524288), MsgBoxRtlReading(1048576), MsgBoxServiceNotification(2097152);

	private static java.util.HashMap<Integer, _DebugMsgBoxStyles> mappings;
	/**
	 * The map is created here on first use because enum constants are built before the other
	 * static fields initialize; an inline initializer would run afterwards and replace the filled
	 * map.
	 */
	private static synchronized java.util.HashMap<Integer, _DebugMsgBoxStyles> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, _DebugMsgBoxStyles>();
		}
		return mappings;
	}

	private int intValue;
	private _DebugMsgBoxStyles(int value)
	{
		intValue = value;
		_DebugMsgBoxStyles.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public static _DebugMsgBoxStyles forValue(int value)
	{
		return getMappings().get(value);
	}
}
