/*
 * Collection of a survey's bucket names. It creates each item bound to the owning survey, limits
 * loading to rows whose SurveyID matches, and looks items up by bucket ID.
 */
package jaltadex.zenrimex.logic;

public class BucketNames extends SurveyObjectCollection<BucketName> {

	public static String sTableName = "SurveyBucketNames";

	private Survey mSurvey;

	public BucketNames(Survey inSurvey) {
		mSurvey = inSurvey;
	}

	@Override
	protected String GetTableName() {
		return sTableName;
	}

	@Override
	protected BucketName CreateNewObject() {
		return new BucketName(mSurvey);
	}

	public BucketName AddNew() {
		BucketName bn = new BucketName(mSurvey);
		super.add(bn);
		return bn;
	}

	@Override
	protected String GetSelectStatment() {
		// Selects the rows that belong to this survey by its ID.
		return String.format("SurveyID = '%1$s'", mSurvey.getID());
	}

	@Override
	public void Remove(int index) {
		// Only indexes 0..size-1 are accepted; anything else throws.
		if (index > super.size() - 1 || index < 0) {
			throw new IndexOutOfBoundsException("BucketName does not exist");
		} else {
			super.remove(index);
		}
	}

	public BucketName GetBucketNameByID(int inBucketID) {

		BucketName retVal = null;

		int bucketCount = mSurvey.getBucketNames().size();

		// Scans in order and stops at the first bucket whose ID matches; returns null when none
		// matches.
		for (int i = 0; (retVal == null) && (i < bucketCount); i++) {
			if (getItem(i).getBucketID() == inBucketID) {
				retVal = getItem(i);
			}
		}

		return retVal;
	}


}
