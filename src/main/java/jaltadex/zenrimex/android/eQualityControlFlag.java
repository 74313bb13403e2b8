/*
 * Quality-control flags, each tied to a fixed integer code, with a reverse lookup from code to
 * flag.
 */
package jaltadex.zenrimex.android;

import java.util.HashMap;

public enum eQualityControlFlag {

    NotFlagged(0), ByScript(1), ByDuration(2), ByReview(3), ByNoGPS(4), ByFakeGPS(5);

    private int intValue;
    private static HashMap<Integer, eQualityControlFlag> mappings;

    /**
     * Created lazily because the constructors run before any static initializer could set up the
     * map.
     */
    private static synchronized HashMap<Integer, eQualityControlFlag> getMappings() {
        if (mappings == null) {
            mappings = new HashMap<Integer, eQualityControlFlag>();
        }
        return mappings;
    }

    eQualityControlFlag(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }

    public static eQualityControlFlag forValue(int value) {
        // Returns null for any code that has no flag, for example 6.
        return getMappings().get(value);
    }
}
