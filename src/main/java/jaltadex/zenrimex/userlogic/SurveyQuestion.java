package jaltadex.zenrimex.userlogic;

import jaltadex.zenrimex.logic.Question;

// ZenriMex: This is a wrapper of the internal Question object that is exposed to the User Logic 
public class SurveyQuestion 
{
	Question mQuestion;
    public SurveyQuestion(Question inQuestion)
    {
        mQuestion = inQuestion;
    }
    public String getVariableName()
    {
        return mQuestion.getVariableName();
    }
    public int getIndex()
    {
        // 1 based index
        return mQuestion.mIndex + 1;
    }

    /**
     * Numeric comparisons in user logic use the 1-based position, so a question with mIndex 0
     * compares as 1.0.
     */
    public double doubleValue()
    {
        return getIndex();
    }

    public boolean CanCompare(Object inObject)
    {
        return inObject instanceof Double || inObject instanceof Integer || inObject instanceof SurveyQuestion;
    }
}
