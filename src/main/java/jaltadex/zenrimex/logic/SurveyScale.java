/*
 * Holds one rating scale of a survey as a flat row of eight columns and owns the answers that
 * belong to it. The Fields enum, sTypes, sNames and the index switches in GetColumnData and
 * SetColumnData share one column order, so a column added or moved must change all of them
 * together. The key setters push a new SurveyID or ScaleID down into every loaded answer, while
 * the column setters write the fields directly and skip that step. Answers are fetched lazily
 * through getAnswers, and getTopics turns them into a cached Topics list.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;

public class SurveyScale extends SurveyObject{
	
	private enum Fields {
		SurveyID,
		ScaleID,
		Name,
		Description,
		Flags,
		Deleted,
		IsActive,
		NextAnswerID,
	}
	
	private static Class[] sTypes = { Guid.class, Integer.class,
		String.class, String.class, Integer.class, Integer.class, Boolean.class, Integer.class };
	private static String[] sNames = { "SurveyID", "ScaleID", "Name",
		"Description", "Flags", "Deleted", "IsActive", "NextAnswerID"  };


	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// DATA MEMBERS
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	// Primary (PK 1)
	private Guid mSurveyID= Guid.Empty;
	private int mScaleID = -1;

	// General
	private String mName="";
	private String mDescription = "";
	private int mFlags = 0;
	public int mDeleted = 0;
	private boolean mIsActive = true;
	private int mNextAnswerID = 0;

	//Misc
	protected boolean mLoaded = false;
	protected Answers mAnswers = null;
	Topics mTopics = null;
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// PROPERTIES
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	protected Survey mSurvey; 

	public Survey getSurvey(){
	    return mSurvey;
	}
	public void setSurvey(Survey value){
	    // Acts only when a different Survey object is given; when that survey's ID differs from
	    // the stored one, setSurveyID is used so the loaded answers get the new ID too. Passing
	    // null clears the reference but leaves SurveyID unchanged.
	    if (mSurvey!=value) {
	        mSurvey= value;
	        if (mSurvey != null && !this.getSurveyID().equals(mSurvey.getID())){
	        	this.setSurveyID(mSurvey.getID());
	        }
	    }
	}
	
	public boolean getIsActive() {
		return mIsActive;
	}

	public void setIsActive(boolean value) {
		mIsActive = value;
	}

	public int getNextAnswerID() {
		return mNextAnswerID;
	}

	public void setNextAnswerID(int value) {
		mNextAnswerID = value;
	}

	public boolean getDeleted() {
		return Utils.IntToBool(mDeleted);
	}

	public void setDeleted(boolean value) {
		mDeleted = Utils.BoolToInt(value);
	}

	public int getFlags() {
		return mFlags;
	}

	public void setFlags(int value) {
		mFlags = value;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String value) {
		mDescription = value;
	}

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public int getScaleID() {
		return mScaleID;
	}

	public void setScaleID(int value) {
		mScaleID = value;
		// Each loaded answer takes the scale ID as its question ID; the null check keeps this from
		// calling getAnswers, and so Load, when no answers exist yet.
		if (this.mAnswers != null){
			for (Answer a : this.getAnswers()){
				a.setQuestionID(value);
			}
		}
	}

	public Guid getSurveyID() {
		return mSurveyID;
	}

	public void setSurveyID(Guid value) {
		if (this.mAnswers != null){
			for (Answer a : this.getAnswers()){
				a.setSurveyID(value);
			}
		}
		mSurveyID = value;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// C'TOR
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	public SurveyScale() {
	    this(null);
	}
	
	public SurveyScale(Survey inSurvey) {
	    if (inSurvey != null){
	        mSurvey = inSurvey;
	        mSurveyID = inSurvey.getID();
	    }
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// CLONE() FUNCTIONS
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public SurveyScale clone() {
		return clone(null, true);
	}

	public SurveyScale clone(SurveyScale myCopy) {
		return clone(myCopy, true);
	}

	/**
	 * Primary keys are read from the copy before CopyFields and put back afterwards, so the copy
	 * keeps its own SurveyID and ScaleID: cloning scale 3 into a new SurveyScale gives ScaleID -1
	 * and SurveyID Guid.Empty. Putting them back goes through the setters, so answers the copy
	 * already holds are updated then.
	 */
	public SurveyScale clone(SurveyScale myCopy, boolean inWithNested) {
		if (myCopy == null)
			myCopy = new SurveyScale();

		// Keep the copy's primary keys
		int newID = myCopy.getScaleID();
		// SurveyID
		Guid newSurveyID = myCopy.getSurveyID();

		// Use secondary function to copy all data fields
		CopyFields(myCopy);

		// Set back primary keys
		// SurveyID
		myCopy.setSurveyID(newSurveyID);
		// ScaleID
		myCopy.setScaleID(newID);

		// Collections
		if (inWithNested){
			// Replaces whatever answers the copy had with an empty list, then fills it with clones
			// of this scale's answers in order.
			myCopy.InitAnswers();
			if (this.getAnswers() != null){
				for (Answer ans: this.getAnswers()){
					myCopy.getAnswers().Add(ans.clone());
				}
			}
		}
		return myCopy;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// Public Functions
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	public int GetNextAnswerID() {
		// Post-increment hands out the current value and moves the counter on, so with 0 stored it
		// returns 0 and leaves 1; getNextAnswerID only reads.
		return mNextAnswerID++;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// Base Class Overrides
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean InitAnswers() {
		mAnswers = new Answers(this);
     	mLoaded = true;
		return true;
	}

	public Answers getAnswers() {
		// Load's body in this class is empty and does not set mLoaded, so until InitAnswers runs
		// every call tries Load again.
		if (!mLoaded)
			Load();
		return mAnswers;
	}

	protected void Load() {

	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// Helper Functions
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	// Column Indexer Functions
	public Object GetColumnData(int inIdx) {
		// Index 5 gives the raw int Deleted value rather than a boolean, index 6 the boxed
		// boolean, and any index outside 0 to 7 gives null.
		Object retVal = null;
		switch (inIdx) {
		case 0:
			retVal = mSurveyID;
			break;
		case 1:
			retVal = mScaleID;
			break;
		case 2:
			retVal = mName;
			break;
		case 3:
			retVal = mDescription;
			break;
		case 4:
			retVal = mFlags;
			break;
		case 5:
			retVal = mDeleted;
			break;
		case 6:
			retVal = this.getIsActive();
			break;
		case 7:
			retVal = this.getNextAnswerID();
			break;
		default:
			break;
		}
		return retVal;
	}

	public boolean SetColumnData(int inIdx, Object inData) {
		// Returns false only for an unknown index; a value of the wrong type for a known index is
		// skipped yet still returns true. Indexes 0 and 1 write the fields directly, so loaded
		// answers are not updated.
		boolean retVal = true;
		switch (inIdx) {
		case 0:
			if (inData instanceof Guid) {
				mSurveyID = (Guid) inData;
			}
			break;
		case 1:
			if (inData instanceof Integer) {
				mScaleID = (Integer) inData;
			}
			break;
		case 2:
			if (inData instanceof String) {
				mName = (String) inData;
			}
			break;
		case 3:
			if (inData instanceof String) {
				mDescription = (String) inData;
			}
			break;
		case 4:
			if (inData instanceof Integer) {
				mFlags = (Integer) inData;
			}
			break;
		case 5:
			if (inData instanceof Integer) {
				mDeleted = (Integer) inData;
			}
			break;
		case 6:
			if (inData instanceof Boolean) {
				this.setIsActive((Boolean) inData);
			}
			break;
		case 7:
			if (inData instanceof Integer) {
				this.setNextAnswerID((Integer) inData);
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

	public Class GetColumnType(int inIdx) {
		return sTypes[inIdx];

	}

	/**
	 * The cast throws ClassCastException for any enum other than this class's Fields; numeric
	 * columns throw NumberFormatException on non-integer text, and IsActive becomes true only for
	 * "true" in any letter case.
	 */
	public void _SetColumnDataByEnum(Enum inField, String inValue) {
		Fields inLocalField = (Fields)inField;
		
		switch (inLocalField) {
		case Deleted:
			mDeleted = Integer.parseInt(inValue);
			break;
		case Description:
			mDescription = inValue;
			break;
		case Flags:
			mFlags = Integer.parseInt(inValue);
			break;
		case IsActive:
			mIsActive = Boolean.parseBoolean(inValue);
			break;
		case Name:
			mName = inValue;
			break;
		case NextAnswerID:
			mNextAnswerID = Integer.parseInt(inValue);
			break;
		case ScaleID:
			mScaleID = Integer.parseInt(inValue);
			break;
		case SurveyID:
			mSurveyID = new Guid(inValue);
			break;
		default:
			break;
		}
	}

	public String GetColumnName(int inIdx) {
		return sNames[inIdx];
	}

	/**
	 * Built on the first call from the answers present then: each becomes a topic with the same ID
	 * and a position index, so three answers give 0, 1 and 2. Answers added later never appear,
	 * since the list is not rebuilt.
	 */
	public Topics getTopics() {
		if (mTopics == null){
			mTopics = new Topics(this);
			
			int idx = 0;
			if (this.getAnswers() != null){
				for (Answer a: this.getAnswers()){
					Topic t = mTopics.AddNew();
					t.setID(a.getID());
					Question.CopyFromAnswerToTopic(t, a);
					t.setIndex(idx++);
				}
			}
		}
		return mTopics;
	}
}
