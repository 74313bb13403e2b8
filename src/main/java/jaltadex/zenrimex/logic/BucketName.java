/*
 * Holds one named bucket of a survey: survey and bucket IDs, a display name, a default quota and a
 * hash. The row can be read and written by column index through GetColumnData and SetColumnData,
 * or from text through _SetColumnDataByEnum. Column order is fixed by the Fields enum and the two
 * static arrays.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;

public class BucketName extends SurveyObject {

	private enum Fields {
		SurveyID,
		BucketID,
		BucketName,
		DefaultQuota,
		Hash
	}

	/**
	 * Index-aligned with sNames and with the switch cases below, so a column index means the same
	 * field in every method.
	 */
	private static Class[] sTypes = new Class[] { Guid.class, Integer.class, String.class, Integer.class, String.class };
	private static String[] sNames = new String[] { "SurveyID", "BucketID", "BucketName", "DefaultQuota", "Hash" };

	protected Guid mSurveyID = Guid.Empty;
	protected int mBucketID = -1;
	protected String mBucketName = "";
	/**
	 * Quota used until a loaded row or a caller overrides it.
	 */
	protected int mDefaultQuota = 20;
	protected String mHash;

	protected Survey mSurvey;

	/**
	 * The survey must be non-null, because its ID is copied at once into mSurveyID.
	 */
	public BucketName(Survey inSurvey) {
		mSurvey = inSurvey;
		mSurveyID = mSurvey.getID();
	}

	public Guid getSurveyID() {
		return mSurveyID;
	}

	public void setSurveyID(Guid value) {
		mSurveyID = value;
	}

	public int getBucketID() {
		return mBucketID;
	}

	public void setBucketID(int value) {
		mBucketID = value;
	}

	public String getName() {
		return mBucketName;
	}

	public void setName(String value) {
		mBucketName = value;
	}

	public int getDefaultQuota() {
		return mDefaultQuota;
	}

	public void setDefaultQuota(int value) {
		mDefaultQuota = value;
	}

	public String getHash() {
		return mHash;
	}

	public void setHash(String value) {
		mHash = value;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals by hashing the same "surveyID_bucketID" text.
		return toString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Two buckets are equal when survey ID and bucket ID match, so name, quota and hash are
		// ignored; for example survey G with bucket 3 gives "G_3" on both sides.
		return DotNetToJavaStringHelper.stringsEqual(toString(), obj.toString());
	}

	@Override
	public String toString() {
		return String.format("%s_%s", getSurveyID().toString(), getBucketID()); 
	}

	@Override
	public boolean SetColumnData(int inIdx, Object inData) {
		// Returns false only for an index outside 0..4; data of the wrong type is skipped and
		// still returns true.
		boolean retVal = true;

		switch (inIdx) {
		case 0:
			if (inData instanceof Guid) {
				setSurveyID((Guid) inData);
			}
			break;
		case 1:
			if (inData instanceof Integer) {
				setBucketID((Integer) inData);
			}
			break;
		case 2:
			if (inData instanceof String) {
				setName((String) inData);
			}
			break;
		case 3:
			if (inData instanceof Integer) {
				setDefaultQuota((Integer) inData);
			}
			break;
		case 4:
			if (inData instanceof String) {
				setHash((String) inData);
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
		// An unknown index returns null.
		Object retVal = null;

		switch (inIdx) {
		case 0:
			retVal = getSurveyID();
			break;
		case 1:
			retVal = getBucketID();
			break;
		case 2:
			retVal = getName();
			break;
		case 3:
			retVal = getDefaultQuota();
			break;
		case 4:
			retVal = getHash();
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
		// inIdx must be 0..4, or the array access throws.
		return sNames[inIdx];
	}

	@Override
	public Class GetColumnType(int inIdx) {
		return sTypes[inIdx];
	}
	
	public void _SetColumnDataByEnum(Enum inField, String inValue)
	{
		// inField must be a Fields constant, or the cast throws; numeric fields throw
		// NumberFormatException on non-numeric text.
		Fields inLocalField = (Fields)inField;

		switch (inLocalField) {
		case BucketID:
			 mBucketID = Integer.parseInt(inValue);
			break;
		case BucketName:
			mBucketName = (String)inValue;
			break;
		case DefaultQuota:
			mDefaultQuota = Integer.parseInt(inValue);
			break;
		case SurveyID:
			mSurveyID = new Guid(inValue);
			break;
		case Hash:
			mHash = inValue;
			break;
		default:
			break;
			
		}
	}

}
