/*
 * Collection of Subject objects from the "Subjects" table, filtered by the survey ID and instance
 * ID given at construction. Every constructor routes through initInstance. Guid.Empty and -1 mean
 * "no condition" when GetSelectStatment builds the filter. GetBySubjectID searches the held items.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;

public class Subjects extends SurveyObjectCollection<Subject> {

// ///////////////////////////////////////////////////////////////////////
// PRIVATE MEMBERS
// ///////////////////////////////////////////////////////////////////////
    private static String sTableName = "Subjects";
    private Guid mSurveyID = Guid.Empty;
    private Guid mSurveyorID = Guid.Empty;
    /**
     * Every constructor overwrites this default: to -1 unless an instance ID is passed.
     */
    private double mInstanceID = 0d;

// ///////////////////////////////////////////////////////////////////////
// *CTOR*
// ///////////////////////////////////////////////////////////////////////

    public Subjects() {
        super();
        initInstance(Guid.Empty, Guid.Empty, -1);
    }

    public Subjects(Guid inSurveyID) {
        super();
        initInstance(inSurveyID, Guid.Empty, -1);
    }

    public Subjects(Guid inSurveyID, Guid inSurveyorID) {
        super();
        initInstance(inSurveyID, inSurveyorID, -1);
    }

    public Subjects(Guid inSurveyID, Guid inSurveyorID, double inInstanceID) {
        super();
        initInstance(inSurveyID, inSurveyorID, inInstanceID);
    }

    private void initInstance(Guid inSurveyID, Guid inSurveyorID,
                              double inInstanceID) {
        mSurveyID = inSurveyID;
        mSurveyorID = inSurveyorID;
        mInstanceID = inInstanceID;
    }

    @Override
    public String GetTableName() {
        return sTableName;
    }

    @Override
    protected Subject CreateNewObject() {
        return new Subject();
    }

    @Override
    protected String GetSelectStatment() {

        String retVal = "";

        // Guid.Empty adds no survey condition.
        if (!mSurveyID.equals(Guid.Empty)) {
            retVal = String.format("SurveyID = '%1$s'", mSurveyID.toString());
        }

        // Only exactly -1 skips the instance condition. With a survey and instance 3 the result is
        // SurveyID = '…' and InstanceID = 3.0, since Double.toString prints 3.0. With neither
        // value set, the result is the empty string.
        if (mInstanceID != -1) {
            if (!retVal.isEmpty())
                retVal += " and InstanceID = "
                        + Double.toString(mInstanceID);
            else
                retVal = "InstanceID = "
                        + Double.toString(mInstanceID);

        }
        return retVal;
    }

    @Override
    public void Remove(int inIndex) {
        // The bounds check runs first so a bad index fails here with a Subject-specific message.
        if (inIndex > this.size() - 1 || inIndex < 0) {
            throw new IndexOutOfBoundsException("Subject does not exist");
        }
        super.Remove(inIndex);
    }

    public Subject GetBySubjectID(int inSubjectID) {
        Subject retVal = null;
        // Linear scan that returns the first subject whose getID equals the argument, or null if
        // none matches.
        for (Subject subject : this) {
            if (subject.getID() == inSubjectID) {
                retVal = subject;
                break;
            }
        }

        return retVal;
    }

}
