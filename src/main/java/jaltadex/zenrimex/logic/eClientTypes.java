/*
 * Client platform kinds as single bits from 1 to 128 plus None at 0, implementing a shared value
 * interface.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eClientTypes implements IJaltadexEnum
{
	None(0),
	Web(1),
	PC(2),
	PDA(4),
	MobileWeb(8),
	SmartPhone(16),

	Android(32),
	Xamarin(64),
	MAUI(128);
	private int intValue;
	private static HashMap<Integer, eClientTypes> mappings;
	private static synchronized HashMap<Integer, eClientTypes> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eClientTypes>();
		}
		return mappings;
	}
	
	private eClientTypes(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}
	@Override
	public int getValue()
	{
		return intValue;
	}
	/**
	 * Being an instance method, it needs some constant to call on, e.g. None.forValue(32) gives
	 * Android; unlisted values give null.
	 */
	@Override
	public eClientTypes forValue(int value)
	{
		return getMappings().get(value);
	}
}
