/*
 * Holds one score row for a subject: its name, value, validity flag, question, chapter, deleted
 * mark and score ID. These are exposed to the SurveyObject base as eight indexed columns. sTypes,
 * sNames and the switches in GetColumnData and SetColumnData share one index order, so column i
 * means the same field in all four places. The Cursor constructor hands row loading to the
 * inherited InitFromCursor, and clone fills a fresh instance through the inherited CopyFields.
 */
package jaltadex.zenrimex.logic;

import android.database.Cursor;

public class SubjectScore extends SurveyObject {

    /**
     * Column types by index. Entry i must stay aligned with sNames[i] and with case i of
     * GetColumnData and SetColumnData. Deleted is listed as Integer because it is exposed as 1 or
     * 0 rather than as the boolean field.
     */
    private static Class[] sTypes = new Class[]{
            Integer.class,    // SubjectID
            String.class,    // ScoreName
            Double.class,     // Score
            Boolean.class,  // IsValid
            Integer.class,  // QuestionID
            Integer.class,  // ChapterID
            Integer.class,  // Deleted
            Integer.class,  // ScoreID
    };

    /**
     * Column names by index; its length of 8 is what GetNumOfCols reports.
     */
    private static String[] sNames = new String[]{
            "SubjectID",      // 0
            "ScoreName",    // 1
            "Score",        // 2
            "IsValid",      // 3
            "QuestionID",   // 4
            "ChapterID",    // 5
            "Deleted",      // 6
            "ScoreID",      // 7

    };

// ///////////////////////////////////////////////////////////////////////
// PRIVATE MEMBERS
// ///////////////////////////////////////////////////////////////////////
    private int mSubjectID = -1;
    private String mScoreName = "";
    private double mScore = 0.0;
    private boolean mIsValid = false;
    private int mQuestionID = -1;
    private int mChapterID = -1;
    private int mScoreID = -1;
    private boolean mDeleted = false;

// ///////////////////////////////////////////////////////////////////////
// *ctor*
// ///////////////////////////////////////////////////////////////////////
    public SubjectScore() {
        super();
    }

    public SubjectScore(Cursor inCursor) {
        super();
        // Field initializers run after super() and before this call, so values set by
        // InitFromCursor are not overwritten by the defaults.
        InitFromCursor(inCursor);
    }

    @Override
    public void ClearObject() {
        // Restores every field to the same value as its initializer, so a cleared object matches a
        // freshly built one.
        mSubjectID = -1;
        mScoreName = "";
        mScore = 0.0;
        mIsValid = false;
        mQuestionID = -1;
        mChapterID = -1;
        mScoreID = -1;
        mDeleted = false;
    }

    public int getSubjectID() {
        return mSubjectID;
    }

    public void setSubjectID(int inValue) {
        mSubjectID = inValue;
    }

    public String getScoreName() {
        return mScoreName;
    }

    public void setScoreName(String value) {
        mScoreName = value;
    }

    public double getScore() {
        return mScore;
    }

    public void setScore(double value) {
        mScore = value;
    }

    public int getQuestionID() {
        return mQuestionID;
    }

    public void setQuestionID(int inValue) {
        mQuestionID = inValue;
    }

    public int getChapterID() {
        return mChapterID;
    }

    public void setChapterID(int inValue) {
        mChapterID = inValue;
    }

    public int getScoreID() {
        return mScoreID;
    }

    public void setScoreID(int inValue) {
        mScoreID = inValue;
    }

    public boolean getIsValid() {
        return mIsValid;
    }

    public void setIsValid(boolean inValue) {
        mIsValid = inValue;
    }

    public boolean getDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean value) {
        mDeleted = value;
    }

    @Override
    public SubjectScore clone() {
        // The copy starts from the no-argument constructor and is populated by the inherited
        // CopyFields rather than by Object.clone.
        SubjectScore newSubjectScore = new SubjectScore();
        CopyFields(newSubjectScore);
        return newSubjectScore;
    }

    @Override
    public String GetXMLObjectName() {
        // Element name for a single object; GetXMLObjectCollectionName gives "Scores" for the
        // group.
        return "Score";
    }

    @Override
    public String GetXMLObjectCollectionName() {
        return "Scores";
    }

    @Override
    public Object GetColumnData(int inIdx) {
        Object retVal = null;
        switch (inIdx) {
            case 0: // SubjectID
                retVal = mSubjectID;
                break;
            case 1: // ScoreName
                retVal = mScoreName;
                break;
            case 2: // Score
                retVal = mScore;
                break;
            case 3: // IsValid
                retVal = mIsValid;
                break;
            case 4: // QuestionID
                retVal = mQuestionID;
                break;
            case 5: // ChapterID
                retVal = mChapterID;
                break;
            case 6: // Deleted
                // Deleted is reported as an Integer, 1 for true and 0 for false, to match
                // sTypes[6].
                retVal = (mDeleted ? 1 : 0);
                break;
            case 7: // ScoreID
                retVal = mScoreID;
                break;
        }
        return retVal;
    }

    @Override
    public boolean SetColumnData(int inIdx, Object inData) {
        // retVal is never changed, so this returns true for every index, including ones outside
        // 0..7, which change nothing.
        boolean retVal = true;
        switch (inIdx) {
            case 0: // SubjectID
                // Apart from ScoreName these casts are not checked first: a value of another type
                // throws ClassCastException, and null throws NullPointerException when unboxed.
                mSubjectID = (Integer) inData;
                break;
            case 1: // ScoreName
                // A non-String value, including null, is ignored and the old name is kept.
                if (inData instanceof String)
                    mScoreName = (String) inData;
                break;
            case 2: // Score
                mScore = (Double) inData;
                break;
            case 3: // IsValid
                mIsValid = (Boolean) inData;
                break;
            case 4: // QuestionID
                mQuestionID = (Integer) inData;
                break;
            case 5: // ChapterID
                mChapterID = (Integer) inData;
                break;
            case 6: // Deleted
                // Only the Integer 1 marks the score deleted; 0, 2 or -1 all give false.
                mDeleted = ((Integer) inData == 1);
                break;
            case 7: // ScoreID
                mScoreID = (Integer) inData;
                break;
        }
        return retVal;
    }

    @Override
    public int GetNumOfCols() {
        // The count derives from sNames. Adding a column means extending sNames, sTypes and both
        // switches together.
        return sNames.length;
    }

    @Override
    public String GetColumnName(int inIdx) {
        // An index outside 0..7 throws ArrayIndexOutOfBoundsException.
        return sNames[inIdx];
    }

    @Override
    public Class GetColumnType(int inIdx) {
        return sTypes[inIdx];
    }
}
