/*
 * Holds one assignment row that ties a user or group and an organisation to a survey subject, with
 * a quota and a running count of executions. Values come in from a cursor row, by column index
 * through SetColumnData, or as text through _SetColumnDataByEnum. They go out by index through
 * GetColumnData. Column index 0..20 means the same field in sTypes, sNames and both switch
 * statements, so all four must change together. Identity is the underscore-joined key built by
 * toString, and the execution count moves only through IncreaseExecutings and DecreaseExecutings
 * once a subject matches.
 */
package jaltadex.zenrimex.logic;

import android.database.Cursor;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;

import java.util.ArrayList;

public class Assigning extends SurveyObject {
    /**
     * Defaults to -1 until a row sets it. RefersToSubject compares it with a subject's InstanceID
     * using exact double equality.
     */
    protected double mInstanceID = -1;

    /**
     * The constant names are the keys _SetColumnDataByEnum accepts. The order matches sNames, and
     * the GroupID constant fills mUserID.
     */
    private enum Fields {
        InstanceID,
        GroupID,
        OrgId,
        IsUser,
        UserUnique,
        SubSubjStoreID,
        SubjStoreID,
        Quata,
        Executings,
        ExtraText1,
        ExtraBool1,
        ExtraBool2,
        ExtraInt1,
        ExtraInt2,
        SurveyID,
        SubjectName,
        Ticket,
        Mode,
        Version,
        SurveyName,
        Flags
    }

    protected String mUserID = "";
    protected String mOrgID = Guid.Empty.toString();
    protected boolean mIsUser = true;
    protected String mUserUnique = "";
    protected String mSubSubjStoreID = "";
    protected String mSubjStoreID = "";
    /**
     * -1 means no quota: getCanExecute then always allows execution and QuataToString shows
     * kUnlimitedQuataString instead of a number.
     */
    protected int mQuata = -1;
    /**
     * Changed only by IncreaseExecutings, DecreaseExecutings, the setter and the column setters,
     * and compared against mQuata in getCanExecute.
     */
    protected int mExecutings = 0;
    protected String mExtraText1 = "";
    protected boolean mExtraBool1 = false;
    protected boolean mExtraBool2 = true;
    protected int mExtraInt1 = 0;
    protected int mExtraInt2 = -1;
    protected Guid mSurveyID = Guid.Empty;
    protected String mSubjectName = "";
    protected String mTicket = "";
    /**
     * Boxed Integer defaulting to 255; getMode unboxes it and setMode autoboxes the int it
     * receives.
     */
    protected Integer mMode = 255;
    protected String mSurveyName = "";
    protected int mFlags = 0;
    protected int mVersion = -1;
    protected final static String kUnlimitedQuataString = "Unlimited";

    /**
     * One entry per column index 0..20, in the same order as sNames and the
     * SetColumnData/GetColumnData cases. GetNumOfCols returns its length, 21.
     */
    private static Class[] sTypes = {Double.class, String.class, String.class, Boolean.class, String.class, String.class, String.class, Integer.class,
            Integer.class, String.class, Boolean.class, Boolean.class, Integer.class, Integer.class, Guid.class, String.class, String.class, Integer.class, Integer.class, String.class, Integer.class};

    /**
     * Column names indexed like sTypes; index 1 is named GroupID but carries the user ID.
     */
    private static String[] sNames = {"InstanceID", "GroupID", "OrgId", "IsUser", "UserUnique", "SubSubjStoreID", "SubjStoreID",
            "Quata", "Executings", "ExtraText1", "ExtraBool1", "ExtraBool2", "ExtraInt1", "ExtraInt2", "SurveyID", "SubjectName", "Ticket", "Mode", "Version", "SurveyName", "Flags"};

    /**
     * Fills the fields from the cursor's current row through the inherited InitFromCursor. The
     * no-argument constructor below keeps every default declared above.
     */
    public Assigning(Cursor inCursor) {
        InitFromCursor(inCursor);
    }

    public Assigning() {

    }

    public double getInstanceID() {
        return mInstanceID;
    }

    public void setInstanceID(double value) {
        mInstanceID = value;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String value) {
        mUserID = value;
    }

    public String getOrgID() {
        return mOrgID;
    }

    public void setOrgID(String value) {
        mOrgID = value;
    }

    public boolean getIsUser() {
        return mIsUser;
    }

    public void setIsUser(boolean value) {
        mIsUser = value;
    }

