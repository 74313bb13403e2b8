/*
 * Links a parent survey to a child survey and holds the button style and text shown for it, bit
 * flags, a deleted marker and a display order. The row is read and written by column index or set
 * from text by enum. Two flag bits are exposed as booleans: edit blocking, which can be read and
 * set, and follow-up, which can only be read.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;

public class ChildSurvey extends SurveyObject {
	private enum Fields {
		SurveyID,
		ChildSurveyID,
		ButtonStyle,
		ButtonText,
		Flags,
		Deleted,
		ItemOrder
	}

	/**
	 * Index-aligned with sNames, and the switch cases follow the same order.
	 */
	private static Class[] sTypes = new Class[] { Guid.class, Guid.class, String.class, String.class, Integer.class, Integer.class, Integer.class };
	private static String[] sNames = new String[] { "SurveyID", "ChildSurveyID", "ButtonStyle", "ButtonText", "Flags", "Deleted", "ItemOrder" };

	/** Unique identifier of the parent survey. */
	private Guid mSurveyID = Guid.Empty;
	/** Unique identifier of the child survey. */
	private Guid mChildSurveyID = Guid.Empty;
	private String mButtonStyle = "";
	/** The text on the button. */
	private String mButtonText = "";
	/**
	 * Bit set read through Utils.IsFlagSet with eChildSurveyFlags values.
	 */
	private int mFlags = 0;
	/**
	 * Stored as an int, not a boolean.
	 */
	private int mDeleted = 0;
	/**
	 * Sort key used by ChildSurveysIdxComparer.
	 */
	private int mItemOrder = 0;

	/** the Survey to which this child survey belongs. */
	protected Survey mSurvey;

	/**
	 * inSurvey must be non-null, because its ID becomes the parent survey ID.
	 */
	public ChildSurvey(Survey inSurvey) {
		mSurvey = inSurvey;
		mSurveyID = inSurvey.getID();
	}

	public int getDeleted() {
		return mDeleted;
	}

	public void setDeleted(int value) {
		mDeleted = value;
	}

	public int getFlags() {
		return mFlags;
	}

	public void setFlags(int value) {
		mFlags = value;
	}

	public String getButtonText() {
		return mButtonText;
	}

	public void setButtonText(String value) {
		mButtonText = value;
	}

	public String getButtonStyle() {
		return mButtonStyle;
	}

	public void setButtonStyle(String value) {
		mButtonStyle = value;
	}

	public Guid getChildSurveyID() {
		return mChildSurveyID;
	}

	public void setChildSurveyID(Guid value) {
		mChildSurveyID = value;
	}

	public boolean getDontAllowEdit() {
		return Utils.IsFlagSet(mFlags, eChildSurveyFlags.DontAllowEdit.getValue());
	}

	public void setDontAllowEdit(boolean value) {
		// UpdateFlags changes the boxed value in the wrapper, so the result must be copied back
		// into mFlags, or the change is lost.
		RefObject<Integer> flagsRef = new RefObject<Integer>(this.mFlags);
		Utils.UpdateFlags(flagsRef, eChildSurveyFlags.DontAllowEdit.getValue(), value);
		this.mFlags = flagsRef.argvalue;
	}

	public boolean getIsFollowup() {
		// There is no setter; this bit comes only from the stored flags.
		return Utils.IsFlagSet(mFlags, eChildSurveyFlags.IsFollowup.getValue());
	}

	public Guid getSurveyID() {
		return mSurveyID;
	}

	public void setSurveyID(Guid value) {
		mSurveyID = value;
	}

	public int getItemOrder() {
		return mItemOrder;
	}

	public void setItemOrder(int value) {
		mItemOrder = value;
	}

	@Override
	public Object GetColumnData(int inIdx) {
		Object retVal = null;

		switch (inIdx) {
		case 0:
			retVal = mSurveyID;
			break;
		case 1:
			retVal = mChildSurveyID;
			break;
		case 2:
			retVal = mButtonStyle;
			break;
		case 3:
			retVal = mButtonText;
			break;
		case 4:
			retVal = mFlags;
			break;
		case 5:
			retVal = mDeleted;
			break;
		case 6:
			retVal = mItemOrder;
			break;
		}

		return retVal;
	}

	@Override
	public boolean SetColumnData(int inIdx, Object inData) {
		// Wrong-typed data is ignored but still counts as handled; only an index outside 0..6
		// returns false.
		boolean retVal = true;

		switch (inIdx) {
		case 0:
			if (inData instanceof Guid) {
				mSurveyID = (Guid) inData;
			}
			break;
		case 1:
			if (inData instanceof Guid) {
				mChildSurveyID = (Guid)inData;
			}
			break;
		case 2:
			if (inData instanceof String) {
				mButtonStyle = (String) inData;
			}
			break;
		case 3:
			if (inData instanceof String) {
				mButtonText = (String) inData;
			}
			break;
		case 4:
			if (inData instanceof Integer) {
				mFlags = (Integer) inData;
			}
			break;
		case 5:
			if (inData instanceof Integer) {
				mDeleted = (Integer)inData;
			}
			break;
		case 6:
			if (inData instanceof Integer) {
				mItemOrder = (Integer) inData;
			}
			break;
		default:
			retVal = false;
			break;
		}

		return retVal;
	}

	@Override
	public int GetNumOfCols() {
		return sTypes.length;
	}

	@Override
	public Class GetColumnType(int inIdx) {
		return sTypes[inIdx];
	}
	
	public void _SetColumnDataByEnum(Enum inField, String inValue)
	{
		// inField must be a Fields constant, or the cast throws; the integer fields throw
		// NumberFormatException on non-numeric text.
		Fields inLocalField = (Fields)inField;

		switch (inLocalField) {
		case ButtonStyle:
			mButtonStyle = (String)inValue;
			break;
		case ButtonText:
			mButtonText = (String)inValue;
			break;
		case ChildSurveyID:
			mChildSurveyID = new Guid(inValue);
			break;
		case Deleted:
			mDeleted = Integer.parseInt(inValue);
			break;
		case Flags:
			mFlags = Integer.parseInt(inValue);
			break;
		case ItemOrder:
			mItemOrder = Integer.parseInt(inValue);
			break;
		case SurveyID:
			mSurveyID = new Guid(inValue);
			break;
		default:
			break;
		
		}
	}

	@Override
	public String GetColumnName(int inIdx) {
		// inIdx must be 0..6.
		return sNames[inIdx];
	}
}
