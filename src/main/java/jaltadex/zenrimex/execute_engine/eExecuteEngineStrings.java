package jaltadex.zenrimex.execute_engine;

/**
 * Internal list of strings that the execute engine requires to display to the interviewer
 *
 */
public enum eExecuteEngineStrings
{
    /**
     * The quota bucket for this interview has exceeded.
     */
    EEQuotaExceeded,

    /**
     * The interviewer has skipped the current page without answering a question.
     */
    MissingAnswer,

    /**
     * The interviewer has reached the end of the list.
     */
    EndOfListMissing;

    /**
     * Ordinal based, so reordering constants changes which string each stored number selects.
     */
    public int getValue() {
        return this.ordinal();
    }

    /**
     * A value outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public static eExecuteEngineStrings forValue(int value) {
        return values()[value];
    }
}
