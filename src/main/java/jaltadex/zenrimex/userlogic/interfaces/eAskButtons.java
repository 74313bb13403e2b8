/*
 * Lists dialog button sets; getValue and forValue convert by declaration position, so YesNo is 2.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eAskButtons {
    OKCancel, YesNoCancel, YesNo;

    public int getValue() {
        return this.ordinal();
    }

    public static eAskButtons forValue(int value) {
        return values()[value];
    }
}
