/*
 * Result of entering a chapter, coded by position: enter 0, skip 1, not implemented 2.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eEnterChapterResult {
    eecrEnter,
    eecrSkip,
    eecrNotImpl;

    public int getValue() {
        return this.ordinal();
    }

    public static eEnterChapterResult forValue(int value) {
        return values()[value];
    }
}
