/*
 * Audio control positions numbered by declaration order, so forValue(4) or a negative number
 * throws ArrayIndexOutOfBoundsException.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum AudioControlPositions {
    cpLeft,
    cpRight,
    cpTop,
    cpBottom;

    public int getValue() {
        return this.ordinal();
    }

    public static AudioControlPositions forValue(int value) {
        return values()[value];
    }
}
