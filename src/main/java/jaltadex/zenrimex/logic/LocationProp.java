/*
 * Holds one location property record as nine indexed columns. The parallel sTypes and sNames
 * arrays give each column's boxed type and name by index. SetColumnData and GetColumnData read and
 * write the matching fields under those same indexes. The cursor constructor leaves loading to the
 * inherited InitFromCursor. GetColumnType maps the stored property type code to the Java class of
 * the property's values, and getHideFromSurveyor reads one bit of the flags.
 */
package jaltadex.zenrimex.logic;

import android.database.Cursor;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class LocationProp extends SurveyObject {
    /**
     * Boxed type of each column, by the index the column methods use; its length sets
     * GetNumOfCols, so sNames needs the same number of entries. KnownType is listed as Integer
     * although the field is a short.
     */
    private static Class[] sTypes = {Integer.class, String.class, String.class, // int ID, String OrgID, String PropName,
            String.class, Integer.class, Integer.class, // String CodeName, int Flags, int PropType,
            Integer.class, Integer.class/*short*/, Boolean.class // int ValueListID,short KnownType,bool Active
    };

    /**
     * Column names in the same order as sTypes; GetColumnName indexes it directly.
     */
    private static String[] sNames = {"ID", "OrgID", "PropName", // int ID, String OrgID, String PropName, 
            "CodeName", "Flags", "PropType", // String CodeName, int Flags, int PropType,
            "ValueListID", "KnownType", "Active" // int ValueListID, short KnownType, bool Active
    };

    /**
     * Stays -1 until column 0 is set.
     */
    private int mID = -1;
    private String mOrgID;
    private String mPropName;
    private String mCodeName;
    private int mFlags;
    private int mPropType;
    private int mValueListID;
    private short mKnownType;
    private boolean mActive;


    public LocationProp() {
    }

    public LocationProp(Cursor cursor) {
        this.InitFromCursor(cursor);
    }

    public int getID() {
        return mID;
    }

    public String getOrgID() {
        return mOrgID;
    }

    public String getPropName() {
        return mPropName;
    }

    public String getCodeName() {
        return mCodeName;
    }

    public int getFlags() {
        return mFlags;
    }

    /**
     * Raw stored code; getKnownType converts the same value through ePropKnownType.forValue.
     */
    public short getmKnownType() {
        return mKnownType;
    }

    public int getPropType() {
        return mPropType;
    }

    public int getValueListID() {
        return mValueListID;
    }

    public boolean isActive() {
        return mActive;
    }

    public ePropKnownType getKnownType() {
        return ePropKnownType.forValue(mKnownType);
    }

    /**
     * Maps the PropType code to a class: String and Text both give String, Number gives Integer,
     * Decimal gives BigDecimal and Date gives Joda DateTime; any other type yields null.
     */
    public Class GetColumnType() {
        Class retVal = null;
        switch (ePropFieldType.forValue(mPropType)) {
            case String:
                retVal = String.class;
                break;
            case Number:
                retVal = Integer.class;
                break;
            case Bool:
                retVal = Boolean.class;
                break;
            case Date:
                retVal = DateTime.class;
                break;
            case Text:
                retVal = String.class;
                break;
            case Decimal:
                retVal = BigDecimal.class;
                break;
            default:
                break;
        }
        return retVal;
    }

    public boolean getHideFromSurveyor() {
        // True when the HideFromSurveyor bit of eLocationPropsFlags is set in mFlags.
        return Utils.IsFlagSet(this.mFlags, eLocationPropsFlags.HideFromSurveyor.getValue());
    }

    /**
     * Data of the wrong boxed type, or an index outside 0 to 8, is ignored and the field keeps its
     * old value. The result is still true. Column 7 accepts a Short or an Integer.
     */
    @Override
    public boolean SetColumnData(int inIdx, Object inData) {
        boolean retVal = true;
        switch (inIdx) {
            case 0:
                if (inData instanceof Integer)
                    this.mID = (Integer) inData;
                break;
            case 1:
                if (inData instanceof String)
                    this.mOrgID = (String) inData;
                break;
            case 2:
                if (inData instanceof String)
                    this.mPropName = (String) inData;
                break;
            case 3:
                if (inData instanceof String)
                    this.mCodeName = (String) inData;
                break;
            case 4:
                if (inData instanceof Integer)
                    this.mFlags = (Integer) inData;
                break;
            case 5:
                if (inData instanceof Integer) {
                    this.mPropType = (Integer) inData;
                }
                break;
            case 6:
                if (inData instanceof Integer)
                    this.mValueListID = (Integer) inData;
                break;
            case 7:
                if (inData instanceof Short) {
                    this.mKnownType = (Short) inData;
                } else if (inData instanceof Integer) {
                    // shortValue keeps only the low 16 bits, so an Integer of 70000 is stored as
                    // 4464.
                    this.mKnownType = ((Integer) inData).shortValue();
                }
                break;
            case 8:
                if (inData instanceof Boolean) {
                    this.mActive = (Boolean) inData;
                }
                break;
            default:
                break;
        }
        return retVal;
    }

    @Override
    public Object GetColumnData(int inIdx) {
        // Values come back boxed, with column 7 as a Short; an index outside 0 to 8 gives null.
        Object retVal = null;
        switch (inIdx) {
            case 0:
                retVal = this.mID;
                break;
            case 1:
                retVal = this.mOrgID;
                break;
            case 2:
                retVal = this.mPropName;
                break;
            case 3:
                retVal = this.mCodeName;
                break;
            case 4:
                retVal = this.mFlags;
                break;
            case 5:
                retVal = this.mPropType;
                break;
            case 6:
                retVal = this.mValueListID;
                break;
            case 7:
                retVal = this.mKnownType;
                break;
            case 8:
                retVal = this.mActive;
                break;
            default:
                break;
        }
        return retVal;
    }

    @Override
    public int GetNumOfCols() {
        return sTypes.length;
    }

    @Override
    public String GetColumnName(int inIdx) {
        // An index outside 0 to 8 throws ArrayIndexOutOfBoundsException, unlike GetColumnData.
        return sNames[inIdx];
    }

    @Override
    public Class GetColumnType(int inIdx) {
        // Same index range as GetColumnName; out-of-range indexes throw.
        return sTypes[inIdx];
    }
}
