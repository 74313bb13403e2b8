/*
 * Maps the three open modes to the codes 1, 2 and 3, and back, through a static map filled by the
 * constructors.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum openConstants
{
  oREAD(0x0001),
  oREADWRITE(0x0002),
  oNOSAVE(0x0003);

  private static java.util.HashMap<Integer, openConstants> mappings;
  private int intValue;
  private static synchronized java.util.HashMap<Integer, openConstants> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, openConstants>();
    }
    return mappings;
  }

  private openConstants(int value)
  {
    intValue = value;
    openConstants.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  /**
   * The codes are plain consecutive numbers, so forValue(3) gives oNOSAVE, while 0 or 4 give null.
   */
  public static openConstants forValue(int value)
  {
    return getMappings().get(value);
  }
}
