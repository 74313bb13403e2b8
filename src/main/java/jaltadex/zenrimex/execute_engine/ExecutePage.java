package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.logic.Utils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Questions shown together as one page. The boolean page settings are stored as bits in mFlags.
 */
public class ExecutePage {
	public ArrayList<ExecuteQuestion> Questions = new ArrayList<ExecuteQuestion>();
	public ExecuteChapter StartingIterationChapter;
	public ArrayList<ExecuteChapter> EndingIterationChapters = new ArrayList<ExecuteChapter>();
	public int VisiblePageIndex = 0;
	/**
	 * Holds a combination of eExecutePageFlags bits. It is read and written only through the
	 * get/set pairs below.
	 */
	private int mFlags = 0;
	/**
	 * Lists of super-grid questions, keyed by the parent iteration value, or "-1" when there is
	 * none. It stays null until GetAllQuestions first runs on a super-grid page.
	 */
	private Hashtable<String, ArrayList<ExecuteQuestion>> mSuperGridQuestions;

	// true if the jump rule of the last question is ON
	public boolean getEndsWithJumpRule() {
		return Utils.IsFlagSet(mFlags, eExecutePageFlags.EndsWithJumpRule.getValue());
	}
	public void setEndsWithJumpRule(boolean value) {
		mFlags = Utils.UpdateFlags(mFlags, eExecutePageFlags.EndsWithJumpRule.getValue(), value);
	}

	// return true if the questions on the page ends an iteration chapter
	public boolean getEndsIterationChapter() {
		return EndingIterationChapters.size() > 0;
	}

	// returns true if the questions on the page starts an iteration chapter
	public boolean getStartingIteration() {
		return Utils.IsFlagSet(mFlags, eExecutePageFlags.StartingIteration.getValue());
	}
	public void setStartingIteration(boolean inValue) {
		mFlags = Utils.UpdateFlags(mFlags, eExecutePageFlags.StartingIteration.getValue(), inValue);
	}

	// return true if the questions on the page contains a super grid question
	public boolean getHasSuperGrid() {
		return Utils.IsFlagSet(mFlags, eExecutePageFlags.HasSuperGrid.getValue());
	}
	public void setHasSuperGrid(boolean value) {
		mFlags = Utils.UpdateFlags(mFlags, eExecutePageFlags.HasSuperGrid.getValue(), value);
	}

	public boolean getSupportsDynamicRefresh() {
		return Utils.IsFlagSet(mFlags, eExecutePageFlags.SupportsDynamicRefresh.getValue());
	}
	public void setSupportsDynamicRefresh(boolean value) {
		mFlags = Utils.UpdateFlags(mFlags, eExecutePageFlags.SupportsDynamicRefresh.getValue(), value);
	}

	/**
	 * The next GetAllQuestions call rebuilds every cached list.
	 */
	public void ClearSuperGridQuestions() {
		mSuperGridQuestions = null;
	}

	/** Cache the super-grid questions for sub-questions */
	public ArrayList<ExecuteQuestion> GetAllQuestions() {
		ArrayList<ExecuteQuestion> retVal;
		// non-super-grid question: return the default Questions array
		if (this.StartingIterationChapter == null || !this.StartingIterationChapter.getLogicChapter().getSuperGrid() || Questions.size() == 0) {
			return Questions;
		}
		if (mSuperGridQuestions == null) {
			this.mSuperGridQuestions = new Hashtable<String, ArrayList<ExecuteQuestion>>();
		}
		String currIter;
		// The cache key comes from the first question's chapter. Every question on the page shares
		// the list built for that key.
		if (Questions.get(0).getChapter().getParentIteration() != null) {
			currIter = Questions.get(0).getChapter().getParentIteration().GetIterationValue(-1);
		} else {
			currIter = "-1";
		}
		// Check cache for the current iteration
		if (mSuperGridQuestions.containsKey(currIter)) {
			// cached the iteration questions
			retVal = mSuperGridQuestions.get(currIter);
		} else {
			// not cached: generate a new list with questions for the current
			// iteration
			retVal = new ArrayList<ExecuteQuestion>();
			// The first question is placed first, once. Intro questions are skipped inside the
			// loop. With 3 questions (the first an intro) and 4 iterations, the list holds 1 + 4×2
			// = 9 entries.
			retVal.add(Questions.get(0));
			this.StartingIterationChapter.GenerateIterations();
			for (int iter : this.StartingIterationChapter.getIterations()) {
				for (ExecuteQuestion ques : Questions) {
					if (!ques.getIsChapterIntro()) {
						// adding the sub iteration
						retVal.add(ques.GetIterationExecuteQuestion(ques.getChapter().GetIterationValue(iter, -1)));
					}
				}
			}

			// A cached list is kept for its key until ClearSuperGridQuestions runs.
			mSuperGridQuestions.put(currIter, retVal);
		}
		return retVal;
	}

	/**
	 * Each flag is a distinct bit, so flags combine in one int. None (0) sets no bit.
	 */
	private enum eExecutePageFlags {
		None(0), EndsWithJumpRule(1), StartingIteration(1 << 1), HasSuperGrid(1 << 2), SupportsDynamicRefresh(1 << 3);

		private int intValue;
		private static java.util.HashMap<Integer, eExecutePageFlags> mappings;

		/**
		 * The map is created lazily because the enum constructors run before any static field
		 * initializer. An initializer on mappings would replace the map the constants had already
		 * filled.
		 */
		private static synchronized java.util.HashMap<Integer, eExecutePageFlags> getMappings() {
			if (mappings == null) {
				mappings = new java.util.HashMap<Integer, eExecutePageFlags>();
			}
			return mappings;
		}

		private eExecutePageFlags(int value) {
			intValue = value;
			getMappings().put(value, this);
		}

		public int getValue() {
			return intValue;
		}

		public static eExecutePageFlags forValue(int value) {
			return getMappings().get(value);
		}
	}
}
