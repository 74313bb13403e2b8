/*
 * Two termination statuses coded 0 and 1, stored by code in a static map as each constant is
 * built.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum TerminateStatus
{
	tsCompleted(0), tsScriptStopped(1);

	private static java.util.HashMap<Integer, TerminateStatus> mappings;
	private static synchronized java.util.HashMap<Integer, TerminateStatus> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, TerminateStatus>();
		}
		return mappings;
	}

	private int intValue;
	private TerminateStatus(int value)
	{
		intValue = value;
		TerminateStatus.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Any code other than 0 or 1 returns null.
	 */
	public static TerminateStatus forValue(int value)
	{
		return getMappings().get(value);
	}
}
