/*
 * Ordering options numbered by declaration order, from oNormal at 0 to oCustom at 6. forValue
 * throws outside that range.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum OrderConstants {
    oNormal,
    oRandomize,
    oRotate,
    oReverse,
    oAscending,
    oDescending,
    oCustom;

    public int getValue() {
        return this.ordinal();
    }

    public static OrderConstants forValue(int value) {
        return values()[value];
    }
}
