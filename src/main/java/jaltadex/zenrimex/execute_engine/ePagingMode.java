package jaltadex.zenrimex.execute_engine;

/**
 * The type of paging engine to use.
 * 
 */
public enum ePagingMode
{
    /**
     * This is the most common paging mode, where the interviewer's navigation
     * moves between the pages based on the ['Next'] and ['Back'] buttons.
     */
    Regular,

    /**
     * In this mode, all questions on the table of content will appear on the
     * same page.
     */
    ForceToOnePage,

    /**
     * In this mode, each question will appear on a page of its own, using the
     * Interview-Flow mode to navigate between them.
     */
    ForceToOneQuesInPage;

    /**
     * Ordinal based: Regular 0, ForceToOnePage 1, ForceToOneQuesInPage 2. Keep the order.
     */
    public int getValue() {
        return this.ordinal();
    }

    /**
     * A value outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public static ePagingMode forValue(int value) {
        return values()[value];
    }
}
