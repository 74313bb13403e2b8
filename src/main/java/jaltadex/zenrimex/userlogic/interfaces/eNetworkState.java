/*
 * Maps network states to codes 0 to 5 in declaration order, through a public map filled by each
 * constructor.
 */
package jaltadex.zenrimex.userlogic.interfaces;

@SuppressWarnings("unchecked")
public enum eNetworkState {
    Disabling(0), Disabled(1), Enabling(2), Enabled(3), Unknown(4), Suspended(5),;

    private static java.util.HashMap<Integer, Enum> mappings;

    public static java.util.HashMap<Integer, Enum> getMappings() {
        synchronized (eNetworkState.class) {
            if (mappings == null) {
                mappings = new java.util.HashMap<Integer, Enum>();
            }
        }
        return mappings;
    }

    private int intValue;

    private eNetworkState(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Casts the map's Enum value back; an unlisted code such as 6 returns null.
     */
    public static eNetworkState forValue(int value) {
        return (eNetworkState) getMappings().get(value);
    }
}
