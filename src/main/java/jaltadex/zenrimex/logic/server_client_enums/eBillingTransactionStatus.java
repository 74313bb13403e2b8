/*
 * Billing transaction states coded 0 to 7; forValue maps a stored code to its state, and an
 * unknown code such as 8 gives null.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eBillingTransactionStatus
{New(0),
	InProcess(1),
	Processed(2),
	Failed(3),
	PartialFailed(4),
	Canceled(5),
	Deleted(6),
	Error(7);

    eBillingTransactionStatus(int value)
    {
		intValue = value;
		// Registration happens in the constructor, so two constants with the same code would leave
		// only the later one in the map.
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eBillingTransactionStatus> mappings;
    private static synchronized java.util.HashMap<Integer, eBillingTransactionStatus> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eBillingTransactionStatus>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    public static eBillingTransactionStatus forValue(int value)
    {
		return getMappings().get(value);
	}
}
