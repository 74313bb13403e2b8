/*
 * Holds one bucket counter for a survey instance and user: the current count, target and exceed
 * limits, the action taken on exceeding, and a name. Rows move through the SurveyObject column
 * protocol. SetColumnData and GetColumnData use indexes 0 to 8 in the same order as sNames and
 * sTypes, and _SetColumnDataByEnum parses text values by Fields. Identity in equals and hashCode
 * uses only the instance ID, survey ID, case-insensitive user ID and bucket ID. Counts, action and
 * name can therefore change without changing equality. Numeric fields start at -1, meaning unset,
 * and ClearObject restores those starting values.
 */
package jaltadex.zenrimex.logic;

import android.database.Cursor;

import jaltadex.zenrimex.compatability.Guid;

import java.util.HashMap;

public class InstanceBucket extends SurveyObject {
    /**
     * -1 marks an unset ID or count. ClearObject puts back these same starting values.
     */
    protected double mInstanceID = -1;
    protected Guid mSurveyID = Guid.Empty;
    protected String mUserID = "";
    protected int mBucketID = -1;
    protected int mCountCurr = -1;
    protected int mCountTarget = -1;
    protected int mCountExceed = -1;

    protected ExceedActionType mExceedAction = ExceedActionType.None;
    protected ExceedType mExceedType = ExceedType.None;
    protected String mName;

    /**
     * These are parallel arrays, one entry per column index. They must keep the order used by the
     * SetColumnData and GetColumnData switches and by Fields. Each has nine entries, so
     * GetNumOfCols returns 9.
     */
    private static Class[] sTypes = { Double.class, Guid.class, String.class, Integer.class, Integer.class,
            Integer.class, Integer.class, Integer.class, String.class };
    private static String[] sNames = { "InstanceID", "SurveyID", "UserID", "BucketID", "CountCurr", "CountTarget",
            "CountExceed", "ExceedAction", "BucketName" };

    /**
     * forValue is an instance method because IJaltadexEnum declares it that way. Unknown codes
     * return null.
     */
    public enum ExceedActionType implements IJaltadexEnum {
        None(0), Cancel(1), Filter(2);

        private int intValue;
        private static HashMap<Integer, ExceedActionType> mappings;

        /**
         * Created on first use for the same reason as any enum self-registration: the constants
         * register themselves before static initializers would run.
         */
        private static synchronized HashMap<Integer, ExceedActionType> getMappings() {
            if (mappings == null) {
                mappings = new HashMap<Integer, ExceedActionType>();
            }
            return mappings;
        }

        private ExceedActionType(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public ExceedActionType forValue(int value) {
            return getMappings().get(value);
        }

        /// Returns True if This [ExceedActionType] is More Imporatnt than ( Assigned with Higher Priority Than ) the inOther [ExceedActionType]
        public boolean IsMoreImportant(ExceedActionType inOther) {
            // Ranks Cancel above Filter above None, and a tie counts as more important. For
            // example, Cancel versus Filter is true, Filter versus Cancel is false, and None
            // versus None is true.
            return (this == inOther || inOther == None || this == Cancel && inOther == Filter);
        }
    }

    /**
     * The exceed type is not among the nine columns. Only setExceed and ClearObject change it, so
     * column reads and writes never carry it.
     */
    public enum ExceedType {
        None(0), ExceedTarget(1), ExceedExceed(2);

        private int intValue;
        private static HashMap<Integer, ExceedType> mappings;

        private static synchronized HashMap<Integer, ExceedType> getMappings() {
            if (mappings == null) {
                mappings = new HashMap<Integer, ExceedType>();
            }
            return mappings;
        }

        private ExceedType(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static ExceedType forValue(int value) {
            return getMappings().get(value);
        }
    }

    /**
     * Names match sNames one for one; _SetColumnDataByEnum switches on these constants.
     */
    private enum Fields {
        InstanceID, SurveyID, UserID, BucketID, CountCurr, CountTarget, CountExceed, ExceedAction, BucketName
    }

