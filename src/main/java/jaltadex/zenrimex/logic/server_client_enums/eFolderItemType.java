/*
 * Folder item kinds, with None coded -1 and the rest 0 to 2; forValue(-1) returns None, while an
 * unlisted code such as 3 returns null.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eFolderItemType
{None(-1),
	Survey(0),
	Attachment(1),
	External(2);

    eFolderItemType(int value)
    {
		intValue = value;
		// Each constant adds itself to the shared lookup map under its code.
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, eFolderItemType> mappings;
    private static synchronized java.util.HashMap<Integer, eFolderItemType> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, eFolderItemType>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    public static eFolderItemType forValue(int value)
    {
		return getMappings().get(value);
	}
}
