/*
 * Assignment modes keyed by integer, with Ignore as -1; Both is 255 rather than Test|Production
 * (3), so forValue(3) returns null.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eAssignMode
{Ignore(-1),
	Test(1),
	Production(2),
	Both(255);

    eAssignMode(int value)
    {
		intValue = value;
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eAssignMode> mappings;
    private static synchronized java.util.HashMap<Integer, eAssignMode> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eAssignMode>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    /**
     * Exact lookup in the map filled by the constructor; unlisted values give null.
     */
    public static eAssignMode forValue(int value)
    {
		return getMappings().get(value);
	}
}
