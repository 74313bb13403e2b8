package jaltadex.zenrimex.android.renderers;

import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.IAnswer;

/**
 * An answer item wrapping an answer of a question.
 */
public class AnswerItem {

	/**
	 * A null answer marks a blank row: it shows empty text, reports ID -1 and is never enabled.
	 */
	private IAnswer	mAnswer;

	private int		mSpanColumns	= 1;

	ExecuteQuestion	mQues;

	public AnswerItem(ExecuteQuestion inQues, IAnswer inAnswer) {
		mQues = inQues;
		mAnswer = inAnswer;
		mSpanColumns = 1;
	}

	public AnswerItem(ExecuteQuestion inQues, IAnswer inAnswer, int inSpanColumns) {
		mQues = inQues;
		mAnswer = inAnswer;
		mSpanColumns = inSpanColumns;
	}

	public void setSpanColumns(int inSpanColumns) {
		mSpanColumns = inSpanColumns;
	}

	@Override
	public String toString() {

		return mAnswer == null
			? ""
			: mQues.GetIText(mAnswer);
	}

	public Spanned getText(TextView inItem) {
		return mAnswer == null
			? new SpannableString("")
			: mQues.GetITextAsHTML(mAnswer, inItem);
	}

	/**
	 * Is the item enabled - when the question allow NULL, and the current item is the FIRST, Allow to select a blank row.
	 */
	public boolean getIsEnabled() {
		return getIsEnabled(null);
	}

	/**
	 * Is the item enabled - when the question allow NULL, and the current item is the FIRST, Allow to select a blank row.
	 */
	public boolean getIsEnabled(IAnswer inTopic) {

		boolean retVal = false;
		if (mAnswer != null) {
			// With a topic, selectability is checked for that topic and answer together; otherwise
			// for the answer alone.
			if (inTopic != null)
				retVal = !mQues.getExecutionProvider().NotSelectable2(inTopic, mAnswer);
			else
				retVal = !mQues.getExecutionProvider().NotSelectable(mAnswer);

			// When the question allows null, a header at index 0 stays selectable, so it can serve
			// as a blank choice.
			retVal |= (mQues.getAllowNull() && mAnswer.getIsHeader() && mAnswer.getIndex() == 0);

		}
		return retVal;
	}

	/**
	 * Is the item blank.
	 */
	public boolean getIsBlank() {

		return mAnswer == null;
	}

	public int getAnswerId() {
		return mAnswer == null
			? -1
			: mAnswer.getID();
	}

	public int getSpanColumns() {
		return mSpanColumns;
	}

	public IAnswer getAnswer() {
		return mAnswer;
	}

	public static final class FindAnswerItem {

		public FindAnswerItem(int inID) {
			mID = inID;
		}

		int	mID;

		@Override
		public boolean equals(Object o) {
			// Matches any AnswerItem with this ID, so an instance can be passed to indexOf on a
			// list of items.
			return (o instanceof AnswerItem) ? (((AnswerItem) o).getAnswerId() == mID)
				: super.equals(o);
		}
	}

	public boolean equals(Object o) {
		// Lets an item match an Integer answer ID; a blank item matches -1.
		return (o instanceof Integer) ? getAnswerId() == ((Integer) o).intValue()
			: super.equals(o);
	}

}