    public InstanceBucket() { }

    /**
     * Fields are filled through the inherited InitFromCursor.
     */
    public InstanceBucket(Cursor inCursor){
        InitFromCursor(inCursor);
    }

    /**
     * Besides restoring -1, Empty and None, this also clears the name to null and resets the
     * exceed type.
     */
    public void ClearObject() {
        mInstanceID = -1;
        mSurveyID = Guid.Empty;
        mUserID = "";
        mBucketID = -1;
        mCountCurr = -1;
        mCountTarget = -1;
        mCountExceed = -1;
        mExceedAction = ExceedActionType.None;
        mName = null;
        mExceedType = ExceedType.None;
    }

    public double getInstanceID() {
        return mInstanceID;
    }

    public void setInstanceID(double value) {
        mInstanceID = value;
    }

    public Guid getSurveyID() {
        return mSurveyID;
    }

    public void setSurveyID(Guid value) {
        mSurveyID = value;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String value) {
        mUserID = value;
    }

    public int getBucketID() {
        return mBucketID;
    }

    public void setBucketID(int value) {
        mBucketID = value;
    }

    public int getCountCurr() {
        return mCountCurr;
    }

    public void setCountCurr(int value) {
        mCountCurr = value;
    }

    public int getCountTarget() {
        return mCountTarget;
    }

    public void setCountTarget(int value) {
        mCountTarget = value;
    }

    public int getCountExceed() {
        return mCountExceed;
    }

    public void setCountExceed(int value) {
        mCountExceed = value;
    }

    public ExceedActionType getExceedAction() {
        return mExceedAction;
    }

    public void setExceedAction(ExceedActionType value) {
        mExceedAction = value;
    }

    public ExceedType getExceed() {
        return mExceedType;
    }

    public void setExceed(ExceedType value) {
        mExceedType = value;
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals; the user ID is folded per code point to match its
        // case-insensitive comparison.
        int h = Double.valueOf(mInstanceID + 0.0).hashCode();
        // The seed adds 0.0 so that -0.0 becomes 0.0. equals compares IDs with ==, which treats
        // them as equal, so they must hash alike.
        h = 31 * h + mSurveyID.hashCode();
        // The loop advances by charCount so a surrogate pair is folded as one code point.
        for (int i = 0; i < mUserID.length(); ) {
            int cp = mUserID.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return 31 * h + mBucketID;
    }

    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;
        if (obj == null || !(obj instanceof InstanceBucket))
            return retVal;
        InstanceBucket other = (InstanceBucket)obj;
        // Two buckets are equal when bucket ID, instance ID and survey ID match and the user IDs
        // differ only in case; for example, "U1" and "u1" match. Counts, action, name and exceed
        // type are ignored.
        if (this.mBucketID == other.mBucketID && this.mInstanceID == other.mInstanceID && this.mSurveyID.equals(other.mSurveyID) && this.mUserID.compareToIgnoreCase(other.mUserID) == 0)
            retVal = true;
        else
            retVal = false;
        return retVal;
    }

    public String toString() {
        // Joins the instance ID, survey ID, user ID, bucket ID, target, exceed limit and action
        // with underscores. The current count and the name are left out. For example, instance 5,
        // user "u1", bucket 3, target 100, exceed 110 and Cancel give "5.0_", the survey ID, then
        // "_u1_3_100_110_Cancel".
        return String.format("%s_%s_%s_%s_%s_%s_%s", Double.toString(getInstanceID()), getSurveyID().toString(),
                getUserID(), getBucketID(),getCountTarget(), getCountExceed(), getExceedAction().toString());
    }

    /**
     * There is no bound check here; an unset count of -1 becomes 0 after one increase.
     */
    public void Increase() {
        setCountCurr(getCountCurr() + 1);
    }

    public void Decrease() {
        setCountCurr(getCountCurr() - 1);
    }

    public String getName(){
        return mName;
    }

