/*
 * Maps the two completed-count kinds, ctCount (0) and ctPercent (1), to their codes and back.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota;

public enum CompletedTypeConstants {

  ctCount(0x0000),
  ctPercent(0x0001);

	private static java.util.HashMap<Integer, CompletedTypeConstants> mappings;
	  private int intValue;
	  /**
	   * Creates the shared map on first use, since the constructors call this before any field
	   * initializer would run. Later calls from forValue reuse the same map.
	   */
	  private static synchronized java.util.HashMap<Integer, CompletedTypeConstants> getMappings()
	  {
	    if (mappings == null)
	    {
	      mappings = new java.util.HashMap<Integer, CompletedTypeConstants>();
	    }
	    return mappings;
	  }

	  private CompletedTypeConstants(int value)
	  {
	    intValue = value;
	    CompletedTypeConstants.getMappings().put(value, this);
	  }

	  public int getValue()
	  {
	    return intValue;
	  }

	  public static CompletedTypeConstants forValue(int value)
	  {
	    return getMappings().get(value);
	  }
}
