/*
 * Links an attachment to one question of a survey and exposes it as an eight-column row for table
 * storage. The survey and question IDs are copied from the owning Question when one is given, and
 * name, description and flags can be copied from an Attachment. Flag bits are read and changed
 * through Utils helpers. Columns are read and written by index with type checks, or set from text
 * through the Fields enum.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;

public class QuestionAttachment extends SurveyObject {
	
	/**
	 * Owning question; it stays null after the no-argument constructor until setQuestion is given
	 * a non-null value.
	 */
	protected Question mQuestion = null;
	/**
	 * These defaults describe an unlinked row: an empty survey GUID, and -1 for both the question
	 * ID and the index.
	 */
	private Guid mSurveyID = Guid.Empty;
	private int mQuestionID = -1;
	private Guid mAttachID = Guid.Empty;
	public boolean mDeleted = false;
	private int mIdx = -1;
	private String mName = "";
	private String mDescription = "";
	private int mFlags = 0;
	protected boolean mLoaded = false;
	
	public QuestionAttachment() {
		
	}
		
	public QuestionAttachment(Question inQuestion) {
		// inQuestion is dereferenced at once, so passing null throws NullPointerException.
		mQuestion = inQuestion;
		mSurveyID = inQuestion.getSurveyID();
		mQuestionID = inQuestion.getID();
	}
	
	// Flags Description	
	public boolean getPlaySoundNoUI() {
		return Utils.IsFlagSet(mFlags, eQuestionAttachmentFlags.PlaySoundNoUI.getValue());
	}
	public boolean getPrivateQuestonAttachment() {
		return Utils.IsFlagSet(mFlags, eQuestionAttachmentFlags.PrivateQuestonAttachment.getValue());
	}
	public void setPrivateQuestonAttachment(boolean inValue) {
		// The flag helper writes through a RefObject, so the int is boxed, updated and then
		// unboxed back into mFlags.
		RefObject<Integer> refFlags = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(refFlags, eQuestionAttachmentFlags.PrivateQuestonAttachment.getValue(), inValue);
		mFlags = refFlags.argvalue;
	}

	// End Flags Description

	public boolean getDeleted() {
		return mDeleted;
	}	
	
	public void setDeleted(boolean value) {
		mDeleted = value;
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
	public Guid getSurveyID() {
		return mSurveyID;
	}	
	
	public void setSurveyID(Guid value) {
		mSurveyID = value;
	}
	public int getQuestionID() {
		return mQuestionID;
	}	
	
	public void setQuestionID(int value) {
		mQuestionID = value;
	}
	public Guid getAttachmentID() {
		return mAttachID;
	}	
	
	public void setAttachmentID(Guid value) {
		mAttachID = value;
	}
	public int getIdx() {
		return mIdx;
	}	
	
	public void setIdx(int value) {
		mIdx = value;
	}
	public Question getQuestion() {
		return mQuestion;
	}	
	
	public void setQuestion(Question value) {
		// A null question is ignored, leaving the current link and IDs in place.
		if (value!= null){
			mQuestion = value;
			mSurveyID = value.getSurveyID();
			mQuestionID = value.getID();
		}
	}
	public QuestionAttachment(Question inQuestion, Attachment inAttachToCopyFrom) {
		this(inQuestion);
		// Takes the attachment's ID as well as its values, whereas CopyValues alone leaves
		// mAttachID unchanged.
		mAttachID = inAttachToCopyFrom.getAttachID();
		CopyValues(inAttachToCopyFrom);
	}

	public void CopyValues(Attachment inAttachment) {
		
		mName = inAttachment.getName();
		mDescription = inAttachment.getDescription();
		mFlags = inAttachment.getFlags();
	}

	@Override
	public QuestionAttachment clone() {
		// The copy is linked to the same Question object, and CopyFields is then applied to it.
		QuestionAttachment retVal = new QuestionAttachment(mQuestion);
		CopyFields(retVal);

		return retVal;
	}

	@Override
	public Object GetColumnData(int inIdx) {
		Object retVal = null;

		// The case order matches sNames and sTypes. Deleted is returned as 1 or 0, and an unknown
		// index gives null.
		switch (inIdx) {
			case 0: retVal = getSurveyID(); break;
			case 1: retVal = getQuestionID(); break;
			case 2: retVal = getAttachmentID(); break;
			case 3: retVal = getDeleted() ? 1 : 0; break;
			case 4: retVal = getIdx(); break;
			case 5: retVal = getName(); break;
			case 6: retVal = getDescription(); break;
			case 7: retVal = getFlags(); break;
			default: break;
		}

		return retVal;
	}

	@Override
	public boolean SetColumnData(int inIdx, Object inData) {
		// Data of the wrong type is ignored, and true is returned in every case, including an
		// unknown index.
		boolean retVal = true;

		try {
			switch (inIdx) {
				case 0:
					if (inData instanceof Guid) setSurveyID((Guid)inData);
					break;
				case 1:
					if (inData instanceof Integer) setQuestionID((Integer)inData);
					break;
				case 2:
					if (inData instanceof Guid) setAttachmentID((Guid)inData);
					break;
				case 3:
					// Only the integer 1 marks the row deleted; any other integer clears the mark.
					if (inData instanceof Integer) setDeleted((Integer)inData == 1);
					break;
				case 4:
					if (inData instanceof Integer) setIdx((Integer)inData);
					break;
				case 5:
					if (inData instanceof String) setName((String)inData);
					break;
				case 6:
					if (inData instanceof String) setDescription((String)inData);
					break;
				case 7:
					if (inData instanceof Integer) setFlags((Integer)inData);
					break;
			}
		} catch (RuntimeException ex) {
			ex.toString();
		}
		return retVal;
	}
	
	@Override
	public int GetNumOfCols() {
		return sNames.length;
	}

	@Override
	public String GetColumnName(int inIdx) {
		return sNames[inIdx];
	}

	@Override
	public Class GetColumnType(int inIdx) {
		return sTypes[inIdx];
	}
	
	/**
	 * The order of the constants matches column indices 0 to 7.
	 */
	private static  enum Fields {
		SurveyID, QuestionID, AttachID, Deleted, Idx, Name, Description, Flags,
	}

	private static Class[] sTypes = new Class[] { Guid.class, Integer.class, Guid.class, Integer.class, Integer.class, String.class, String.class, Integer.class };
	private static String[] sNames = new String[] { "SurveyID", "QuestionID", "AttachID", "Deleted", "Idx", "Name", "Description", "Flags" };

	@Override
	public void _SetColumnDataByEnum (Enum inField, String inValue) {
		// inField must be a Fields constant, or the cast throws. Deleted is parsed with
		// Boolean.parseBoolean, so only "true" in any letter case sets it, while non-numeric text
		// for Flags, Idx or QuestionID throws NumberFormatException.
		Fields inLocalField = (Fields)inField;
		switch (inLocalField) {
		
		case AttachID:
			mAttachID = new Guid(inValue);
			break;
		
		case Deleted:
			mDeleted = Boolean.parseBoolean(inValue);
			break;
			
		case Description:
			mDescription = inValue;
			break;
		
		case Flags:
			mFlags = Integer.parseInt(inValue);
			break;
		
		case Idx:
			mIdx =Integer.parseInt(inValue);
			break;
		
		case Name:
			mName = inValue;
			break;
	
		case QuestionID:
			mQuestionID =Integer.parseInt(inValue);
			break;
		
		case SurveyID:
			mSurveyID = new Guid(inValue);
			break;
		
		}
	}

}
