/*
 * Three formats numbered by ordinal 0 to 2; forValue throws beyond that.
 */
package jaltadex.zenrimex.logic;

public enum ePositionFormat 
{
	Empty, Small, Full;
	
	public int getValue()
	{
		return this.ordinal();
	}

	public static ePositionFormat forValue(int value)
	{
		return values()[value];
	}
	
	
}
