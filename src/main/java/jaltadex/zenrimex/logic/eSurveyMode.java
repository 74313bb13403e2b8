/*
 * Survey lifecycle modes Draft 0, Test 1, Production 2 and Closed 3, converted between code and
 * constant through a table that the constructors fill. forValue returns null for any other code.
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public enum eSurveyMode implements IJaltadexEnum

{
	Draft(0),
	Test(1),
	Production(2),
	Closed(3);
	
	private static HashMap<Integer, eSurveyMode> mappings;

	private static synchronized HashMap<Integer, eSurveyMode> getMappings()
	{
		if (mappings == null)
		{
			mappings = new HashMap<Integer, eSurveyMode>();
		}
		return mappings;
	}

	private int intValue;

	eSurveyMode(int value)
	{
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public eSurveyMode forValue(int value)
	{
		return getMappings().get(value);
	}
}
