/*
 * External systems keyed by an integer code, with each constant registering itself into a lazily
 * built map as it is constructed.
 */
package jaltadex.zenrimex.logic.server_client_enums;

/**
 * None is -1 and 0 is ZenriMex; forValue(-1) yields None, while unlisted values yield null.
 */
public enum eExternalSystems
{None(-1),
	ZenriMex(0),
	Panels(1),
	StoreObservation(2);

    eExternalSystems(int value)
    {
		intValue = value;
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eExternalSystems> mappings;
    /**
     * The field has no initializer, since one would run after the constants and discard their
     * entries; the map is instead created on the first call.
     */
    private static synchronized java.util.HashMap<Integer, eExternalSystems> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eExternalSystems>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    public static eExternalSystems forValue(int value)
    {
		return getMappings().get(value);
	}
}
