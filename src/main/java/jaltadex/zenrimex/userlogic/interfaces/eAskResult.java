/*
 * Lists dialog answers coded by declaration position, None 0 to Cancel 4; forValue(5) throws
 * ArrayIndexOutOfBoundsException.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eAskResult {
    None,
    OK,
    Yes,
    No,
    Cancel;

    public int getValue() {
        return this.ordinal();
    }

    public static eAskResult forValue(int value) {
        return values()[value];
    }
}
