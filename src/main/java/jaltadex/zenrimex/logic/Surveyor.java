/*
 * Holds one surveyor record with four fields: a Guid ID, an organization ID, a name and a user ID.
 * Table storage reads and writes these by column index, and index i must line up with sTypes[i],
 * sNames[i], the Fields ordinal and the switch cases. The Cursor constructor relies on this match,
 * pulling column i as sTypes[i] and passing it to SetColumnData(i, ...). _SetColumnDataByEnum sets
 * the same fields by name from strings.
 */
package jaltadex.zenrimex.logic;

import android.database.Cursor;

import jaltadex.zenrimex.compatability.Guid;

public class Surveyor extends SurveyObject {

	/**
	 * Must equal the number of Fields constants and the length of both arrays.
	 */
	private static final int sNumOfCols = 4;

	private static Class[] sTypes = { Guid.class, String.class, String.class, String.class, };

	private static String[] sNames = { Fields.SurveyorID.toString(), Fields.OrgId.toString(),
			Fields.SurveyorName.toString(), Fields.UserID.toString() };

	private static enum Fields {
		SurveyorID, OrgId, SurveyorName, UserID,
	}

	Guid mID = Guid.Empty;

	public Guid getID() {
		return mID;
	}

	public void setID(Guid value) {
		mID = value;
	}

	public String mOrganizationID = Guid.Empty.toString();

	public String mName = "";

	public String getUserID() {
		return mUserID;
	}

	public String getName() {
		return mName;
	}

	public String mUserID = "";

	public Surveyor() {
	}

	public Surveyor(String inName, String inOrgID, String inUserID) {
		mName = inName;
		mOrganizationID = inOrgID;
		mUserID = inUserID;
	}

	@Override
	public String GetXMLObjectName() {
		return "Surveyor";
	}

	@Override
	public String GetXMLObjectCollectionName() {
		return "Surveyors";
	}

	public Object GetColumnData(int inIdx) {
		Object retVal = null;
		switch (inIdx) {
		case 0:
			retVal = getID();
			break;
		case 1:
			retVal = mOrganizationID;
			break;
		case 2:
			retVal = mName;
			break;
		case 3:
			retVal = mUserID;
			break;
		default:
			break;
		}
		return retVal;
	}

	/**
	 * Returns false for an index outside 0 to 3; an argument of the wrong type fails in the cast.
	 */
	public boolean SetColumnData(int inIdx, Object inData) {
		boolean retVal = true;
		switch (inIdx) {
		case 0:
			setID((Guid) inData);
			break;
		case 1:
			mOrganizationID = (String) inData;
			break;
		case 2:
			mName = (String) inData;
			break;
		case 3:
			mUserID = (String) inData;
			break;
		default:
			retVal = false;
			break;
		}
		return retVal;
	}

	public int GetNumOfCols() {
		return sNumOfCols;
	}

	/**
	 * An index outside 0 to 3 throws from the array access.
	 */
	public Class GetColumnType(int inIdx) {
		return sTypes[inIdx];
	}

	public String GetColumnName(int inIdx) {
		return sNames[inIdx];
	}

	/**
	 * Also carries over the ID, so the copy matches the original in GetSurveyorByID.
	 */
	public Surveyor Copy() {
		Surveyor retVal = new Surveyor(mName, mOrganizationID, mUserID);
		retVal.mID = mID;
		return retVal;
	}

	public Surveyor(Cursor inCursor) {
		for (int i = 0; i < Fields.values().length; i++) {
			SetColumnData(i, GetByType(sTypes[i], inCursor, i));
		}

	}

	public void _SetColumnDataByEnum(Enum inField, String inValue) {
		// Any enum other than Fields fails this cast. A SurveyorID value must be text that Guid
		// can parse.
		Fields inLocalField = (Fields) inField; // Convert to the local field enum
		switch (inLocalField) {
		case OrgId:
			mOrganizationID = inValue;
			break;
		case SurveyorID:
			mID = new Guid(inValue);
			break;
		case SurveyorName:
			mName = inValue;
			break;
		case UserID:
			mUserID = inValue;
			break;
		}

	}
}
