/*
 * Holds Survey objects in the "Surveys" table and looks them up by ID. It compares structure
 * across two lists and collects survey names.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;

import java.util.ArrayList;

public class Surveys extends SurveyObjectCollection<Survey> {

	private static String sTableName = "Surveys";

	public Surveys() {
		super();
	}

	@Override
	protected String GetTableName() {
		return sTableName;
	}

	@Override
	protected Survey CreateNewObject() {
		return new Survey();
	}

	public Survey AddNew() {
		Survey retVal = new Survey();
		Add(retVal);
		return retVal;
	}

	public void Remove(int inIndex) {
		if (inIndex > super.size() - 1 || inIndex < 0) {
			throw new IndexOutOfBoundsException("Survey does not exist");
		}
		super.Remove(inIndex);
	}

	/**
	 * Has no early exit, so with duplicate IDs the last match wins. Returns null when nothing
	 * matches.
	 */
	public Survey Get(Guid inID) {
		Survey retVal = null;
		for (Survey curr : this) {
			if (curr.getID().equals(inID)) {
				retVal = curr;
			}
		}
		return retVal;
	}

	/**
	 * Returns whether all surveys in this list have the same structural settings
	 * as in the compared survey list.
	 */
	public boolean IsSameStructure(Surveys inSurveys) {
		boolean retVal = true;
		// Lists of different sizes fail at once, for example 2 against 3, without any survey being
		// compared.
		if (super.size() == inSurveys.size()) {
			for (Survey s : this) {
				boolean found = false;
				// Only the first survey with the same ID is compared. Failing to find one, or a
				// structural mismatch, ends the whole check with false.
				for (Survey comparedSurvey : inSurveys) {
					if (s.getID().equals(comparedSurvey.getID())) {
						found = true;
						retVal = s.IsSameStructure(comparedSurvey);
						break;
					}
				}
				if (!found || !retVal) {
					retVal = false;
					break;
				}
			}
		} else {
			retVal = false;
		}

		return retVal;
	}

	/**
	 * <summary> Get all the names of the contained surveys, in a list.</summary>
	 */
	public String[] GetSurveyNames() {
		// Names keep iteration order, so index i matches the i-th survey.
		ArrayList<String> names = new ArrayList<String>(this.size());

		for (Survey curr : this) {
			names.add(curr.mName);
		}
		String[] retVal = new String[names.size()];
		return names.toArray(retVal);
	}

}
