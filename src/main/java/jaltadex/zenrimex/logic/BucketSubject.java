/*
 * Holds one row linking a subject to a bucket for a user within a survey instance. The fields can
 * be read and written by column index, filled from a database Cursor, or set from text by enum.
 * sTypes and sNames fix the column order, and the switch cases follow it.
 */
package jaltadex.zenrimex.logic;

import android.database.Cursor;

import jaltadex.zenrimex.compatability.Guid;

public class BucketSubject extends SurveyObject {

	private enum Fields {
		InstanceID,
		SurveyID,
		UserID,
		BucketID,
		SubjectID
	}

	/**
	 * InstanceID is a Double column, unlike the integer bucket and subject IDs.
	 */
	private static Class[] sTypes = new Class[] { Double.class, Guid.class, String.class, Integer.class, Integer.class }; 
	private static String[] sNames = new String[] { "InstanceID", "SurveyID", "UserID", "BucketID", "SubjectID" };

	// private instance variables

	private double mInstanceID = -1;
	private Guid mSurveyID = Guid.Empty;
	private String mUserID = "";
	private int mBucketID = -1;
	private int mSubjectID = -1;

	public BucketSubject() {
	}

	/**
	 * Fills the fields through InitFromCursor instead of leaving the defaults.
	 */
	public BucketSubject(Cursor inCursor) {

		InitFromCursor(inCursor);
	}

	// Getters and Setters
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

	public int getSubjectID() {
		return mSubjectID;
	}

	public void setSubjectID(int value) {
		mSubjectID = value;
	}

	// Overrides

	@Override
	public Object GetColumnData(int inIdx) {
		Object retVal = null;

		switch (inIdx) {
		case 0:
			retVal = getInstanceID();
			break;
		case 1:
			retVal = getSurveyID();
			break;
		case 2:
			// The user ID is written out lower-cased, while the stored field keeps its original
			// case.
			retVal = Utils.toLowerInvariant(getUserID());
			break;
		case 3:
			retVal = getBucketID();
			break;
		case 4:
			retVal = getSubjectID();
			break;
		}

		return retVal;
	}

	@Override
	public boolean SetColumnData(int inIdx, Object inData) {
		// Wrong-typed data is skipped without changing the field, and the method still returns
		// true; only an index outside 0..4 gives false.
		boolean retVal = true;

		switch (inIdx) {
		case 0:
			if (inData instanceof Double) {
				setInstanceID((Double)inData);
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
				setSubjectID((Integer) inData);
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
		// Same as sTypes.length, since both arrays hold five entries.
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

	@Override
	public BucketSubject clone() {

		// Starts from the defaults, then CopyFields fills the new object from this one.
		BucketSubject newBucketSubject = new BucketSubject();

		CopyFields(newBucketSubject);

		return newBucketSubject;
	}
	
	public void _SetColumnDataByEnum(Enum inField, String inValue)
	{
		// inField must be a Fields constant, or the cast throws; the numeric cases throw
		// NumberFormatException on bad text.
		Fields inLocalField = (Fields)inField;

		switch (inLocalField) {
		case BucketID:
			mBucketID = Integer.parseInt(inValue);
			break;
		case InstanceID:
			mInstanceID = Double.parseDouble(inValue);
			break;
		case SubjectID:
			mSubjectID = Integer.parseInt(inValue);
			break;
		case SurveyID:
			mSurveyID = new Guid(inValue);
			break;
		case UserID:
			mUserID = (String)inValue;
			break;
		default:
			break;
		}
	}
}
