/*
 * Element placement choices numbered by ordinal, 0 to 2. forValue throws outside that range.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum ElementAlignments {
    eaDefault,
    eaRight,
    eaNewLine;

    public int getValue() {
        return this.ordinal();
    }

    public static ElementAlignments forValue(int value) {
        return values()[value];
    }
}
