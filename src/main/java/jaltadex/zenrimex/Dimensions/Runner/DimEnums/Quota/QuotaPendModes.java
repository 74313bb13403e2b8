/*
 * Maps five pend modes to the consecutive codes 0 through 4, and back, through a static map the
 * constructors fill.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota;

public enum QuotaPendModes
{
  qpNormal(0x0000),
  qpPriority(0x0001),
  qpRandom(0x0002),
  qpLeastFull(0x0003),
  qpLeastFullCompletes(0x0004);

	private static java.util.HashMap<Integer, QuotaPendModes> mappings;
	  private int intValue;
	  private static synchronized java.util.HashMap<Integer, QuotaPendModes> getMappings()
	  {
	    if (mappings == null)
	    {
	      mappings = new java.util.HashMap<Integer, QuotaPendModes>();
	    }
	    return mappings;
	  }

	  private QuotaPendModes(int value)
	  {
	    intValue = value;
	    QuotaPendModes.getMappings().put(value, this);
	  }

	  public int getValue()
	  {
	    return intValue;
	  }

	  /**
	   * Returns null for any code outside 0 to 4, such as 5 or -1, so callers get no default mode.
	   */
	  public static QuotaPendModes forValue(int value)
	  {
	    return getMappings().get(value);
	  }
}
