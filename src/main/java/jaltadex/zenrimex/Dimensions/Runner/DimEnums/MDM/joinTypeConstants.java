/*
 * Maps the join types jtFull, jtLeft and jtRight to the codes 1, 2 and 3, and back. forValue reads
 * the static map the constructors fill and returns null for any other code, including 0.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum joinTypeConstants
{
  jtFull(1),
  jtLeft(2),
  jtRight(3);

  private static java.util.HashMap<Integer, joinTypeConstants> mappings;
  private int intValue;
  private static synchronized java.util.HashMap<Integer, joinTypeConstants> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, joinTypeConstants>();
    }
    return mappings;
  }

  private joinTypeConstants(int value)
  {
    intValue = value;
    joinTypeConstants.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  public static joinTypeConstants forValue(int value)
  {
    return getMappings().get(value);
  }
}
