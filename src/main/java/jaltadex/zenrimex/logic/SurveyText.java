/*
 * Holds one piece of survey text, keyed by survey, language, item and parent item, as a flat row
 * of nine columns. The Fields enum, sTypes, sNames and the index switches of GetColumnData and
 * SetColumnData share one column order, so they must change together. The item type is held as an
 * eSurveyTextItemType but read and written through the column switches as its integer value, and
 * through _SetColumnDataByEnum as text. Cloning keeps the target's SurveyID and LangID instead of
 * this object's.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;

public class SurveyText extends SurveyObject{


    private enum Fields {
        SurveyID,
        LangID,
        ItemID,
        ParentItemID,
        ItemType,
        SubType,
        Text,
        Flags,
        IsActive,
    }
    
    /**
     * Column types by index; GetNumOfCols reports their count, 9.
     */
    private static Class[] sTypes = { Guid.class, Integer.class,
        Integer.class, Integer.class, Integer.class, Integer.class, String.class, Integer.class, Boolean.class };
    private static String[] sNames = { "SurveyID", "LangID", "ItemID",
        "ParentItemID", "ItemType", "SubType", "Text", "Flags", "IsActive"  };


    // /////////////////////////////////////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    // /////////////////////////////////////////////////////////////////////////////////////////////////

    // Primary (PK 1)
    private Guid mSurveyID= Guid.Empty;
    // Primary (PK 1)
    private int mLangID= -1;
    // Primary (PK 1)
    private int mItemID= -1;
    // Primary (PK 1)
    private int mParentItemID= -1;

    // General
    private String mText= "";
    private int mFlags= 0;
    private boolean mIsActive= true;
    /**
     * SubType is kept as a plain int, starting at the Unknown sub type's value, while ItemType
     * keeps the enum itself.
     */
    private int mSubType = eSurveyTextSubType.Unknown.getValue();
    private eSurveyTextItemType mItemType = eSurveyTextItemType.Unknown;
    // /////////////////////////////////////////////////////////////////////////////////////////////////
    // PROPERTIES
    // /////////////////////////////////////////////////////////////////////////////////////////////////

    protected Survey mSurvey; 

    public Guid getSurveyID(){
        return mSurveyID;
    }
    public void setSurveyID(Guid value){
        // For Guid and String values the != test compares references, so an equal value held in
        // another object is still assigned; the outcome is the same as a plain assignment.
        if (mSurveyID != value){
            mSurveyID = value;
        }
    }
    public int getLangID(){
        return mLangID;
    }
    public void setLangID(int value){
        if (mLangID != value){
            mLangID = value;
        }
    }
    public int getItemID(){
        return mItemID;
    }
    public void setItemID(int value){
        if (mItemID != value){
            mItemID = value;
        }
    }
    public int getParentItemID(){
        return mParentItemID;
    }
    public void setParentItemID(int value){
        if (mParentItemID != value){
            mParentItemID = value;
        }
    }
    public eSurveyTextItemType getItemType(){
        return mItemType;
    }
    public void setItemType(eSurveyTextItemType value){
        if (mItemType != value){
            mItemType = value;
        }
    }
    public int getSubType(){
        return mSubType;
    }
    public void setSubType(int value){
        if (mSubType != value){
            mSubType = value;
        }
    }
    public String getText(){
        return mText;
    }
    public void setText(String value){
        if (mText != value){
            mText = value;
        }
    }
    public boolean getIsActive(){
        return mIsActive;
    }
    public void setIsActive(boolean value){
        if (mIsActive != value){
            mIsActive = value;
        }
    }
    // /////////////////////////////////////////////////////////////////////////////////////////////////
    // C'TOR
    // /////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean useCache=true;
	public SurveyText() {
	    this(null);
	}
	
	/**
	 * With a null survey the text keeps Guid.Empty as its SurveyID; the survey reference is only
	 * stored, and nothing in this class reads it.
	 */
	public SurveyText(Survey inSurvey) {
	    if (inSurvey != null){
	        mSurvey = inSurvey;
	        mSurveyID = inSurvey.getID();
	    }
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// CLONE() FUNCTIONS
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public SurveyText clone() {
		return clone(null, true);
	}

	public SurveyText clone(SurveyText myCopy) {
		return clone(myCopy, true);
	}

	/**
	 * Reads the copy's SurveyID and LangID before CopyFields and sets them back afterwards, so
	 * only those two keys survive from the copy; ItemID and ParentItemID are not restored this
	 * way. For a new SurveyText target they come back as Guid.Empty and -1.
	 */
	public SurveyText clone(SurveyText myCopy, boolean inWithNested) {
		if (myCopy == null)
			myCopy = new SurveyText();

		// Keep the copy's primary keys
		int newID = myCopy.getLangID();
		// SurveyID
		Guid newSurveyID = myCopy.getSurveyID();

		// Use secondary function to copy all data fields
		CopyFields(myCopy);

		// Set back primary keys
		// SurveyID
		myCopy.setSurveyID(newSurveyID);
		// LangID
		myCopy.setLangID(newID);

		return myCopy;
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// Helper Functions
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	    // Column Indexer Functions
	    public Object GetColumnData(int inIdx) {
	        // Index 4 returns the item type's integer value, not the enum; any index outside 0 to
	        // 8 returns null.
	        Object retVal = null;
	        switch (inIdx) {
	        case 0:
	            retVal = mSurveyID;
	            break;
	        case 1:
	            retVal = mLangID;
	            break;
	        case 2:
	            retVal = mItemID;
	            break;
	        case 3:
	            retVal = mParentItemID;
	            break;
	        case 4:
	            retVal = mItemType.getValue();
	            break;
	        case 5:
	            retVal = mSubType;
	            break;
	        case 6:
	            retVal = mText;
	            break;
	        case 7:
	            retVal = mFlags;
	            break;
	        case 8:
	            retVal = mIsActive;
	            break;
	        default:
	            break;
	        }
	        return retVal;
	    }

	    public boolean SetColumnData(int inIdx, Object inData) {
	        // Returns false only for an unknown index; data of the wrong type for a known index is
	        // skipped yet still returns true.
	        boolean retVal = true;
	        switch (inIdx) {
	        case 0:
	            if (inData instanceof Guid) {
	                mSurveyID = (Guid) inData;
	            }
	            break;
	        case 1:
	            if (inData instanceof Integer) {
	                mLangID = (Integer) inData;
	            }
	            break;
	        case 2:
	            if (inData instanceof Integer) {
	                mItemID = (Integer) inData;
	            }
	            break;
	        case 3:
	            if (inData instanceof Integer) {
	                mParentItemID = (Integer) inData;
	            }
	            break;
	        case 4:
	            if (inData instanceof Integer) {
	                // The integer is turned into an item type through Utils.SafeValueOf, with
	                // Unknown passed as its first argument.
	                mItemType = Utils.SafeValueOf(eSurveyTextItemType.Unknown, ((Integer) inData).intValue());
	            }
	            break;
	        case 5:
	            if (inData instanceof Integer) {
	                mSubType = (Integer) inData;
	            }
	            break;
	        case 6:
	            if (inData instanceof String) {
	                mText = (String) inData;
	            }
	            break;
	        case 7:
	            if (inData instanceof Integer) {
	                mFlags = (Integer) inData;
	            }
	            break;
	        case 8:
	            if (inData instanceof Boolean) {
	                mIsActive = (Boolean) inData;
	            }
	            break;
	            default:
	                retVal = false;
	                break;
	        }
	        return retVal;
	    }

	    public int GetNumOfCols() {
	        return sTypes.length;
	    }

	    /**
	     * An index outside 0 to 8 throws ArrayIndexOutOfBoundsException, as GetColumnName does.
	     */
	    public Class GetColumnType(int inIdx) {
	        return sTypes[inIdx];

	    }

	    /**
	     * The cast throws ClassCastException for an enum other than Fields; numeric columns throw
	     * NumberFormatException on non-integer text, and IsActive is true only for "true" in any
	     * letter case.
	     */
	    public void _SetColumnDataByEnum(Enum inField, String inValue) {
	        Fields inLocalField = (Fields)inField;
	        
	        switch (inLocalField) {
	        case Flags:
	            mFlags = Integer.parseInt(inValue);
	            break;
	        case IsActive:
	            mIsActive = Boolean.parseBoolean(inValue);
	            break;
	        case ItemID:
	            mItemID = Integer.parseInt(inValue);
	            break;
	        case ItemType:
	        	// Unlike column 4, this passes the text itself to the String form of
	        	// Utils.SafeValueOf.
	        	mItemType = Utils.SafeValueOf(eSurveyTextItemType.Unknown, inValue);
	            break;
	        case LangID:
	            mLangID = Integer.parseInt(inValue);
	            break;
	        case ParentItemID:
	            mParentItemID = Integer.parseInt(inValue);
	            break;
	        case SubType:
	            mSubType = Integer.parseInt(inValue);
	            break;
	        case SurveyID:
	            mSurveyID = new Guid(inValue);
	            break;
	        case Text:
	            mText = inValue;
	            break;
	        default:
	            break;
	        }
	    }

	    public String GetColumnName(int inIdx) {
	        return sNames[inIdx];
	    }
}
