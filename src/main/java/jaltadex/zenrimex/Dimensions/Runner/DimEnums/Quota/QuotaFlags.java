/*
 * Maps quota flags to the codes 0, 1 and 2, and back, through a static map filled by the
 * constructors.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota;

public enum QuotaFlags
{
  qfNone(0x0000),
  qfAllowOverQuota(0x0001),
  qfCounter(0x0002);

  
  private static java.util.HashMap<Integer, QuotaFlags> mappings;
  private int intValue;
  private static synchronized java.util.HashMap<Integer, QuotaFlags> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, QuotaFlags>();
    }
    return mappings;
  }

  private QuotaFlags(int value)
  {
    intValue = value;
    QuotaFlags.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  /**
   * A combined mask such as 0x0003 is not a key and returns null, while 0 returns qfNone.
   */
  public static QuotaFlags forValue(int value)
  {
    return getMappings().get(value);
  }
}
