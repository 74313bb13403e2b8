/*
 * Defines task flags as powers of two so they can be combined bitwise, and maps codes back through
 * a map the constructor fills.
 */
package jaltadex.zenrimex.logic;

public enum eTaskFlags
{
	None(0),
	DoNotAssignFilterSubjects(1),
	CancelIfSubjectIsCanceled(2),
	WasSetAsComplete(4),
	;

	private static java.util.HashMap<Integer, eTaskFlags> mappings;
	private static synchronized java.util.HashMap<Integer, eTaskFlags> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, eTaskFlags>();
		}
		return mappings;
	}
	private int intValue;
	eTaskFlags(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Resolves only 0 or a single flag value; a combined mask such as 3 (1 | 2) has no entry and
	 * yields null.
	 */
	public static eTaskFlags forValue(int value)
	{
		return getMappings().get(value);
	}
}
