package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

/**
 * Values are ordinals, so reordering changes them. forValue throws outside 0 to 5.
 */
public enum ImagePositions {
    ipLeft,
    ipRight,
    ipTop,
    ipBottom,
    ipImageOnly,
    ipNone;

    public int getValue() {
        return this.ordinal();
    }

    public static ImagePositions forValue(int value) {
        return values()[value];
    }
}
