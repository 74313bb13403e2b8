package jaltadex.zenrimex.execute_engine;

/**
 * Defines the direction the interviewer went to on this page.
 * 
 */
public enum eNavDir
{
    /**
     * A jump to the home page when the logic started.
     */
    Home,

    /**
     * The interviewer has clicked on the back icon.
     */
    Back,

    /**
     * The interviewer has clicked on the next icon.
     */
    Next,

    /**
     * The interviewer has ended the interview from this page
     */
    End,

    /**
     * The interviewer jumped from this page to another question.
     */
    JumpToQuesIdx,

    /**
     * The interviewer fast forwarded to a different page using a smart
     * navigation control
     */
    JumpToPageIdx,
    /**
     * The interviewer jumped from this page to the table of content
     */
    JumpToChapter;

    /**
     * Ordinal based: Home is 0 and JumpToChapter is 6. Inserting or reordering constants shifts
     * every later value.
     */
    public int getValue() {
        return this.ordinal();
    }

    /**
     * Any value outside 0..6 throws ArrayIndexOutOfBoundsException.
     */
    public static eNavDir forValue(int value) {
        return values()[value];
    }
}
