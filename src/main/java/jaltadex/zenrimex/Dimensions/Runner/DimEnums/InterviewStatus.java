/*
 * Interview status codes from isIdle at 1 to isShutdown at 7, so each code is its ordinal plus
 * one. forValue reads the constructor-filled map, where 0 or 8 give null.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum InterviewStatus {
    isIdle(1),
    isPost(2),
    isTimedOut(3),
    isStopping(4),
    isComplete(5),
    isStopped(6),
    isShutdown(7);

    private int intValue;
    private static java.util.HashMap<Integer, InterviewStatus> mappings;
    private static synchronized java.util.HashMap<Integer, InterviewStatus> getMappings() {
        return mappings == null ? (mappings = new java.util.HashMap<Integer, InterviewStatus>()) : mappings; }

    InterviewStatus(int value) {
        intValue=value;
        getMappings().put(value, this); }

    public int getValue() { return intValue; }

    public static InterviewStatus forValue(int value) {
        return getMappings().get(value); }
}
