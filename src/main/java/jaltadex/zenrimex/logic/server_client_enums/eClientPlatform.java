/*
 * Client platforms as bit flags from 1 to 128, with None as 0 and All as an OR of flags; forValue
 * returns null for combined masks other than All.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eClientPlatform
{None(0),
	Web(1),
	PC(2),
	PDA(4),
	MobileWeb(8),
	SmartPhone(16),
	Android(32),
    Xamarin(64),
    MAUI(128),
	/**
	 * Earlier constants are already constructed here, so their getValue results can be used; the
	 * flags listed OR to 1+2+4+8+16+64+128 = 223.
	 */
	All(Web.getValue() | PC.getValue() | PDA.getValue() | MobileWeb.getValue() | SmartPhone.getValue() | Xamarin.getValue() | MAUI.getValue());

    eClientPlatform(int value)
    {
		intValue = value;
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eClientPlatform> mappings;
    private static synchronized java.util.HashMap<Integer, eClientPlatform> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eClientPlatform>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    public static eClientPlatform forValue(int value)
    {
		return getMappings().get(value);
	}
}
