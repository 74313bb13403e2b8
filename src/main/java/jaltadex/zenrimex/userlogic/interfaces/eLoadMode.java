/*
 * Lists load scopes coded by position: once per session 0, per survey 1, per subject 2.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eLoadMode {
    OnceForSession,
    OnceForSurvey,
    OnceForSubject;

    public int getValue() {
        return this.ordinal();
    }

    public static eLoadMode forValue(int value) {
        return values()[value];
    }
}
