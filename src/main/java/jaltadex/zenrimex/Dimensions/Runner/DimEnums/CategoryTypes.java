/*
 * Separates a single category from a category list, with ordinal values 0 and 1.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum CategoryTypes {
    ctCategory,
    ctCategoryList;

    public int getValue() {
        return this.ordinal();
    }

    public static CategoryTypes forValue(int value) {
        return values()[value];
    }
}