    public String getUserUnique() {
        return mUserUnique;
    }

    public void setUserUnique(String value) {
        mUserUnique = value;
    }

    public String getSubSubjStoreID() {
        return mSubSubjStoreID;
    }

    public void setSubSubjStoreID(String value) {
        mSubSubjStoreID = value;
    }

    public String getSubjStoreID() {
        return mSubjStoreID;
    }

    public void setSubjStoreID(String value) {
        mSubjStoreID = value;
    }

    public int getQuata() {
        return mQuata;
    }

    public void setQuata(int value) {
        mQuata = value;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int value) {
        mMode = value;
    }

    public int getExecutings() {
        return mExecutings;
    }

    public void setExecutings(int value) {
        mExecutings = value;
    }

    public String getExtraText1() {
        return mExtraText1;
    }

    public void setExtraText1(String value) {
        mExtraText1 = value;
    }

    public boolean getExtraBool1() {
        return mExtraBool1;
    }

    public void setExtraBool1(boolean value) {
        mExtraBool1 = value;
    }

    public boolean getExtraBool2() {
        return mExtraBool2;
    }

    public void setExtraBool2(boolean value) {
        mExtraBool2 = value;
    }

    public int getExtraInt1() {
        return mExtraInt1;
    }

    public void setExtraInt1(int value) {
        mExtraInt1 = value;
    }

    public int getExtraInt2() {
        return mExtraInt2;
    }

    public void setExtraInt2(int value) {
        mExtraInt2 = value;
    }

    public String getTicket() {
        return mTicket;
    }

    public void setTicket(String value) {
        mTicket = value;
    }

    public Guid getSurveyID() {
        return mSurveyID;
    }

    public void setSurveyID(Guid value) {
        mSurveyID = value;
    }

    public String getSurveyName() {
        return mSurveyName;
    }

    public void setSurveyName(String value) {
        mSurveyName = value;
    }

    /**
     * Exposes mFlags, column 20, which is named Flags in sNames and the Fields enum.
     */
    public int getSurveyFlags() {
        return mFlags;
    }

    public void setSurveyFlags(int value) {
        mFlags = value;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int value) {
        mVersion = value;
    }

    public String getSubjectName() {
        return mSubjectName;
    }

    public void setSubjectName(String value) {
        mSubjectName = value;
    }

    /**
     * True when the quota is unlimited (-1) or not yet used up. For example, mQuata 3 with
     * mExecutings 2 gives true, while mExecutings 3 gives false. A quota of 0 never allows
     * execution.
     */
    public boolean getCanExecute() {
        return (mQuata == -1 || (mExecutings < mQuata));
    }

    @Override
    public String GetXMLObjectName() {
        return "Assigning";
    }

    @Override
    public String GetXMLObjectCollectionName() {
        return "SurveyorsInstancesSubjects";
    }

    /**
     * Overrides the default hash code method
     */
    @Override
    public int hashCode() {
        // Hashes the same toString key that equals compares, so both depend only on org, user,
        // IsUser, UserUnique, the two store IDs and the survey ID.
        return toString().hashCode();
    }

    /**
     * Overrides the default Equals method
     */
    @Override
    public boolean equals(Object obj) {
        // Compares the toString keys, taking the argument's key from its own toString rather than
        // checking its type. Two assignings that differ only outside the key, such as quota,
        // executions, ticket or InstanceID, are therefore equal.
        return DotNetToJavaStringHelper.stringsEqual(toString(), obj.toString());
    }


    /**
     * Displays a Assigning description
     */
    @Override
    public String toString() {
        // Q: should we verify there are no 2 assigning with same WebInstanceID ?
        // IsUser? OrgID? User? SubSubjStoreID? SubjStoreID? SurveyID? UserUnique?

        return String.format("%1$s_%2$s_%3$s_%4$s_%5$s_%6$s_%7$s", getOrgID(), getUserID(), getIsUser(), getUserUnique(),
                getSubjStoreID(), getSubSubjStoreID(), getSurveyID());
    }

    /**
     * Gives kUnlimitedQuataString for -1 and the decimal digits otherwise, e.g. 5 gives "5".
     */
    public String QuataToString() {
        String retVal = "";
        if (mQuata == -1) {
            retVal = kUnlimitedQuataString;
        } else {
            retVal = new Integer(mQuata).toString();
        }
        return retVal;
    }

