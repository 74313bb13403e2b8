/*
 * Lists date kinds coded by position, Start 0 to VisitEnd 7; any other code makes forValue throw.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eDateType {
    Start,
    End,
    Visit,
    Timestamp,
    Submit,
    Upload,
    VisitStart,
    VisitEnd;

    public int getValue() {
        return this.ordinal();
    }

    public static eDateType forValue(int value) {
        return values()[value];
    }
}
