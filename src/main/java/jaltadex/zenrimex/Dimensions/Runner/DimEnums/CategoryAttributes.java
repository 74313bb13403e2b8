/*
 * Category attribute codes, 0 and then powers of two, which forValue looks up through a map the
 * constructors fill.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum CategoryAttributes {
    caNone(0),
    caExclusive(1),
    caOther(2),
    caFixed(4),
    caDK(8),
    caNA(16),
    /**
     * caNR shares code 16 with caNA and registers later, so forValue(16) returns caNR, while
     * caNA.getValue() is still 16.
     */
    caNR(16),
    caREF(32),
    caUser(64);

    private int intValue;
    private static java.util.HashMap<Integer, CategoryAttributes> mappings;
    private static synchronized java.util.HashMap<Integer, CategoryAttributes> getMappings() {
        return mappings == null ? (mappings = new java.util.HashMap<Integer, CategoryAttributes>()) : mappings; }

    CategoryAttributes(int value) {
        intValue=value;
        getMappings().put(value, this); }

    public int getValue() { return intValue; }

    public static CategoryAttributes forValue(int value) {
        return getMappings().get(value); }
}
