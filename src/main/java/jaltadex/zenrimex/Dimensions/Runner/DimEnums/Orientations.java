/*
 * Orientation choices numbered by ordinal, 0 to 2. forValue throws for any other number.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum Orientations {
    orDefault,
    orRow,
    orColumn;

    public int getValue() {
        return this.ordinal();
    }

    public static Orientations forValue(int value) {
        return values()[value];
    }
}
