/*
 * Value type codes from mtNone at 0 to mtLevel at 8. The constructors register each code in a
 * lazily created map, and forValue reads that map.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum DataTypeConstants {
    mtNone(0),
    mtLong(1),
    mtText(2),
    mtCategorical(3),
    mtObject(4),
    mtDate(5),
    mtDouble(6),
    mtBoolean(7),
    mtLevel(8);

    private int intValue;
    private static java.util.HashMap<Integer, DataTypeConstants> mappings;
    private static synchronized java.util.HashMap<Integer, DataTypeConstants> getMappings() {
        return mappings == null ? (mappings = new java.util.HashMap<Integer, DataTypeConstants>()) : mappings; }

    DataTypeConstants(int value) {
        intValue=value;
        getMappings().put(value, this); }

    public int getValue() { return intValue; }

    /**
     * Returns null for a code without a constant, for example 9 or -1.
     */
    public static DataTypeConstants forValue(int value) {
        return getMappings().get(value); }
}
