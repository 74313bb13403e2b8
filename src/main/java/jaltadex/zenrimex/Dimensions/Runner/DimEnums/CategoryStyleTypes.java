/*
 * Category display styles numbered by declaration order. forValue throws for any number outside 0
 * to 3.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum CategoryStyleTypes {
    csSingle,
    csMulti,
    csExclusive,
    csList;

    public int getValue() {
        return this.ordinal();
    }

    public static CategoryStyleTypes forValue(int value) {
        return values()[value];
    }
}
