/*
 * Font effect flags, each a distinct power of two from 1 to 128, so several effects can be
 * combined into one int mask.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum FontEffects {
    feUnderline(1),
    feItalic(2),
    feBold(4),
    feStrikethrough(8),
    feOverline(16),
    feBlink(32),
    feSuperscript(64),
    feSubscript(128);

    private int intValue;
    private static java.util.HashMap<Integer, FontEffects> mappings;
    private static synchronized java.util.HashMap<Integer, FontEffects> getMappings() {
        return mappings == null ? (mappings = new java.util.HashMap<Integer, FontEffects>()) : mappings; }

    FontEffects(int value) {
        intValue=value;
        getMappings().put(value, this); }

    public int getValue() { return intValue; }

    /**
     * Only single flags resolve. forValue(3), underline plus italic, returns null because no
     * constant has that code.
     */
    public static FontEffects forValue(int value) {
        return getMappings().get(value); }
}
