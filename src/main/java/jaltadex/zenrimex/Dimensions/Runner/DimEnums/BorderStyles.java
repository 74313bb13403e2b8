/*
 * Border styles with explicit codes 0 to 6, which forValue maps back through a static map that
 * each constant's constructor fills.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum BorderStyles {
    bsNone(0),
    bsSolid(1),
    bsDouble(2),
    bsGroove(3),
    bsRidge(4),
    bsInset(5),
    bsOutset(6);

    private int intValue;
    /**
     * Has no initializer and is created lazily by getMappings. Enum constructors run before static
     * field initializers, and they must be able to register themselves.
     */
    private static java.util.HashMap<Integer, BorderStyles> mappings;
    private static synchronized java.util.HashMap<Integer, BorderStyles> getMappings() {
        return mappings == null ? (mappings = new java.util.HashMap<Integer, BorderStyles>()) : mappings; }

    BorderStyles(int value) {
        intValue=value;
        getMappings().put(value, this); }

    public int getValue() { return intValue; }

    public static BorderStyles forValue(int value) {
        return getMappings().get(value); }
}
