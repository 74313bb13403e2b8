/*
 * Maps font sizes to signed offsets from Regular at 0, for example XSmall -4 and XLarge 14,
 * through a public map filled by the constructors.
 */
package jaltadex.zenrimex.userlogic.interfaces;

@SuppressWarnings("unchecked")
public enum eFontSize {
    XSmall(-4), Smaller(-2), Small(-1), Regular(0), Large(2), Largest(8), XLarge(14)
    ;

    private static java.util.HashMap<Integer, Enum> mappings;

    public static java.util.HashMap<Integer, Enum> getMappings() {
        synchronized (eFontSize.class) {
            if (mappings == null) {
                mappings = new java.util.HashMap<Integer, Enum>();
            }
        }
        return mappings;
    }

    private int intValue;

    private eFontSize(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    /**
     * Casts from the map's Enum values; codes with no constant, such as 1, return null.
     */
    public static eFontSize forValue(int value) {
        return (eFontSize) getMappings().get(value);
    }
}
