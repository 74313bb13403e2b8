/*
 * Lists extra label slots for matrix, scale, counter and numeric grid views, coded by declaration
 * position from MatrixLower 0 to NumericGridRemaining 10.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eExtraLabel {
    MatrixLower,
    MatrixMiddle,
    MatrixUpper,
    MatrixIrrelevant,
    ScaleLower,
    ScaleMiddle,
    ScaleUpper,
    CountersTotal,
    CountersRemaining,
    NumericGridTotal,
    NumericGridRemaining;

    public int getValue() {
        return this.ordinal();
    }

    public static eExtraLabel forValue(int value) {
        return values()[value];
    }
}
