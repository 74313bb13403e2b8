/*
 * Attachment kinds numbered 0 to 8 in declaration order, looked up through a public map of raw
 * Enum values that forValue casts back.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eAttachmentType
{None(0),
	Picture(1),
	Sound(2),
	Video(3),
	Text(4),
	Signature(5),
	Font(6),
	Document(7),
	Custom(8);

    eAttachmentType(int value)
    {
		intValue = value;
		getMappings().put(value, this);
    }

    private static java.util.HashMap<Integer, Enum> mappings;
    public static synchronized java.util.HashMap<Integer, Enum> getMappings()
    {
      if (mappings == null)
      {
        mappings = new java.util.HashMap<Integer, Enum>();
      }
      return mappings;
    }

    private int intValue;
	public int getValue()
    {
		return intValue;
	}

    public static eAttachmentType forValue(int value)
    {
		return (eAttachmentType)getMappings().get(value);
	}

	/**
	 * ToString with a capital T returns the constant's name, such as Picture for value 1.
	 */
	public String ToString() {
		return toString();
	}
}
