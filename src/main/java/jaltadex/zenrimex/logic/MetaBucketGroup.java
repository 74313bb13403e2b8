/*
 * A meta bucket group names a set of answer IDs within one bucket, plus bit flags. It exposes them
 * through the same index, name/type and Fields-based column access as the other survey objects.
 * Setting the AnswerIDs column, by index or by enum, keeps the raw string for storage and parses
 * it into the int array that MetaBucket's group checks read. The flags decide whether MetaBucket
 * evaluates a group at all (Active) and whether it must match alone (Main).
 */
package jaltadex.zenrimex.logic;

import java.util.HashMap;

public class MetaBucketGroup extends SurveyObject {

    public static enum Fields{
        MetaBucketID,
        ID,
        Name,
        Flags,
        AnswerIDs
    }
    /**
     * Parallel to sNames and to the column indices of GetColumnData, with AnswerIDs held as a
     * String.
     */
    private static Class[] sTypes = { Integer.class, Integer.class, String.class, Integer.class, String.class };
    private static String[] sNames = { "MetaBucketID", "ID", "Name", "Flags", "AnswerIDs" };

    /**
     * These are bit values, and a group's Flags column may combine them: 3 means Main and Active,
     * while 2 means Active only.
     */
    public static enum eMetaBucketGroupFlags {
        None (
                0),
        /// <summary>
        /// in case there are multiple groups
        /// then ones which can be executed then is the main
        /// </summary>
        Main (
                1),
        /// <summary>
        /// Nothing will be executed if false
        /// </summary>
        Active (
                2);

        /**
         * Enum constants are built before any other static field of the enum is initialized, so
         * the constructor cannot rely on an initialized map; getMappings creates it on first use
         * instead.
         */
        private static HashMap<Integer, eMetaBucketGroupFlags> mappings;
        private static synchronized HashMap<Integer, eMetaBucketGroupFlags> getMappings() {
            if (mappings == null) {
                mappings = new HashMap<Integer, eMetaBucketGroupFlags>();
            }
            return mappings;
        }

        private int intValue;
        private eMetaBucketGroupFlags(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        /**
         * Only the single values 0, 1 and 2 are mapped, so a combined value such as 3 returns
         * null.
         */
        public static eMetaBucketGroupFlags forValue(int value) {
            return getMappings().get(value);
        }
    }

    public int getID() {
        return mID;
    }
    public int getMetaBucketID() {
        return mMetaBucketID;
    }
    public int getFlags() {
        return mFlags;
    }
    public String getName() {
        return mName;
    }
    public boolean getIsActive() {
        return Utils.IsFlagSet(mFlags, eMetaBucketGroupFlags.Active.intValue);
    }
    public boolean getIsMain() {
        return Utils.IsFlagSet(mFlags, eMetaBucketGroupFlags.Main.intValue);
    }
    public int[] getAnswerIDs() {
        return mAnswerIDs;
    }

    protected int mID = -1;
    protected int mMetaBucketID = -1;
    protected String mName = "";

    /**
     * Null until the AnswerIDs column is set; both setters keep it in step with mAnswerIDsString.
     */
    private int[] mAnswerIDs;
    protected String mAnswerIDsString = "";

    protected int mFlags = 0;

    /**
     * Index 4 returns the raw answer string, not the parsed array, and indices outside 0..4 yield
     * null.
     */
    public Object GetColumnData(int inIdx) {
        Object retVal = null;
        switch (inIdx) {
            case 0:
                retVal = mMetaBucketID;
                break;
            case 1:
                retVal = mID;
                break;
            case 2:
                retVal = mName;
                break;
            case 3:
                retVal = mFlags;
                break;
            case 4:
                retVal = mAnswerIDsString;
                break;
        }
        return retVal;
    }

    /**
     * Casts inData directly, so its type must match sTypes[inIdx]; it returns false only for an
     * index outside 0..4.
     */
    public boolean SetColumnData(int inIdx, Object inData) {
        boolean retVal = true;
        switch (inIdx) {
            case 0: {
                mMetaBucketID = (Integer) inData;
                break;
            }
            case 1: {
                mID = (Integer) inData;
                break;
            }
            case 2: {
                mName = (String) inData;
                break;
            }
            case 3: {
                mFlags = (Integer) inData;
                break;
            }
            case 4: {
                mAnswerIDsString = (String) inData;
                mAnswerIDs = Utils.StringToIntArray(mAnswerIDsString);
                break;
            }
            default:
                retVal = false;
                break;
        }
        return retVal;
    }

    public int GetNumOfCols() {
        return sNames.length;
    }

    public String GetColumnName(int inIdx) {
        return sNames[inIdx];
    }

    public Class GetColumnType(int inIdx) {
        return sTypes[inIdx];
    }

    /**
     * Numeric fields use Integer.parseInt and throw NumberFormatException on non-numeric text.
     */
    public void _SetColumnDataByEnum(Enum inField, String inValue) {
        Fields inLocalField = (Fields) inField;
        switch (inLocalField) {
            case MetaBucketID:
                mMetaBucketID = Integer.parseInt(inValue);
                break;

            case ID:
                mID = Integer.parseInt(inValue);
                break;

            case Name:
                mName = inValue;
                break;

            case Flags:
                mFlags = Integer.parseInt(inValue);
                break;

            case AnswerIDs:
                mAnswerIDsString = inValue;
                mAnswerIDs = Utils.StringToIntArray(mAnswerIDsString);
                break;
        }
    }

}
