/*
 * Error kinds numbered by ordinal 0 to 8; reordering them changes stored numbers, and forValue
 * throws outside that range.
 */
package jaltadex.zenrimex.logic;

public enum eOtherSpecifyError 
{
	None, 
	Empty,
	NotInRange, 
	BelowRange,
	AboveRange,
	Precision,
	Scale, 
	NotInteger,
	NotNumeric,
	
	;
	public int getValue()
	{
		return this.ordinal();
	}

	public static eOtherSpecifyError forValue(int value)
	{
		return values()[value];
	}
	
	
}
