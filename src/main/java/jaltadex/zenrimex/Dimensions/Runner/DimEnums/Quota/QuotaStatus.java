/*
 * Maps seven quota statuses to the codes 1 through 7, and back, through a static map that each
 * constructor fills during class initialization.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums.Quota;

public enum QuotaStatus
{ 
  qsActive(0x0001),
  qsCompleted(0x0002), 
  qsTimedOut(0x0003), 
  qsRolledBack(0x0004), 
  qsReviewing(0x0005), 
  qsRejected(0x0006),
  qsReset(0x0007);

  private static java.util.HashMap<Integer, QuotaStatus> mappings;
  private int intValue;
  private static synchronized java.util.HashMap<Integer, QuotaStatus> getMappings()
  {
    if (mappings == null)
    {
      mappings = new java.util.HashMap<Integer, QuotaStatus>();
    }
    return mappings;
  }

  private QuotaStatus(int value)
  {
    intValue = value;
    QuotaStatus.getMappings().put(value, this);
  }

  public int getValue()
  {
    return intValue;
  }

  /**
   * No status uses 0, so forValue(0) returns null, as does any code above 7.
   */
  public static QuotaStatus forValue(int value)
  {
    return getMappings().get(value);
  }
}
