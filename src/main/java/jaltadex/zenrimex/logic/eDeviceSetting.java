/*
 * Device setting keys with values 0 to 3, which equal their ordinals, so getValue and forValue
 * work by position.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eDeviceSetting
{
	SID(0),
	LastOnlineSyncUser(1),
	LastSyncedSubjectActionLogLineID(2),
	UniqueInstallationID(3), ;
	private int intValue;
	private static HashMap<Integer, eDeviceSetting> mappings;
	private static synchronized HashMap<Integer, eDeviceSetting> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eDeviceSetting>();
		}
		return mappings;
	}
	private eDeviceSetting(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return this.ordinal();
	}
	/**
	 * A value outside 0 to 3 throws ArrayIndexOutOfBoundsException instead of returning null.
	 */
	public static eDeviceSetting forValue(int value)
	{
		return values()[value];
	}
}