    /**
     * Adds one execution when any subject in the list matches per RefersToSubject. The loop stops
     * at the first match, so several matching subjects still add only one. An empty or
     * non-matching list returns false and leaves the count unchanged. mQuata is not consulted
     * here.
     */
    public boolean IncreaseExecutings(ArrayList<SubjectHeader> inSubjects) {
        boolean retVal = false;
        for (SubjectHeader subj : inSubjects) {
            if (RefersToSubject(subj)) {
                setExecutings(getExecutings() + 1);
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    /**
     * Mirror of IncreaseExecutings: subtracts one at the first matching subject and reports
     * whether a match was found.
     */
    public boolean DecreaseExecutings(ArrayList<SubjectHeader> inSubjects) {
        boolean retVal = false;
        for (SubjectHeader subj : inSubjects) {
            if (RefersToSubject(subj)) {
                setExecutings(getExecutings() - 1);
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    /**
     * A subject matches when InstanceID, SubSubjStoreID, SubjStoreID, SurveyID and UserUnique all
     * agree. User ID, org ID and IsUser are not compared, so this match is looser than equals.
     */
    protected boolean RefersToSubject(SubjectHeader inSubject) {
        return inSubject.InstanceID == mInstanceID && DotNetToJavaStringHelper.stringsEqual(mSubSubjStoreID, inSubject.SubSubjStoreID) &&
                DotNetToJavaStringHelper.stringsEqual(mSubjStoreID, inSubject.SubjStoreID) && mSurveyID.equals(inSubject.SurveyID) && DotNetToJavaStringHelper.stringsEqual(mUserUnique, inSubject.UserUnique);
    }

    /**
     * Stores column inIdx only when inData has the type listed in sTypes. A null or mistyped value
     * leaves the field as it was and still returns true; only an index outside 0..20 returns
     * false.
     */
    @Override
    public boolean SetColumnData(int inIdx, Object inData) {
        boolean retVal = true;
        switch (inIdx) {
            case 0:
                // Column 0 arrives boxed as Double and is unboxed into the double field.
                if ((inData instanceof Double)) {
                    setInstanceID(((Double) (inData)));
                }
                break;
            case 1:
                if ((inData instanceof String)) {
                    setUserID(((String) (inData)));
                }
                break;
            case 2:
                if ((inData instanceof String)) {
                    setOrgID(((String) (inData)));
                }
                break;
            case 3:
                if ((inData instanceof Boolean)) {
                    setIsUser(((Boolean) (inData)));
                }
                break;
            case 4:
                if ((inData instanceof String)) {
                    setUserUnique(((String) (inData)));
                }
                break;
            case 5:
                if ((inData instanceof String)) {
                    setSubSubjStoreID(((String) (inData)));
                }
                break;
            case 6:
                if ((inData instanceof String)) {
                    setSubjStoreID(((String) (inData)));
                }
                break;
            case 7:
                if ((inData instanceof Integer)) {
                    setQuata(((Integer) (inData)));
                }
                break;
            case 8:
                if ((inData instanceof Integer)) {
                    setExecutings(((Integer) (inData)));
                }
                break;
            case 9:
                if ((inData instanceof String)) {
                    setExtraText1(((String) (inData)));
                }
                break;
            case 10:
                if ((inData instanceof Boolean)) {
                    setExtraBool1(((Boolean) (inData)));
                }
                break;
            case 11:
                if ((inData instanceof Boolean)) {
                    setExtraBool2(((Boolean) (inData)));
                }
                break;
            case 12:
                if ((inData instanceof Integer)) {
                    setExtraInt1(((Integer) (inData)));
                }
                break;
            case 13:
                if ((inData instanceof Integer)) {
                    setExtraInt2(((Integer) (inData)));
                }
                break;
            case 14:
                if ((inData instanceof Guid)) {
                    setSurveyID(((Guid) (inData)));
                }
                break;
            case 15:
                if ((inData instanceof String)) {
                    setSubjectName(((String) (inData)));
                }
                break;
            case 16:
                if ((inData instanceof String)) {
                    setTicket(((String) (inData)));
                }
                break;
            case 17:
                if ((inData instanceof Integer)) {
                    setMode(((Integer) (inData)));
                }
                break;
            case 18:
                if ((inData instanceof Integer) && inData != null) {
                    setVersion(((Integer) (inData)));
                }
                break;
            case 19:
                if ((inData instanceof String) && inData != null) {
                    setSurveyName(((String) (inData)));
                }
                break;
            case 20:
                if ((inData instanceof Integer) && inData != null) {
                    setSurveyFlags(((Integer) (inData)));
                }
                break;
            default:
                retVal = false;
                break;
        }
        return retVal;
    }

    @Override
    public Object GetColumnData(int inIdx) {
        Object retVal = null;
        switch (inIdx) {
            case 0:
                retVal = getInstanceID();
                break;
            case 1:
                // While the inherited mIsSettingContent flag is on, the user ID is handed out
                // lowercased by Utils.toLowerInvariant; otherwise it is returned as stored.
                if (mIsSettingContent) {
                    retVal = Utils.toLowerInvariant(getUserID());
                } else {
                    retVal = getUserID();
                }
                break;
            case 2:
                retVal = getOrgID();
                break;
            case 3:
                retVal = getIsUser();
                break;
            case 4:
                retVal = getUserUnique();
                break;
            case 5:
                retVal = getSubSubjStoreID();
                break;
            case 6:
                retVal = getSubjStoreID();
                break;
            case 7:
                retVal = getQuata();
                break;
            case 8:
                retVal = getExecutings();
                break;
            case 9:
                retVal = getExtraText1();
                break;
            case 10:
                retVal = getExtraBool1();
                break;
            case 11:
                retVal = getExtraBool2();
                break;
            case 12:
                retVal = getExtraInt1();
                break;
            case 13:
                retVal = getExtraInt2();
                break;
            case 14:
                retVal = getSurveyID();
                break;
            case 15:
                retVal = getSubjectName();
                break;
            case 16:
                retVal = getTicket();
                break;
            case 17:
                retVal = getMode();
                break;
            case 18:
                retVal = getVersion();
                break;
            case 19:
                retVal = getSurveyName();
                break;
            case 20:
                retVal = getSurveyFlags();
                break;
        }
        return retVal;
    }

    @Override
    public int GetNumOfCols() {
        // Always 21, the length of sTypes.
        return sTypes.length;
    }

    @Override
    public Class GetColumnType(int inIdx) {
        // An index outside 0..20 throws ArrayIndexOutOfBoundsException; the same holds for
        // GetColumnName.
        return sTypes[inIdx];
    }

    /**
     * Parses a text value straight into the field named by a Fields constant, bypassing the
     * setters. inField must be an Assigning.Fields value or the cast throws ClassCastException.
     * Integer and double fields throw NumberFormatException on non-numeric text.
     * Boolean.parseBoolean turns anything other than "true" in any case into false, so "1" gives
     * false.
     */
    @Override
    public void _SetColumnDataByEnum(Enum inField, String inValue) {
        Fields inLocalField = (Fields) inField;
        switch (inLocalField) {
            case Executings:
                mExecutings = Integer.parseInt(inValue);
                break;
            case ExtraBool1:
                mExtraBool1 = Boolean.parseBoolean(inValue);
                break;
            case ExtraBool2:
                mExtraBool2 = Boolean.parseBoolean(inValue);
                break;
            case ExtraInt1:
                mExtraInt1 = Integer.parseInt(inValue);
                break;
            case ExtraInt2:
                mExtraInt2 = Integer.parseInt(inValue);
                break;
            case ExtraText1:
                mExtraText1 = inValue;
                break;
            case GroupID:
                // The GroupID field populates the user ID, matching column 1.
                mUserID = inValue;
                break;
            case InstanceID:
                mInstanceID = Double.parseDouble(inValue);
                break;
            case IsUser:
                mIsUser = Boolean.parseBoolean(inValue);
                break;
            case Mode:
                mMode = Integer.parseInt(inValue);
                break;
            case OrgId:
                mOrgID = inValue;
                break;
            case Quata:
                mQuata = Integer.parseInt(inValue);
                break;
            case SubSubjStoreID:
                mSubSubjStoreID = inValue;
                break;
            case SubjStoreID:
                mSubjStoreID = inValue;
                break;
            case SubjectName:
                mSubjectName = inValue;
                break;
            case SurveyID:
                mSurveyID = new Guid(inValue);
                break;
            case Ticket:
                mTicket = inValue;
                break;
            case UserUnique:
                mUserUnique = inValue;
                break;
            case SurveyName:
                mSurveyName = inValue;
                break;
            case Flags:
                mFlags = Integer.parseInt(inValue);
                break;
            case Version:
                mVersion = Integer.parseInt(inValue);
                break;

        }
    }

    @Override
    public String GetColumnName(int inIdx) {
        return sNames[inIdx];
    }

}
