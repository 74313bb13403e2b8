/*
 * Maps source kinds to the bit values 0x01, 0x02, 0x04, 0x08 and 0x1000, and back, through a
 * static map filled by the constructors.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.MDM;

public enum SourceTypeConstants {

  sDataField(0x01),

  sExpression(0x02),

  sExpressions(0x04),

  sNoCaseData(0x08),

  sNone(0x1000);

  private static java.util.HashMap<Integer, SourceTypeConstants> mappings;
  private int intValue;
  private static synchronized java.util.HashMap<Integer, SourceTypeConstants> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, SourceTypeConstants>();
    }
    return mappings;
  }

  private SourceTypeConstants(int value)
  {
    intValue = value;
    SourceTypeConstants.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  /**
   * Only exact listed values match, so a combination like 0x03 (sDataField with sExpression)
   * returns null.
   */
  public static SourceTypeConstants forValue(int value)
  {
    return getMappings().get(value);
  }
}
