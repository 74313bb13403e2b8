/*
 * Two return-format codes, 1 and 2. These differ from the ordinals, so conversion goes through the
 * constructor-filled map.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum PostReturnTypes {
    mrInterviewReturnXMLDOM(1),
    mrInterviewReturnXMLString(2);

    private int intValue;
    private static java.util.HashMap<Integer, PostReturnTypes> mappings;
    private static synchronized java.util.HashMap<Integer, PostReturnTypes> getMappings() {
        return mappings == null ? (mappings = new java.util.HashMap<Integer, PostReturnTypes>()) : mappings; }

    PostReturnTypes(int value) {
        intValue=value;
        getMappings().put(value, this); }

    public int getValue() { return intValue; }

    /**
     * Returns null for any code other than 1 or 2.
     */
    public static PostReturnTypes forValue(int value) {
        return getMappings().get(value); }
}
