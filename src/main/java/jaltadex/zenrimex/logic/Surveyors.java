/*
 * Holds Surveyor records in the "Surveyors" table and finds them by Guid or by user ID.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;

public class Surveyors extends SurveyObjectCollection<Surveyor> {
	private static String sTableName = "Surveyors";
	
	@Override
	public String GetTableName() {
		return sTableName;
	}

	
	@Override
	protected Surveyor CreateNewObject() {
		return new Surveyor();
	}
	
	@Override
	public void Add(Surveyor inSurveyor) {
		super.Add(inSurveyor);
	}

	public void Remove(int index) {
		// Rejects a negative index or one at or past size() before the base class removes
		// anything.
		if (index > this.size() - 1 || index < 0) {
			throw new IndexOutOfBoundsException("Surveyor does not exist");
		}
		super.Remove(index);
	}

	/**
	 * Returns the first surveyor with an equal ID, or null if there is none.
	 */
	public Surveyor GetSurveyorByID(Guid inSurveyorID) {
		Surveyor retVal = null;
		for (Surveyor surveyor : this) {
			if (surveyor.getID().equals(inSurveyorID)) {
				retVal = surveyor;
				break;
			}
		}
		return retVal;
	}

	public Surveyor GetSurveyorByUserID(String inUserID) {
		Surveyor retVal = null;
		for (Surveyor surveyor : this) {
			// Matching ignores case, so "Abc" and "ABC" find the same surveyor.
			if (surveyor.mUserID.compareToIgnoreCase(inUserID) == 0) {
				retVal = surveyor;
				break;
			}
		}
		return retVal;
	}


}
