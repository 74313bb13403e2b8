package jaltadex.zenrimex.userlogic.interfaces;

public enum ePageType {
    /**
     * Ordinal-based: Cancel is 0, FullQuotaPage is 6; append new types last.
     */
    Cancel,

    Error,

    Filter,

    // Submitted/Finished
    Finish,

    // Draft/not started yet
    NonActive,

    // Not allowed to do again
    AlreadyConducted,

    FullQuotaPage,
    ;

    public int getValue() {
        return this.ordinal();
    }

    public static ePageType forValue(int value) {
        return values()[value];
    }
}
