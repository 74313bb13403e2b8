/*
 * Converts between the two orientation constants and the codes 0 and 1. Each constructor registers
 * its constant in a lazily created static map, and forValue looks codes up there, returning null
 * for any other code such as 2.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum OrientationConstants
{
  oRow(0),
  oCol(1);

  private static java.util.HashMap<Integer, OrientationConstants> mappings;

  private int intValue;

  private static synchronized java.util.HashMap<Integer, OrientationConstants> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, OrientationConstants>();
    }
    return mappings;
  }

  private OrientationConstants(int value)
  {
    intValue = value;
    OrientationConstants.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  public static OrientationConstants forValue(int value)
  {
    return getMappings().get(value);
  }
}
