/*
 * Comparison operators whose integer code is the ordinal, so reordering constants changes stored
 * codes; forValue throws for out-of-range codes.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eComparisonOps
{Lesser,
	Greater,
	EqualsLesser,
	EqualsGreater,
	Equals,
	NotEquals,
	Contains,
	NotContains,
	Answered,
	NotAnswered,
	Any;

	public int getValue()
    {
		return this.ordinal();
	}

    public static eComparisonOps forValue(int value)
    {
		return values()[value];
	}
}
