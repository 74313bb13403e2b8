package jaltadex.zenrimex.execute_engine;

/**
 * Describes the reasons to how the interview ended.
 *
 */
public enum eEndReason
{
    /**
     * The interview ended via the normal mean.
     */
    Submit,

    /**
     * The interview was canceled, and no data should be saved.
     */
    Canceled,

    /**
     * The interview was saved.
     */
    Saved;

    /**
     * Ordinal based: reordering or inserting constants changes stored numbers.
     */
    public int getValue() {
        return this.ordinal();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for a value outside 0..2.
     */
    public static eEndReason forValue(int value) {
        return values()[value];
    }
}
