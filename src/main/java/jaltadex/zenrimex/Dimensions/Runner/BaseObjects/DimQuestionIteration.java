package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.logic.Chapter;

/**
 * One iteration of a loop chapter. It holds the chapter's questions and sub-chapters for that
 * iteration, and gives them their iteration value.
 */
public class DimQuestionIteration extends DimQuestion {

	private int mIterationID;
	private int mUserIndex;
	private String mIterationText;

	/**
	 * @param inParentQuestion
	 *            the loop chapter
	 * @param inName
	 *            the category name of a scale loop, or the number scripts index it with
	 * @param inIterationID
	 *            the chapter's iteration ID (scale answer ID or coding, or 0-based count)
	 * @param inUserIndex
	 *            the 1-based position of the iteration in the chapter
	 * @param inIterationText
	 *            the label of the iteration
	 */
	DimQuestionIteration(DimScriptRunner inRunner, DimQuestion inParentQuestion, String inName, int inIterationID, int inUserIndex,
			String inIterationText) {
		super(inRunner, inParentQuestion, inName, null);
		mIterationID = inIterationID;
		mUserIndex = inUserIndex;
		mIterationText = inIterationText;
	}

	private Chapter getLogicChapter() {
		return ((DimQuestionChapter) mParentQuestion).getLogicChapter();
	}

	public int getIterationID() {
		return mIterationID;
	}

	@Override
	void LoadQuestions() {
		LoadChapterContent(getLogicChapter());
	}

	@Override
	public boolean getIsContainer() {
		return true;
	}

	@Override
	public String getFullName() {
		return String.format("%1$s[%2$s]", mParentQuestion.getFullName(), getVarName());
	}

	@Override
	public String getIterationText() {
		return mIterationText;
	}

	/**
	 * The loop's iteration value with this iteration added, e.g. "3:0;7:2;".
	 */
	@Override
	public String getIterationValue() {
		return Chapter.ChapterIterationValueBase.AddIterationToIterationValue(mParentQuestion.getIterationValue(), getLogicChapter().getID(),
				mIterationID);
	}

	@Override
	public String getUserIterationValue() {
		String parent = mParentQuestion.getUserIterationValue();
		return DotNetToJavaStringHelper.isNullOrEmpty(parent) ? Integer.toString(mUserIndex) : parent + "," + mUserIndex;
	}

	@Override
	public String toString() {
		return String.format("DimQuestionIteration - Name: %1$-30s    FullName: %2$s", getVarName(), getFullName());
	}
}
