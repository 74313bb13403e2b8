/*
 * Pairs each batch status with a fixed integer code and converts codes back, with forValue
 * returning null for unknown codes.
 */
package jaltadex.zenrimex.logic;

public enum eTaskBatchStatus
{
	Active(0),
	NonActive(1),
	Completed(2),
	;

	/**
	 * Left without an initializer because the constructors fill it before any static field
	 * initializer would run.
	 */
	private static java.util.HashMap<Integer, eTaskBatchStatus> mappings;
	private static synchronized java.util.HashMap<Integer, eTaskBatchStatus> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, eTaskBatchStatus>();
		}
		return mappings;
	}
	private int intValue;
	eTaskBatchStatus(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	public static eTaskBatchStatus forValue(int value)
	{
		return getMappings().get(value);
	}
}
