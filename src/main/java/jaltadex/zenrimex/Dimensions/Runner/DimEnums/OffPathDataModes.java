/*
 * Off-path data modes coded 0, 1, 2 and 4, which forValue resolves back through the
 * constructor-filled map.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum OffPathDataModes {
    dmClearOnExit(0),
    dmClearOnComplete(1),
    dmKeep(2),
    dmClearOnNavigateBack(4);

    private int intValue;
    private static java.util.HashMap<Integer, OffPathDataModes> mappings;
    private static synchronized java.util.HashMap<Integer, OffPathDataModes> getMappings() {
        return mappings == null ? (mappings = new java.util.HashMap<Integer, OffPathDataModes>()) : mappings; }

    OffPathDataModes(int value) {
        intValue=value;
        getMappings().put(value, this); }

    public int getValue() { return intValue; }

    /**
     * Code 3 has no constant, so forValue(3) returns null.
     */
    public static OffPathDataModes forValue(int value) {
        return getMappings().get(value); }
}
