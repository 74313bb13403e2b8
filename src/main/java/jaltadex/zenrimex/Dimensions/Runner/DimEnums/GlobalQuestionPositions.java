/*
 * Top or bottom placement with codes 1 and 2. These differ from the ordinals, so conversion goes
 * through the map the constructors fill.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum GlobalQuestionPositions {
    gqpTop(1),
    gqpBottom(2);

    private int intValue;
    private static java.util.HashMap<Integer, GlobalQuestionPositions> mappings;
    private static synchronized java.util.HashMap<Integer, GlobalQuestionPositions> getMappings() {
        return mappings == null ? (mappings = new java.util.HashMap<Integer, GlobalQuestionPositions>()) : mappings; }

    GlobalQuestionPositions(int value) {
        intValue=value;
        getMappings().put(value, this); }

    public int getValue() { return intValue; }

    /**
     * forValue(0) returns null, since no constant uses code 0.
     */
    public static GlobalQuestionPositions forValue(int value) {
        return getMappings().get(value); }
}
