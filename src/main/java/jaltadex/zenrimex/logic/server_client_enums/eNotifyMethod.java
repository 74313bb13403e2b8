/*
 * Notification methods, with Mail coded 0 and SMS coded 1; forValue returns null for any other
 * code.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eNotifyMethod
{Mail(0),
	SMS(1);

    eNotifyMethod(int value)
    {
		intValue = value;
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eNotifyMethod> mappings;
    private static synchronized java.util.HashMap<Integer, eNotifyMethod> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eNotifyMethod>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    /**
     * Lookup in the map the constructors filled; the result is null, not an exception, for unknown
     * codes.
     */
    public static eNotifyMethod forValue(int value)
    {
		return getMappings().get(value);
	}
}
