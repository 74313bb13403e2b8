/*
 * Keeps the scales of one survey, ties each added scale to that survey, selects them by the
 * survey's ID and finds a scale by ID or name.
 */
package jaltadex.zenrimex.logic;

public class SurveyScales extends SurveyObjectCollection<SurveyScale> {

	public static String sTableName = "SurveyScales";

	private Survey mSurvey;

	public SurveyScales(Survey inSurvey) {
		mSurvey = inSurvey;
	}

	@Override
	public void Add(SurveyScale inScale) {
		super.Add(inScale);
		// Setting the survey after adding also replaces the scale's SurveyID, and its answers'
		// IDs, when they differ.
		inScale.setSurvey(mSurvey);
	}

	public SurveyScale AddNew() {
		SurveyScale retVal = new SurveyScale(mSurvey);
		super.Add(retVal);
		return retVal;
	}

	@Override
	protected String GetTableName() {
		return sTableName;
	}

	@Override
	protected SurveyScale CreateNewObject() {
		return new SurveyScale(mSurvey);
	}

	@Override
	protected String GetSelectStatment() {
		return String.format("SurveyID = '%1$s'", mSurvey.getID());
	}

	public SurveyScale GetScaleByID(int inScaleID) {
		SurveyScale retVal = null;
		for (SurveyScale scale : this) {
			if (scale.getScaleID() == inScaleID) {
				retVal = scale;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Returns the first case-insensitive name match or null; a null name throws
	 * NullPointerException.
	 */
	public SurveyScale GetScaleByName(String inScaleName) {
		SurveyScale retVal = null;
		for (SurveyScale scale : this) {
			if (scale.getName().compareToIgnoreCase(inScaleName) == 0) {
				retVal = scale;
				break;
			}
		}
		return retVal;
	}
}
