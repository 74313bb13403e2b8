/*
 * Maps variable usage kinds to integer codes and back through a static map that the constructors
 * fill during class initialization.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum VariableUsageConstants
{
  vtVariable(0x0000),
  vtGrid(0x0001),
  vtCompound(0x0002),
  vtClass(0x0004),
  vtArray(0x0008),
  vtHelperField(0x0010), 
  /**
   * vtSourceFile through vtMultiplier each carry the 0x0010 bit of vtHelperField (0x0110 & 0x0010
   * = 0x0010). forValue still matches only the whole code, so forValue(0x0110) gives vtSourceFile.
   */
  vtSourceFile(0x0110),
  vtCoding(0x0210),
  vtOtherSpecify(0x0410),
  vtMultiplier(0x0810),
  vtFilter(0x1000),
  vtWeight(0x2000);

  private static java.util.HashMap<Integer, VariableUsageConstants> mappings;
  private int intValue;
  private static synchronized java.util.HashMap<Integer, VariableUsageConstants> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, VariableUsageConstants>();
    }
    return mappings;
  }

  private VariableUsageConstants(int value)
  {
    intValue = value;
    VariableUsageConstants.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  public static VariableUsageConstants forValue(int value)
  {
    return getMappings().get(value);
  }
}
