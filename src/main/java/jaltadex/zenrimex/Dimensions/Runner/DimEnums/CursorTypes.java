/*
 * Cursor shapes numbered by declaration order, from crAuto at 0 to crHelp at 15. forValue throws
 * for any other number.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum CursorTypes {
    crAuto,
    crCrossHair,
    crDefault,
    crPointer,
    crMove,
    crEResize,
    crNEResize,
    crNResize,
    crNWResize,
    crWResize,
    crSWResize,
    crSResize,
    crSEResize,
    crText,
    crWait,
    crHelp;

    public int getValue() {
        return this.ordinal();
    }

    public static CursorTypes forValue(int value) {
        return values()[value];
    }
}
