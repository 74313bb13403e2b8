/*
 * Four kinds numbered by ordinal 0 to 3; forValue throws ArrayIndexOutOfBoundsException for any
 * other value.
 */
package jaltadex.zenrimex.logic;

public enum eOtherSpecifyType 
{
	NormalTextBox, BigTextBox, Numeric, Integer;

	public int getValue() 
	{
		return this.ordinal();
	}

	public static eOtherSpecifyType forValue(int value) 
	{
		return values()[value];
	}
}
