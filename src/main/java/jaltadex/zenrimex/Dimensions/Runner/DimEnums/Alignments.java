/*
 * Text alignment choices whose number is the ordinal. forValue indexes values() and throws for
 * numbers out of range.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum Alignments {
    alDefault,
    alLeft,
    alCenter,
    alRight,
    alJustify;

    public int getValue() {
        return this.ordinal();
    }

    public static Alignments forValue(int value) {
        return values()[value];
    }
}
