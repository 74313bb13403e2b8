/*
 * Render modes, each with an explicit int code from 0 to 15. The constructor records each constant
 * in a static map, and forValue uses that map to turn a stored code back into its constant.
 */
package jaltadex.zenrimex.logic;

public enum eAmericanRenderMode
{
	RadioButtons(0),
	Combo(1),
	List(2),
	Links(3),
	Cloud(4),
	AutoComplete(5),
	AutoCompletePartial(6),
	Buttons(7),
	Table(8),
	FlippedTable(9),
	RankScale(10),
	TwoStatementsTable(11),
	Slider(12),
	TextHighlighting(13),
	HighlightBorder(14),
	MaxDiff(15);
	
	private int intValue;
	private static java.util.HashMap<Integer, eAmericanRenderMode> mappings;
	 /**
	  * The map is created on first use because enum constants are built before the enum's other
	  * static fields are initialized, so a map created in a field initializer would not exist yet
	  * when the constructor runs.
	  */
	 private static java.util.HashMap<Integer, eAmericanRenderMode> getMappings()
	 {
	  if (mappings == null)
	  {
	   synchronized (eAmericanRenderMode.class)
	   {
	    if (mappings == null)
	    {
	     mappings = new java.util.HashMap<Integer, eAmericanRenderMode>();
	    }
	   }
	  }
	  return mappings;
	 }

	eAmericanRenderMode(int value)
	{
		intValue = value;
	 getMappings().put(value, this);
	}

	public int getValue()
	{
		return intValue;
	}

	public static eAmericanRenderMode forValue(int value)
	{
		// Returns null for any code that no constant carries, such as 16.
		return getMappings().get(value);
	}

}
