/*
 * A single reason, Unknown, with code 0; the code-to-constant map holds one entry, so forValue
 * returns null for every other code.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eBillingTransactionHistoryReason
{
    Unknown(0);

    eBillingTransactionHistoryReason(int value)
    {
		intValue = value;
		// Each constant adds itself to the shared map as it is constructed, so the map is complete
		// once the class has loaded.
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eBillingTransactionHistoryReason> mappings;
    private static synchronized java.util.HashMap<Integer, eBillingTransactionHistoryReason> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eBillingTransactionHistoryReason>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    public static eBillingTransactionHistoryReason forValue(int value)
    {
		return getMappings().get(value);
	}
}
