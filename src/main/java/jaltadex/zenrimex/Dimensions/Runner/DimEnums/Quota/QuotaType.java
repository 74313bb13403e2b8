/*
 * Maps the two quota types, qtTableQuotas (0) and qtExpressionQuotas (1), to their codes and back.
 * forValue returns null for any other code.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota;

public enum QuotaType
{
  qtTableQuotas(0x0000),
  qtExpressionQuotas(0x0001);

  private static java.util.HashMap<Integer, QuotaType> mappings;
  private int intValue;
  /**
   * Builds the map on first call because the constructors reach it before static initializers run.
   */
  private static synchronized java.util.HashMap<Integer, QuotaType> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, QuotaType>();
    }
    return mappings;
  }

  private QuotaType(int value)
  {
    intValue = value;
    QuotaType.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  public static QuotaType forValue(int value)
  {
    return getMappings().get(value);
  }
}
