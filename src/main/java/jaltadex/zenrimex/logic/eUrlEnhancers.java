/*
 * Uses declaration order 0 to 3 as each URL enhancer's integer code.
 */
package jaltadex.zenrimex.logic;

public enum eUrlEnhancers
{
	UserUnique,
	Ticket,
	SubjectID,
	InstanceID;

	public int getValue()
	{
		return ordinal();
	}

	public static eUrlEnhancers forValue(int value)
	{
		return values()[value];
	}
}
