/*
 * Describes one language of a survey: its IDs, codes, display name, image, flag bits,
 * right-to-left and active settings, dimension name and custom font data. These are exposed to the
 * SurveyObject base as eleven indexed columns. A LangID of -1 marks the survey's default language,
 * whose right-to-left setting lives on the owning Survey instead of here. Columns can be set by
 * index with type-checked values through SetColumnData, or from strings through
 * _SetColumnDataByEnum, which parses each value. The three-argument clone copies fields into a
 * target while keeping the target's own LangID and SurveyID.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;

import java.util.HashMap;

public class SurveyLanguage extends SurveyObject {
    /**
     * Types by column index. Entry i pairs with sNames[i], case i of GetColumnData and
     * SetColumnData, and the Fields constant at the same position.
     */
    private static Class[] sTypes = new Class[]{
            Guid.class, // SurveyID
            Integer.class, // LangID
            Integer.class, // LangCode
            String.class, // LangNetCode
            String.class, // Name
            byte[].class, // Image
            Integer.class, // Flags
            Boolean.class, // IsRTL
            Boolean.class, // IsActive
            String.class, // DimName
            String.class, // CustomFontData
    };

    /**
     * Names by column index. GetNumOfCols counts sTypes instead, so both arrays must keep the same
     * length of 11.
     */
    private static String[] sNames = new String[]{
            "SurveyID", // 0
            "LangID", // 1
            "LangCode", // 2
            "LangNetCode", // 3
            "Name",  // 4
            "Image",  // 5
            "Flags",  // 6
            "IsRTL",  // 7
            "IsActive",  // 8
            "DimName",  // 9
            "CustomFontData",  // 10
    };

    // ///////////////////////////////////////////////////////////////////////
    // PRIVATE MEMBERS
    // ///////////////////////////////////////////////////////////////////////
    private Guid mSurveyID = Guid.Empty;
    /**
     * A value of -1 makes getIsDefault true, marking the survey's default language.
     */
    private int mLangID = -1;
    private int mLangCode = -1;
    private String mLangNetCode = "";
    private String mName = "";
    /**
     * Stays null until an image is set, so GetColumnData can return null for column 5.
     */
    private byte[] mImage = null;
    /**
     * Bit set tested against eFlags values by the custom font getters.
     */
    private int mFlags = 0;
    private boolean mIsRTL = false;
    /**
     * Unlike the other booleans, a new language starts active.
     */
    private boolean mIsActive = true;
    private String mDimName = "";
    private String mCustomFontData = "";

    // ///////////////////////////////////////////////////////////////////////
    // INTERNALS
    // ///////////////////////////////////////////////////////////////////////
    protected Survey mSurvey;

    // ///////////////////////////////////////////////////////////////////////
    // *CTOR*
    // ///////////////////////////////////////////////////////////////////////
    public SurveyLanguage(Survey inSurvey) {
        super();
        // With a null survey, mSurvey stays null and mSurveyID stays Guid.Empty; the no-argument
        // constructor always takes this path.
        if (inSurvey != null) {
            mSurvey = inSurvey;
            mSurveyID = inSurvey.getID();
        }
    }

    public boolean getIsDefault() {
        return (mLangID == -1);
    }

    public Guid getSurveyID() {
        return mSurveyID;
    }

    public void setSurveyID(Guid value) {
        mSurveyID = value;
    }

    public int getLangID() {
        return mLangID;
    }

    public void setLangID(int value) {
        mLangID = value;
    }

    public int getLangCode() {
        return mLangCode;
    }

    public void setLangCode(int value) {
        mLangCode = value;
    }

    public String getLangNetCode() {
        return mLangNetCode;
    }

    public void setLangNetCode(String inValue) {
        mLangNetCode = inValue;
    }

    public String getName() {
        return mName;
    }

    public void setName(String inValue) {
        mName = inValue;
    }

    /**
     * Raw access to the stored field, bypassing the default-language redirection that getIsRTL and
     * setIsRTL apply.
     */
    public boolean getIsRTLCodeGen() {
        return mIsRTL;
    }

    public void setIsRTLCodeGen(boolean inValue) {
        mIsRTL = inValue;
    }

    public boolean getUseCustomFont() {
        // Tests mFlags against UseCustomFonts through Utils.IsFlagSet. The eFlags values are 1, 2
        // and 4, so they combine; for example, mFlags 5 holds UseCustomFonts and
        // CustomFontAttachment.
        return Utils.IsFlagSet(mFlags, eFlags.UseCustomFonts.getValue());
    }

    public boolean getCustomFontAttachment() {
        return Utils.IsFlagSet(mFlags, eFlags.CustomFontAttachment.getValue());
    }

    public boolean getCustomFontPath() {
        return Utils.IsFlagSet(mFlags, eFlags.CustomFontPath.getValue());
    }

    public boolean getIsRTL() {
        // For the default language this reads mSurvey and ignores mIsRTL, so it needs a survey. An
        // object built without one throws NullPointerException here while LangID is -1.
        return getIsDefault() ? mSurvey.getIsSurveyRTL() : mIsRTL;
    }

    public void setIsRTL(boolean inValue) {
        // The default language writes through to the survey, and mIsRTL is updated in every case,
        // so the local field always holds the last value set.
        if (getIsDefault())
            mSurvey.setIsSurveyRTL(inValue);
        mIsRTL = inValue;
    }

    public boolean getIsActive() {
        return mIsActive;
    }

    public void setIsActive(boolean value) {
        mIsActive = value;
    }

    public String getDimName() {
        return mDimName;
    }

    public String getCustomFontData() {
        return mCustomFontData;
    }

    // ///////////////////////////////////////////////////////////////////////
    // *CTOR*
    // ///////////////////////////////////////////////////////////////////////

    public SurveyLanguage() {
        this(null);
    }

    @Override
    public SurveyLanguage clone() {
        // Clones into a new empty language; see the three-argument form for how identity is
        // handled.
        return clone(null, true);
    }

    public SurveyLanguage clone(SurveyLanguage myCopy) {
        return clone(myCopy, true);
    }

    public SurveyLanguage clone(SurveyLanguage myCopy, boolean inWithNested) {
        if (myCopy == null) {
            myCopy = new SurveyLanguage();
        }
        // The target's identity is saved before CopyFields and restored after, so copying never
        // changes myCopy's LangID or SurveyID. With no target, the new object starts at LangID -1
        // and SurveyID Guid.Empty. As a result, clone() always returns a language that
        // getIsDefault treats as default.
        int newID = myCopy.getLangID();
        Guid newSurveyID = myCopy.getSurveyID();

        CopyFields(myCopy);

        myCopy.setSurveyID(newSurveyID);
        myCopy.setLangID(newID);

        return myCopy;
    }

    @Override
    public Object GetColumnData(int inIdx) {
        Object retVal = null;
        switch (inIdx) {
            case 0: // SurveyID
                retVal = mSurveyID;
                break;
            case 1: // LangID
                retVal = mLangID;
                break;
            case 2: // LangCode
                retVal = mLangCode;
                break;
            case 3: // LangNetCode
                retVal = mLangNetCode;
                break;
            case 4: // Name
                retVal = mName;
                break;
            case 5: // Image
                // Returns the stored array reference itself.
                retVal = mImage;
                break;
            case 6: // Flags
                retVal = mFlags;
                break;
            case 7: // IsRTL
                retVal = mIsRTL;
                break;
            case 8: // IsActive
                retVal = mIsActive;
                break;
            case 9: // DimName
                retVal = mDimName;
                break;
            case 10: // CustomFontData
                retVal = mCustomFontData;
                break;
        }
        return retVal;
    }

    @Override
    public boolean SetColumnData(int inIdx, Object inData) {
        // Each case stores only a value of the expected type. Anything else, including null,
        // leaves the field unchanged yet still returns true; only an index outside 0..10 returns
        // false.
        boolean retVal = true;
        switch (inIdx) {
            case 0: // SurveyID
                if (inData instanceof Guid)
                    mSurveyID = (Guid) inData;
                break;
            case 1: // LangID
                if (inData instanceof Integer)
                    mLangID = (Integer) inData;
                break;
            case 2: // LangCode
                if (inData instanceof Integer)
                    mLangCode = (Integer) inData;
                break;
            case 3: // LangNetCode
                if (inData instanceof String)
                    mLangNetCode = (String) inData;
                break;
            case 4: // Name
                if (inData instanceof String)
                    mName = (String) inData;
                break;
            case 5: // Image
                if (inData instanceof byte[])
                    mImage = (byte[]) inData;
                break;
            case 6: // Flags
                if (inData instanceof Integer)
                    mFlags = (Integer) inData;
                break;
            case 7: // IsRTL
                if (inData instanceof Boolean)
                    mIsRTL = (Boolean) inData;
                break;
            case 8: // IsActive
                if (inData instanceof Boolean)
                    mIsActive = (Boolean) inData;
                break;
            case 9: // DimName
                if (inData instanceof String)
                    mDimName = (String) inData;
                break;
            case 10: // CustomFontData
                if (inData instanceof String)
                    mCustomFontData = (String) inData;
                break;
            default:
                retVal = false;
                break;
        }
        return retVal;
    }

    @Override
    public int GetNumOfCols() {
        // Counts sTypes while GetColumnName reads sNames, so the two arrays must be the same
        // length.
        return sTypes.length;
    }

    @Override
    public Class GetColumnType(int inIdx) {
        return sTypes[inIdx];
    }

    @Override
    public String toString() {
        // Displays the language by its Name, which is the empty string until one is set.
        return this.getName();
    }

    /**
     * Same order as sNames. _SetColumnDataByEnum accepts only these constants, since it casts its
     * argument to Fields.
     */
    private enum Fields {
        SurveyID, LangID, LangCode, LangNetCode, Name, Image, Flags, IsRTL, IsActive, DimName, CustomFontData
    }

    @Override
    public void _SetColumnDataByEnum(Enum inField, String inValue) {
        // An enum of any other type throws ClassCastException here.
        Fields inLocalField = (Fields) inField;
        switch (inLocalField) {
            case Flags: // Flags
                // Non-numeric text throws NumberFormatException and leaves mFlags unchanged; the
                // same holds for LangCode and LangID.
                mFlags = Integer.parseInt(inValue);
                break;
            case Image: // Image
                // Stores the text's bytes in the platform default charset; the text is not decoded
                // first.
                mImage = inValue.getBytes();
                break;
            case IsActive: // IsActive
                // parseBoolean yields true only for "true" in any letter case; any other text,
                // including null, gives false.
                mIsActive = Boolean.parseBoolean(inValue);
                break;
            case IsRTL: // IsRTL
                mIsRTL = Boolean.parseBoolean(inValue);
                break;
            case LangCode: // LangCode
                mLangCode = Integer.parseInt(inValue);
                break;
            case LangID: // LangID
                mLangID = Integer.parseInt(inValue);
                break;
            case LangNetCode: // LangNetCode
                mLangNetCode = inValue;
                break;
            case Name: // Name
                mName = inValue;
                break;
            case SurveyID: // SurveyID
                mSurveyID = new Guid(inValue);
                break;
            case DimName: // DimName
                mDimName = inValue;
                break;
            case CustomFontData:
                mCustomFontData = inValue;
                break;
        }
    }

    @Override
    public String GetColumnName(int inIdx) {
        return sNames[inIdx];
    }

    public enum eFlags
    {
        /**
         * Values are distinct bits so they can be combined in mFlags; None is 0 and matches no
         * bit.
         */
        None(0),
        UseCustomFonts(1),
        CustomFontPath(2),
        CustomFontAttachment(4);


        private int intValue;
        /**
         * Filled by the constructors, one entry per constant, and read by forValue.
         */
        private static java.util.HashMap<Integer, eFlags> mappings;

        /**
         * Created lazily because enum constants are constructed before the enum's other static
         * fields are initialized, so the constructor cannot rely on a static initializer for this
         * map.
         */
        private static synchronized java.util.HashMap<Integer, eFlags> getMappings() {
            if (mappings == null) {
                mappings = new java.util.HashMap<Integer, eFlags>();
            }
            return mappings;
        }

        private eFlags(int value) {
            intValue = value;
            getMappings().put(value, this);
        }

        public int getValue() {
            return intValue;
        }

        public static eFlags forValue(int value) {
            // Only single defined values map to a constant; a combination such as 3 returns null.
            return getMappings().get(value);
        }
    }
}
