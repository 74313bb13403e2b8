/*
 * Maps cancel reasons to stored integer codes 0 to 13 and back, and each constant registers itself
 * in a shared map while the enum class initializes.
 */
package jaltadex.zenrimex.logic;

public enum eTaskCancelReason
{
	None(0),
	LocationNotFound(1),
	LocationClosed(2),
	LocationDenied(3),
	Other(4),
	UserDefinedReason_1(5),
	UserDefinedReason_2(6),
	UserDefinedReason_3(7),
	UserDefinedReason_4(8),
	UserDefinedReason_5(9),
	UserDefinedReason_6(10),
	UserDefinedReason_7(11),
	UserDefinedReason_8(12),
	UserDefinedReason_9(13),
	;

	private static java.util.HashMap<Integer, eTaskCancelReason> mappings;
	/**
	 * Creates the map on first use, because the first constructor call happens before any field
	 * initializer in this class could run.
	 */
	private static synchronized java.util.HashMap<Integer, eTaskCancelReason> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, eTaskCancelReason>();
		}
		return mappings;
	}
	private int intValue;
	eTaskCancelReason(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	public static eTaskCancelReason forValue(int value)
	{
		return getMappings().get(value);
	}
}
