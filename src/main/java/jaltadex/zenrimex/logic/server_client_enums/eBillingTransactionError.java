/*
 * Billing transaction errors as powers of two from 1 to 128, with Unknown as 0; forValue returns
 * only single codes, so a combined mask like 6 (OrgNotFound|OrgNotInPricingPlan) gives null.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eBillingTransactionError
{Unknown(0),
	XmlDataCorrupted(1),
	OrgNotFound(2),
	OrgNotInPricingPlan(4),
	OrgNotAllowedToBuy(8),
	PackageNotFound(16),
	DataEngineError(32),
	OrderAlreadyExist(64),
	UnknownRefferer(128);

    eBillingTransactionError(int value)
    {
		intValue = value;
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eBillingTransactionError> mappings;
    private static synchronized java.util.HashMap<Integer, eBillingTransactionError> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eBillingTransactionError>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    /**
     * Exact HashMap lookup, with no splitting into bits.
     */
    public static eBillingTransactionError forValue(int value)
    {
		return getMappings().get(value);
	}
}
