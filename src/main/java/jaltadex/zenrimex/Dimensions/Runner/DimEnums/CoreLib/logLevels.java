/*
 * Log-level bit-flag codes, with getValue giving a constant's code and forValue the constant
 * registered under a code.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.CoreLib;

public enum logLevels
{
	LOGLEVEL_NONE(0), LOGLEVEL_INFO(1), LOGLEVEL_WARNING(2), LOGLEVEL_ERROR(4), LOGLEVEL_FATAL(8), LOGLEVEL_TRACE(16), LOGLEVEL_METRIC(32), LOGLEVEL_SCRIPT(64), LOGLEVEL_USER2(128), LOGLEVEL_USER3(256), LOGLEVEL_USER4(512), LOGLEVEL_USER5(1024), LOGLEVEL_USER6(2048), LOGLEVEL_USER7(4096), LOGLEVEL_USER8(8192), LOGLEVEL_USER9(16384), LOGLEVEL_USER10(32768), LOGLEVEL_ALL(65535);

	private static java.util.HashMap<Integer, logLevels> mappings;
	private static synchronized java.util.HashMap<Integer, logLevels> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, logLevels>();
		}
		return mappings;
	}

	private int intValue;
	private logLevels(int value)
	{
		intValue = value;
		logLevels.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	/**
	 * Looks up exact codes only: LOGLEVEL_INFO with LOGLEVEL_WARNING is 3, which no constant
	 * registered, so the result is null, while 0 gives LOGLEVEL_NONE.
	 */
	public static logLevels forValue(int value)
	{
		return getMappings().get(value);
	}
}
