/*
 * Device types coded 0 to 2, kept in a public map of Enum values that forValue casts back;
 * ToString returns the constant's name, such as Tablet for 1.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eDeviceType {
    Desktop(0),
    Tablet(1),
    Mobile(2)
    ;

    eDeviceType(int value)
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

    /**
     * An unknown code gives null, and casting null succeeds, so callers receive null.
     */
    public static eDeviceType forValue(int value)
    {
        return (eDeviceType)getMappings().get(value);
    }

    public String ToString() {
        return toString();
    }
}
