package jaltadex.zenrimex.userlogic.interfaces;

/**
 * Stored as the ordinal, so new types go only at the end.
 */
public enum eQResponseType {
    // Regular single answer
    Single,
    // Comma-separated list of IDs (selected options)
    MultiIDs,
    // Comma-separated list of numbers (definitions)
    MultiNums,

    // Comma-separated list of decimals (ranges)
    MultiDecimals,

    // Comma-separated list of texts (definitions)
    MultiTexts,

    // List whose each item is comma-separated IDs
    MultiMultiIDs,

    // Comma-separated list of value-display pairs. Each value-display pair is also comma-separated
    ValueDisplay,

    // List whose each item is comma-separated Decimals
    MultiMultiDecimals,
    ;

    public int getValue() {
        return this.ordinal();
    }

    /**
     * Ordinal lookup; out-of-range input throws.
     */
    public static eQResponseType forValue(int value) {
        return values()[value];
    }
}
