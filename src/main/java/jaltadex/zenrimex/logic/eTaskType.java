/*
 * Links task types to integer codes 0, 1 and 2 and looks them up again by code.
 */
package jaltadex.zenrimex.logic;

public enum eTaskType
{
	Assigned(0),
	UserInitiated(1),
	Alternative(2),
	;

	private static java.util.HashMap<Integer, eTaskType> mappings;
	private static synchronized java.util.HashMap<Integer, eTaskType> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, eTaskType>();
		}
		return mappings;
	}
	private int intValue;
	eTaskType(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	public static eTaskType forValue(int value)
	{
		// Gives null for any code other than 0, 1 or 2.
		return getMappings().get(value);
	}
}
