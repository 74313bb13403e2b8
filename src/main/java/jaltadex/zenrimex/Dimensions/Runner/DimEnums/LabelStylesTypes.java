/*
 * Label style kinds numbered by declaration order, 0 to 5. forValue throws outside that range.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum LabelStylesTypes {
    lsQuestion,
    lsCategory,
    lsBanner,
    lsError,
    lsNavigation,
    lsTitle;

    public int getValue() {
        return this.ordinal();
    }

    public static LabelStylesTypes forValue(int value) {
        return values()[value];
    }
}
