/*
 * Billing providers with codes 0 and 1; forValue returns null for any other code.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eBillingProviders
{None(0),
	eSellerate(1);

    eBillingProviders(int value)
    {
		intValue = value;
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eBillingProviders> mappings;
    private static synchronized java.util.HashMap<Integer, eBillingProviders> getMappings()
    {
      // Created on the first constructor call, because constants are built before any static field
      // initializer would run.
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eBillingProviders>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    public static eBillingProviders forValue(int value)
    {
		return getMappings().get(value);
	}
}
