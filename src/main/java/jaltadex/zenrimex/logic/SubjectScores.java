/*
 * Collection of SubjectScore rows from the "Scores" table, optionally narrowed to one subject. It
 * supplies the table name, new-item factory and row filter to the SurveyObjectCollection base, and
 * GetSubjectScoresBySubjectID regroups the held items by subject.
 */
package jaltadex.zenrimex.logic;

import java.util.ArrayList;
import java.util.HashMap;

public class SubjectScores extends SurveyObjectCollection<SubjectScore> {

    public static String sTableName = "Scores";

    /**
     * A value of -1 means no subject filter (see GetSelectStatment).
     */
    private int mSubjectID;

    public SubjectScores(int pSubjectID) {
        super();
        mSubjectID = pSubjectID;
    }

    @Override
    public String GetTableName() {
        return sTableName;
    }

    @Override
    protected SubjectScore CreateNewObject() {
        return new SubjectScore();
    }

    /***
     * Get a collection of SubjectScores grouped by SubjectID
     *
     * @return map from SubjectID to the scores of that subject
     */
    public java.util.HashMap<Integer, java.util.ArrayList<SubjectScore>> GetSubjectScoresBySubjectID() {
        // Each subject's list keeps the collection's iteration order. For example, scores for
        // subjects 4, 7 and 4 give {4: [first, third], 7: [second]}.
        HashMap<Integer, ArrayList<SubjectScore>> retVal = new HashMap<Integer, ArrayList<SubjectScore>>();

        for (SubjectScore s : this) {
            ArrayList<SubjectScore> list;
            if (retVal.containsKey(s.getSubjectID())) {
                list = retVal.get(s.getSubjectID());
            } else {
                list = new ArrayList<SubjectScore>();
                retVal.put(s.getSubjectID(), list);
            }
            list.add(s);
        }

        return retVal;

    }

    @Override
    protected String GetSelectStatment() {

        String retVal = null;
        // With -1 the result is null, so there is no condition; otherwise subject 42 gives
        // SubjectID = '42'.
        if (mSubjectID != -1) {
            retVal = "SubjectID = '" + Integer.toString(mSubjectID) + "'";
        }

        return retVal;

    }

    @Override
    public void Add(SubjectScore inScore) {
        super.Add(inScore);
    }

    @Override
    public void Remove(int inIndex) {
        // Any index outside 0..size-1 throws before removal; on an empty collection every index
        // throws.
        if (inIndex > this.size() - 1 || inIndex < 0) {
            throw new IndexOutOfBoundsException("SubjectScore does not exist");
        }
        super.remove(inIndex);
    }
}
