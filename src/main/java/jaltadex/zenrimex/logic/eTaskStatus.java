/*
 * Maps task statuses to integer codes 0 to 7 and back, and registers each constant in a lazily
 * created map during class initialization.
 */
package jaltadex.zenrimex.logic;

public enum eTaskStatus
{
	New(0),
	InProgress(1),
	Assigned(2),
	CancelRequest(3),
	Completed(4),
	Canceled(5),
	ReturnToSurveyor(6),
	CanceledBySubject(7);

	private static java.util.HashMap<Integer, eTaskStatus> mappings;
	private static synchronized java.util.HashMap<Integer, eTaskStatus> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, eTaskStatus>();
		}
		return mappings;
	}
	private int intValue;
	eTaskStatus(int value)
	{
		intValue = value;
		// The code is autoboxed as the key, so a repeated code would replace the earlier constant
		// in the map.
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	public static eTaskStatus forValue(int value)
	{
		return getMappings().get(value);
	}
}
