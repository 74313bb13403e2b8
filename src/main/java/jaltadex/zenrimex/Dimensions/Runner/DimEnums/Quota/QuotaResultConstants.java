/*
 * Maps quota result flags to the bits 0x0001, 0x0002, 0x0004 and 0x1000, and back, through a
 * static map filled by the constructors.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota;

public enum QuotaResultConstants
{
  qrOverTarget(0x0001),
  qrBelowTarget(0x0002),
  qrPendingOverTarget(0x0004),
  qrWasPended(0x1000);

  private static java.util.HashMap<Integer, QuotaResultConstants> mappings;
  private int intValue;
  private static synchronized java.util.HashMap<Integer, QuotaResultConstants> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, QuotaResultConstants>();
    }
    return mappings;
  }

  private QuotaResultConstants(int value)
  {
    intValue = value;
    QuotaResultConstants.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  /**
   * Only one flag resolves at a time: 0x1001, which is qrWasPended together with qrOverTarget, is
   * not a key and returns null.
   */
  public static QuotaResultConstants forValue(int value)
  {
    return getMappings().get(value);
  }
}
