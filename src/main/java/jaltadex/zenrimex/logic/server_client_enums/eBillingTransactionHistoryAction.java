/*
 * History actions for billing transactions, coded 0 to 5 in declaration order; forValue turns a
 * stored code back into its constant.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eBillingTransactionHistoryAction
{Recieved(0),
	Processed(1),
	MovedToError(2),
	MovedToNew(3),
	Canceled(4),
	Deleted(5);

    eBillingTransactionHistoryAction(int value)
    {
		intValue = value;
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eBillingTransactionHistoryAction> mappings;
    private static synchronized java.util.HashMap<Integer, eBillingTransactionHistoryAction> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eBillingTransactionHistoryAction>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    /**
     * Returns null rather than throwing for a code, such as 6, that no constant registered.
     */
    public static eBillingTransactionHistoryAction forValue(int value)
    {
		return getMappings().get(value);
	}
}
