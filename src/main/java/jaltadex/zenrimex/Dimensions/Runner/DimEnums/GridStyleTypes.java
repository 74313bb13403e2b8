package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

/**
 * Values are ordinals, so reordering changes them. forValue throws outside 0 to 6.
 */
public enum GridStyleTypes {
    gsCell,
    gsAltRow,
    gsAltCol,
    gsRowHeader,
    gsColHeader,
    gsAltRowHeader,
    gsAltColHeader;

    public int getValue() {
        return this.ordinal();
    }

    public static GridStyleTypes forValue(int value) {
        return values()[value];
    }
}
