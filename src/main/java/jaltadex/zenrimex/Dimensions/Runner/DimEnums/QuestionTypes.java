/*
 * Question types coded 0 to 6, mapped back through a static map each constructor fills; forValue
 * returns null for any other code.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum QuestionTypes
{
	qtSimple(0), qtLoopCategorical(1), qtLoopNumeric(2), qtCompound(3), qtBlock(4), qtPage(5), qtDerived(6);

	private static java.util.HashMap<Integer, QuestionTypes> mappings;
	private static synchronized java.util.HashMap<Integer, QuestionTypes> getMappings()
	{
		if (mappings == null)
		{
			mappings = new java.util.HashMap<Integer, QuestionTypes>();
		}
		return mappings;
	}

	private int intValue;
	private QuestionTypes(int value)
	{
		intValue = value;
		// Registering from the constructor means the map is complete as soon as the class is
		// initialized.
		QuestionTypes.getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public static QuestionTypes forValue(int value)
	{
		return getMappings().get(value);
	}
}
