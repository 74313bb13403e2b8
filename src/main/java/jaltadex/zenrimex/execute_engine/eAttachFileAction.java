package jaltadex.zenrimex.execute_engine;

/**
 * The eAttachFileAction enum defines the type of execution to make with a file
 * attached to the survey.
 * 
 */
public enum eAttachFileAction
{
    /**
     * Indicates that instead of inserting the whole file into the survey, only
     * the reference is inserted.
     */
    Link,

    /**
     * Indicates to move the whole file into the interview file.
     */
    Move,

    /**
     * Indicates to copy the whole file into the interview file.
     */
    Copy
}
