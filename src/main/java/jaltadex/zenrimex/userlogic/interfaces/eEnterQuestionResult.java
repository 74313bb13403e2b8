package jaltadex.zenrimex.userlogic.interfaces;

public enum eEnterQuestionResult {
    eeqrEnter,   // User answers the question
    eeqrSkip,     // Skip the question
    eeqrNotImpl;

    public int getValue() {
        return this.ordinal();
    }

    /**
     * Ordinal lookup; inserting constants before eeqrNotImpl shifts its stored value.
     */
    public static eEnterQuestionResult forValue(int value) {
        return values()[value];
    }
}
