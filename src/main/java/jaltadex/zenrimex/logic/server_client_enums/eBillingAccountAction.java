/*
 * Billing account actions coded 0 to 8 in declaration order; forValue maps a stored code back to
 * its constant and returns null for codes outside that range.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eBillingAccountAction
{TransactionRecieved(0),
	TransactionCancled(1),
	SurveyUsed(2),
	Bonus(3),
	JaltadexAdded(4),
	JaltadexRemoved(5),

	TransferedToOtherOrg(6),
	ReceivedFromOtherOrg(7),
	DuplicateSubject(8);

    eBillingAccountAction(int value)
    {
		intValue = value;
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eBillingAccountAction> mappings;
    private static synchronized java.util.HashMap<Integer, eBillingAccountAction> getMappings()
    {
      // The map is built on the first constructor call, since constants are created before static
      // field initializers run.
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eBillingAccountAction>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    public static eBillingAccountAction forValue(int value)
    {
		return getMappings().get(value);
	}
}
