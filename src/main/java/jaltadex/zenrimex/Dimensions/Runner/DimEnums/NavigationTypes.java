/*
 * Navigation actions coded 0 to 5, plus nvNone, whose code 0xFFFF (65535) sits outside that range.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum NavigationTypes {
    nvNone(0xFFFF),
    nvNext(0),
    nvPrev(1),
    nvFirst(2),
    nvLast(3),
    nvGoto(4),
    nvStop(5);

    private int intValue;
    private static java.util.HashMap<Integer, NavigationTypes> mappings;
    private static synchronized java.util.HashMap<Integer, NavigationTypes> getMappings() {
        return mappings == null ? (mappings = new java.util.HashMap<Integer, NavigationTypes>()) : mappings;
    }

    NavigationTypes(int value) {
        intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() { return intValue; }

    /**
     * forValue(65535) gives nvNone and forValue(0) gives nvNext. Any code without a constant
     * returns null.
     */
    public static NavigationTypes forValue(int value) {
        return getMappings().get(value);
    }
}