    @Override
    public boolean SetColumnData(int inIdx, Object inData) {
        // Returns false only for an index outside 0 to 8. A value of the wrong type is ignored
        // while the result stays true; for example, an Integer at index 0 is skipped because only
        // Double is accepted there.
        boolean retVal = true;
        switch (inIdx) {
            case 0:
                if (inData instanceof Double) {
                    setInstanceID((Double) inData);
                }
                break;
            case 1:
                if (inData instanceof Guid) {
                    setSurveyID((Guid) inData);
                }
                break;
            case 2:
                if (inData instanceof String) {
                    setUserID((String) inData);
                }
                break;
            case 3:
                if (inData instanceof Integer) {
                    setBucketID((Integer) inData);
                }
                break;
            case 4:
                if (inData instanceof Integer) {
                    setCountCurr((Integer) inData);
                }
                break;
            case 5:
                if (inData instanceof Integer) {
                    setCountTarget((Integer) inData);
                }
                break;
            case 6:
                if (inData instanceof Integer) {
                    setCountExceed((Integer) inData);
                }
                break;
            case 7:
                if (inData instanceof Integer) {
                    // The stored int code is turned back into an ExceedActionType through
                    // Utils.SafeValueOf.
                    setExceedAction(Utils.SafeValueOf(ExceedActionType.None, ((Integer) inData).intValue()));
                }
                break;
            case 8:
                if (inData instanceof String) {
                    mName = (String) inData;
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
        // Any index outside 0 to 8 yields null.
        Object retVal = null;
        switch (inIdx) {
            case 0:
                retVal = getInstanceID();
                break;
            case 1:
                retVal = getSurveyID();
                break;
            case 2:
                // The user ID is written in lower case, which fits the case-insensitive comparison
                // in equals.
                retVal = Utils.toLowerInvariant(getUserID());
                break;
            case 3:
                retVal = getBucketID();
                break;
            case 4:
                retVal = getCountCurr();
                break;
            case 5:
                retVal = getCountTarget();
                break;
            case 6:
                retVal = getCountExceed();
                break;
            case 7:
                // The action is written as its int code, which case 7 of SetColumnData reads back.
                retVal = getExceedAction().getValue();
                break;
            case 8:
                // A null name is written as an empty string.
                if (mName == null)
                    retVal = "";
                else
                    retVal = mName;
                break;
        }
        return retVal;
    }

    @Override
    public int GetNumOfCols() {
        return sNames.length;
    }

    @Override
    public String GetColumnName(int inIdx) {
        // An index outside 0 to 8 throws ArrayIndexOutOfBoundsException, as it does in
        // GetColumnType.
        return sNames[inIdx];
    }

    @Override
    public Class GetColumnType(int inIdx) {
        return sTypes[inIdx];
    }

    @Override
    public void _SetColumnDataByEnum(Enum inField, String inValue) {
        // The cast throws ClassCastException for any enum other than Fields. The numeric cases
        // throw NumberFormatException on text that does not parse.
        Fields inLocalField = (Fields)inField;
        switch (inLocalField) {
            case BucketID:
                mBucketID = Integer.parseInt(inValue);
                break;
            case BucketName:
                mName = inValue;
                break;
            case CountCurr:
                mCountCurr = Integer.parseInt(inValue);
                break;
            case CountExceed:
                mCountExceed = Integer.parseInt(inValue);
                break;
            case CountTarget:
                mCountTarget = Integer.parseInt(inValue);
                break;
            case ExceedAction:
                mExceedAction = Utils.SafeValueOf(ExceedActionType.None,Integer.parseInt(inValue));
                break;
            case InstanceID:
                mInstanceID = Double.parseDouble(inValue);
                break;
            case SurveyID:
                // The survey ID text is parsed into a Guid here rather than copied.
                mSurveyID = new Guid(inValue);
                break;
            case UserID:
                mUserID = inValue;
                break;
        }
    }

    public void setName(String name) {
        this.mName = name;
    }
}
