/*
 * Gives each message-box style an int code and looks constants up by code through a static map
 * that every constructor fills.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.CoreLib;

public enum DebugMsgBoxStyles
{
	/**
	 * ApplicationModal, OKOnly and DefaultButton1 all put key 0, and each put replaces the one
	 * before, so forValue(0) returns DefaultButton1.
	 */
	ApplicationModal(0), OKOnly(0), DefaultButton1(0), OKCancel(1), AbortRetryIgnore(2), YesNoCancel(3), YesNo(4), RetryCancel(5), Critical(16), Question(32), Exclamation(48), Information(64), DefaultButton2(256), DefaultButton3(512), SystemModal(4096), MsgBoxSetForeground(65536), MsgBoxTopMost(262144), MsgBoxRight(524288), MsgBoxRtlReading(1048576), MsgBoxServiceNotification(2097152);

	private static java.util.HashMap<Integer, DebugMsgBoxStyles> mappings;
	private static synchronized java.util.HashMap<Integer, DebugMsgBoxStyles> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, DebugMsgBoxStyles>();
		}
		return mappings;
	}

	private int intValue;
	private DebugMsgBoxStyles(int value)
	{
		intValue = value;
		DebugMsgBoxStyles.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * A code that no constant registered, such as 17, returns null.
	 */
	public static DebugMsgBoxStyles forValue(int value)
	{
		return getMappings().get(value);
	}
}
