/*
 * Interview modes coded 0 to 3, converted between code and constant through a static map that each
 * constructor registers into.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum InterviewModes {
    imWeb(0),
    imPhone(1),
    imLocal(2),
    imDataEntry(3);

    private int intValue;
    private static java.util.HashMap<Integer, InterviewModes> mappings;
    private static synchronized java.util.HashMap<Integer, InterviewModes> getMappings() {
        return mappings == null ? (mappings = new java.util.HashMap<Integer, InterviewModes>()) : mappings; }

    InterviewModes(int value) {
        intValue=value;
        getMappings().put(value, this); }

    public int getValue() { return intValue; }

    /**
     * Codes outside 0 to 3 give null.
     */
    public static InterviewModes forValue(int value) {
        return getMappings().get(value); }
}
