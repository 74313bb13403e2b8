/*
 * Child chapters under one parent chapter. The load filter uses the parent's survey, deleted state
 * and ID, and the list is kept ordered by chapter index. Each added chapter is re-pointed at the
 * parent and the parent's survey.
 */
package jaltadex.zenrimex.logic;

import java.util.Comparator;
import java.util.Iterator;

public class Chapters extends SurveyObjectCollection<Chapter> {

	private static String sTableName = "Chapters";

	protected Chapter mParent = null;

	public Chapters(Chapter inParent) {

		super();

		mParent = inParent;
	}

	@Override
	protected String GetTableName() {
		return sTableName;
	}

	@Override
	protected Chapter CreateNewObject() {
		return new Chapter(mParent);
	}

	@Override
	protected String GetSelectStatment() {
		// Without a parent the filter stays empty.
		String retVal = "";

		if (mParent != null) {
			// The deleted flag goes into the clause as 1 or 0.
			retVal = String.format("SurveyID = '%1$s' AND Deleted = %2$s AND ParentID = %3$s", mParent.getSurveyID().toString(), new Integer(mParent.getDeleted() ? 1 : 0).toString(), new Integer(mParent.getID()).toString());
		}
		return retVal;
	}

	@Override
	protected Comparator<Chapter> GetComparer() {
		return ChapterIdxComparer.getInstance();
	}

	@Override
	public void Add(Chapter inChapter) {
		super.Add(inChapter);

		// Runs after the base add and overwrites the chapter's parent and survey, so mParent must
		// be non-null here.
		inChapter.mParent = mParent;
		inChapter.mSurvey = mParent.getSurvey();
	}

	public Chapter AddNew() {
		Chapter retVal = new Chapter(mParent);
		Add(retVal);

		return retVal;
	}

	@Override
	public void Remove(int inIndex) {
		// Only indexes 0..size-1 are accepted.
		if (inIndex > super.size() - 1 || inIndex < 0) {
			throw new IndexOutOfBoundsException("Chapter does not exist");
		} else {
			super.Remove(inIndex);
		}
	}

	/**
	 * Counts chapters whose index is lower than the given one, for example indexes 2, 5 and 9 with
	 * input 6 give 2.
	 */
	public int GetRelativeIdx(int inAbsoluteIdx) {

		int retVal = 0;

		Iterator itr = super.iterator();
		while (itr.hasNext()) {
			Chapter chapter = (Chapter) itr.next();
			if (inAbsoluteIdx > chapter.getIdx()) {
				retVal++;
			}
		}

		return retVal;
	}
}
