/*
 * Holds the answers stored under the table name Answers for either one subject or one question,
 * and the constructor chosen decides which column GetSelectStatment filters on. Lookups scan the
 * collection in its stored order. GetAnswerIdxByQuestionIDAndIteration finds the first answer that
 * matches a question and an iteration, and GetAnswerIdxByQuestionID, GetAnswerByQuestionID and
 * GetAnswerByQuestionIDAndIteration all go through it. Other helpers group answers by subject,
 * filter them by question, count non-null answers and check the index before removing one.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SubjectAnswers extends SurveyObjectCollection<SubjectAnswer>
{
    /**
     * Returned by GetTableName; being static, it is shared by every collection of this type.
     */
    private static String sTableName = "Answers";

    /**
     * A value of -1 switches GetSelectStatment to filtering by mQuestionID; only the constructors
     * set it.
     */
    private int mSubjectID;

    private int mQuestionID;

    /**
     * Subject mode: GetSelectStatment selects by SubjectID, and mQuestionID is left at -1.
     */
    public SubjectAnswers(int inSubjectID)
    {
        mSubjectID = inSubjectID;
        mQuestionID = -1;
    }

    /**
     * Question mode: the boolean only tells this overload apart from the subject constructor, and
     * its value is never read.
     */
    public SubjectAnswers(int inQuestionID, boolean sigDif)
    {
        mSubjectID = -1;
        mQuestionID = inQuestionID;
    }

    @Override
    public String GetTableName()
    {
        return sTableName;
    }

    @Override
    protected SubjectAnswer CreateNewObject()
    {
        return new SubjectAnswer();
    }

    /**
     * Groups the answers by subject ID in one pass, creating a list the first time an ID is seen.
     * Each list keeps the collection's order, and an empty collection yields an empty map.
     */
    public HashMap<Integer, ArrayList<SubjectAnswer>> GetSubjectAnswersBySubjectID()
    {

        HashMap<Integer, ArrayList<SubjectAnswer>> retVal = new HashMap<Integer, ArrayList<SubjectAnswer>>();
        for (SubjectAnswer s : this)
        {
            ArrayList<SubjectAnswer> list = null;
            if (retVal.containsKey(s.mSubjectID))
            {
                list = retVal.get(s.mSubjectID);
            }
            else
            {
                list = new ArrayList<SubjectAnswer>();
                retVal.put(s.mSubjectID, list);
            }
            list.add(s);
        }

        return retVal;

    }

    @Override
    protected String GetSelectStatment()
    {
        String retVal;
        // The subject filter wins whenever mSubjectID is not -1, so subject 42 gives SubjectID =
        // '42' and question 7 gives QuestionID = '7'. A subject collection built with -1 therefore
        // falls through to QuestionID = '-1'.
        if (mSubjectID != -1)
        {
            retVal = "SubjectID = '" + new Integer(mSubjectID).toString() + "'";
        }
        else
        {
            retVal = "QuestionID = '" + new Integer(mQuestionID).toString() + "'";
        }
        return retVal;
    }

    /**
     * Creates a blank answer, appends it through the base Add and returns it for the caller to
     * fill in.
     */
    public SubjectAnswer AddNew()
    {
        SubjectAnswer retVal = new SubjectAnswer();
        super.Add(retVal);
        return retVal;
    }

    @Override
    public void Remove(int inIndex)
    {
        // Valid indexes run from 0 to size() - 1, so on an empty collection every index throws
        // before the base Remove runs.
        if (inIndex > super.size() - 1 || inIndex < 0)
        {
            throw new IndexOutOfBoundsException("SubjectAnswer does not exist");
        }
        super.Remove(inIndex);

    }

    public int GetAnswerIdxByQuestionID(int inQuesID)
    {
        return GetAnswerIdxByQuestionIDAndIteration(inQuesID, "");
    }

    /**
     * Returns the position of the first answer for the question whose iteration matches, or -1 if
     * none does. The scan stops at the first hit, so a later duplicate is never returned.
     */
    public int GetAnswerIdxByQuestionIDAndIteration(int inQuesID, String inIterValue)
    {
        int retVal = -1;
        int count = 0;
        for (SubjectAnswer sbjAns : this)
        {
            if (sbjAns.getQuestionID() == inQuesID
                    && (DotNetToJavaStringHelper.stringsEqual(sbjAns.getIterationValue(), inIterValue) || 
                            // an answer without an iteration value is matched by its iteration index
                            (DotNetToJavaStringHelper.isNullOrEmpty(sbjAns.getIterationValue())
                                    && sbjAns.getIterationIdx() != -1 && sbjAns.getIterationIdx() == Chapter.ChapterIterationValueBase
                                    .GetLastIterationIDFromIterationValue(inIterValue))))
            {
                retVal = count;
                break;
            }
            count++;
        }
        return retVal;
    }

    /**
     * Collects every answer for the question in collection order. With inIgnoreDefault set,
     * answers whose iteration index is -1 are left out. When nothing matches, the result is an
     * empty array, not null.
     */
    public SubjectAnswer[] GetAnswersByQuestionID(int inQuesID, boolean inIgnoreDefault)
    {
        ArrayList<SubjectAnswer> retVal = new ArrayList<SubjectAnswer>();
        for (SubjectAnswer s : this)
        {
            if (s.getQuestionID() == inQuesID && (!inIgnoreDefault || s.getIterationIdx() != -1))
            {
                retVal.add(s);
            }
        }
        return retVal.toArray(new SubjectAnswer[0]);
    }

    public SubjectAnswer GetAnswerByQuestionID(int inQuesID)
    {
        return GetAnswerByQuestionIDAndIteration(inQuesID, "");
    }

    /**
     * Resolves the index first and returns null when it is -1, so callers must handle a missing
     * answer.
     */
    public SubjectAnswer GetAnswerByQuestionIDAndIteration(int inQuesID, String inIterValue)
    {
        SubjectAnswer ans = null;
        int ansIdx = GetAnswerIdxByQuestionIDAndIteration(inQuesID, inIterValue);
        if (ansIdx != -1)
        {
            ans = super.getItem(ansIdx);
        }
        return ans;
    }

    /**
     * Counts the answers whose getIsNullAnswer is false; the result ranges from 0 to the
     * collection's size.
     */
    public int GetAnswered()
    {
        int retVal = 0;
        for (SubjectAnswer subjAnswer : this)
        {
            if (!subjAnswer.getIsNullAnswer())
            {
                ++retVal;
            }
        }
        return retVal;
    }
}
