/*
 * Child surveys of one survey. Loading is limited to rows with that survey's ID, the items are
 * ordered by their item order, and a check reports whether every child is a follow-up.
 */
package jaltadex.zenrimex.logic;

import java.util.Comparator;

public class ChildSurveys extends SurveyObjectCollection<ChildSurvey> {

	public static String sTableName = "ChildSurveys";

	/** the Survey to which these child surveys belong. */
	private Survey mSurvey;

	public ChildSurveys(Survey inSurvey) {
		mSurvey = inSurvey;
	}

	@Override
	protected String GetTableName() {
		return sTableName;
	}

	@Override
	protected ChildSurvey CreateNewObject() {
		return new ChildSurvey(mSurvey);
	}

	@Override
	protected String GetSelectStatment() {
		return String.format("SurveyID = '%1$s'", mSurvey.getID());
	}

	@Override
	protected Comparator<ChildSurvey> GetComparer() {
		return ChildSurveysIdxComparer.getInstance();
	}

	public boolean getIsAllFollowup() {
		// An empty collection gives true; the loop stops at the first child that is not a
		// follow-up.
		boolean retVal = true;
		for (ChildSurvey child : this) {
			if (!child.getIsFollowup()) {
				retVal = false;
				break;
			}
		}

		return retVal;
	}
}
