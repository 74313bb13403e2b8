/*
 * Log levels as bit flags: lgNone is 0 and the rest are powers of two from 1 to 64, so levels can
 * be combined into a mask.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum LogLevels {
    lgNone(0),
    lgInfo(1),
    lgWarning(2),
    lgError(4),
    lgFatal(8),
    lgTrace(16),
    lgMetric(32),
    lgScript(64);

    private int intValue;
    private static java.util.HashMap<Integer, LogLevels> mappings;
    private static synchronized java.util.HashMap<Integer, LogLevels> getMappings() {
        return mappings == null ? (mappings = new java.util.HashMap<Integer, LogLevels>()) : mappings; }

    LogLevels(int value) {
        intValue=value;
        getMappings().put(value, this); }

    public int getValue() { return intValue; }

    /**
     * A combined mask such as 6, warning plus error, has no constant and returns null.
     */
    public static LogLevels forValue(int value) {
        return getMappings().get(value); }
}
