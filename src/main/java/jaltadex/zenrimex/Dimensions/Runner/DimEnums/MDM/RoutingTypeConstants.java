/*
 * Maps routing item kinds to signed codes from -26 up to 6, and back, through a static map that
 * each constructor fills while the enum initializes.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum RoutingTypeConstants
{
  rSetResponse(-26),
  
  rIfBlock(-25),  
  
  rObject(-24),
    
  rScriptLabel(-23),
  
  rExit(-22),
  
  
  rConditionalGoto(-21),
    
  rGoto(-20),
    
  rScriptBasicItem(-6),
    
  rQCItem(-5),
    
  rComment(-1),
    
  rEmpty(0),
  
  rVariable(1),
  
  rGrid(2),
  
  rArray(3),
  
  rClass(4),
      
  rCompound(5),
  
  rPage(6);
  
  private static java.util.HashMap<Integer, RoutingTypeConstants> mappings;
  private int intValue;
  private static synchronized java.util.HashMap<Integer, RoutingTypeConstants> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, RoutingTypeConstants>();
    }
    return mappings;
  }

  private RoutingTypeConstants(int value)
  {
    intValue = value;
    RoutingTypeConstants.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  /**
   * The int is boxed to an Integer key, so negative codes look up like any other. Codes in the
   * gaps, such as -10 or -3, return null.
   */
  public static RoutingTypeConstants forValue(int value)
  {
    return getMappings().get(value);
  }
}
