/*
 * Collection of BucketSubject rows stored in the BucketSubjects table, with a bulk add that
 * appends an array of rows.
 */
package jaltadex.zenrimex.logic;

public class BucketSubjects extends SurveyObjectCollection<BucketSubject> {

	private static String sTableName = "BucketSubjects";
	private double mInstanceID = -1;

	public BucketSubjects() {

	}

	public BucketSubjects(double inInstaceID) {
		mInstanceID = inInstaceID;
	}

	@Override
	public String GetTableName() {
		return sTableName;
	}

	@Override
	protected BucketSubject CreateNewObject() {
		return new BucketSubject();
	}

	@Override
	protected String GetSelectStatment() {

		return null;
	}

	public void AddRange(BucketSubject[] bucketSubjects) {
		// Appends in array order through the base list add.
		for (BucketSubject bucketSubject : bucketSubjects) {
			super.add(bucketSubject);
		}
	}
}
