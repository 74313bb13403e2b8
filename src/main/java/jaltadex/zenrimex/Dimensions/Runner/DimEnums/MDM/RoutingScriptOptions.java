/*
 * Maps the routing script options rsDefault (0) and rsExitWithItem (0x0001) to their codes and
 * back.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum RoutingScriptOptions
{  
  rsDefault(0x0000),
  rsExitWithItem(0x0001);
 
  private static java.util.HashMap<Integer, RoutingScriptOptions> mappings;

  private int intValue;

  private static synchronized java.util.HashMap<Integer, RoutingScriptOptions> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, RoutingScriptOptions>();
    }
    return mappings;
  }

  private RoutingScriptOptions(int value)
  {
    intValue = value;
    RoutingScriptOptions.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  /**
   * Looks the code up in the map that the two constructors fill, so any code other than 0 or 1
   * returns null rather than throwing.
   */
  public static RoutingScriptOptions forValue(int value)
  {
    return getMappings().get(value);
  }
}
