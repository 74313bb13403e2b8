/*
 * Holds a survey's questions, loaded from the "Questions" table and filtered by the survey's ID
 * and deleted flag, in the order given by the shared question index comparer. One constructor
 * builds a per-chapter subset out of a full set. The other builds an empty collection for a
 * survey. ID lookups go through each question's stored index (mIdx) and then fetch by list
 * position, so that index must match the question's position. UpdateIndices and
 * UpdateQuestionsIndices keep it matched.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.RefObject;

import java.util.Comparator;

public class Questions extends SurveyObjectCollection<Question>
{

	private static String	sTableName	= "Questions";
	private Survey			mSurvey		= null;

	/**
	 * Needs a non-null chapter, because its survey is read before the null check on the full set.
	 * Matching questions are added with add rather than the overridden Add, so setSurvey is not
	 * called, but each one is re-pointed at this chapter.
	 */
	public Questions(Questions inFullSet, Chapter inChapter)
	{
		// Takes the questions of the given chapter out of the full set
		mSurvey = inChapter.getSurvey();

		if (inFullSet != null)
		{
			for (Question ques : inFullSet)
			{
				if (ques.getChapterID() == inChapter.getID())
				{
					this.add(ques);
					ques.setChapter(inChapter);
				}
			}
		}

	}

	public Questions(Survey inSurvey)
	{
		mSurvey = inSurvey;
	}

	/**
	 * Maps each ID to its stored index, keeping the input order and using -1 for unknown IDs. For
	 * example, {7, 99}, where question 7 has index 2 and 99 is missing, gives {2, -1}. A null
	 * input gives null.
	 */
	public int[] TranslateQuestionIDsToQuestionIndices(int[] inIDs)
	{
		int[] retVal = null;

		if (inIDs != null)
		{
			retVal = new int[inIDs.length];
			int pos = 0;

			for (int id : inIDs)
			{
				int idx = GetQuesIdxByID(id);
				retVal[pos] = idx;
				pos++;
			}
		}

		return retVal;
	}

	@Override
	protected String GetTableName()
	{
		return sTableName;
	}

	@Override
	protected Question CreateNewObject()
	{
		return new Question();
	}

	@Override
	protected String GetSelectStatment()
	{
		// For a survey that is marked deleted, this yields "SurveyID = '<id>' AND Deleted = 1", so
		// only rows with the same deleted state are loaded.
		return String.format("SurveyID = '%1$s' AND Deleted = %2$s", mSurvey.getID().toString(), new Integer(mSurvey.getDeleted() ? 1 : 0).toString());
	}

	@Override
	public void Add(Question inQue)
	{
		super.Add(inQue);
		inQue.setSurvey(mSurvey);
	}

	@Override
	protected Comparator<Question> GetComparer()
	{
		return QIdxComparer.getInstance();
	};

	public void UpdateQuestionsIndices()
	{
		for (Question question : this)
		{
			question.ClearIndexAndVar();
		}
		int i = 0;
		for (Question ques : this)
		{
			ques.setmIdx(i);
			i++;
		}
	}

	/**
	 * The new question's index is the count before it is added. With 3 questions present it gets
	 * index 3 and "4" is appended to its default description, keeping the text 1-based.
	 */
	public Question AddNew(eQuestionType inType)
	{
		Question ques = new Question(mSurvey, inType);
		ques.setmIdx(this.size());
		ques.mDescription = ques.mDescription + new Integer(ques.getmIdx() + 1).toString();
		this.Add(ques);
		return (ques);
	}

	@Override
	public void Remove(int inIndex)
	{
		// Rejects positions outside 0..size-1 here instead of passing them to the base collection.
		if (inIndex > this.size() - 1 || inIndex < 0)
		{
			throw new IndexOutOfBoundsException("Question does not exist");
		}
		else
		{
			super.Remove(inIndex);
		}
	}

	/**
	 * Matching is by ID and does not depend on order. The sizes must be equal, every question must
	 * find a partner with the same ID, and each pair must pass Question.IsSameStructure. The first
	 * failure returns false at once.
	 */
	public boolean IsSameStructure(Questions inQuestions)
	{
		boolean retVal = true;

		if (this.size() == inQuestions.size())
		{
			for (Question q : this)
			{
				boolean found = false;
				for (Question comparedQuestion : inQuestions)
				{
					if (q.getID() == comparedQuestion.getID())
					{
						found = true;
						retVal = q.IsSameStructure(comparedQuestion);
						break;
					}
				}
				if (!found || !retVal)
					return false;
			}
		}
		else
		{
			return false;
		}
		return retVal;

	}

	/**
	 * Compares short IDs without regard to case and keeps the first match. The out value is reset
	 * to null first, so a miss leaves it null and returns false.
	 */
	public final boolean GetQuesIdxByShortID(String inShortID, RefObject<Question> outQuestion)
	{
		outQuestion.argvalue = null;
		for (Question ques : this)
		{
			if (ques.getShortID().compareToIgnoreCase(inShortID) == 0)
			{
				outQuestion.argvalue = ques;
				break;
			}
		}
		return (outQuestion.argvalue != null);
	}

	/**
	 * Linear scan that returns the stored index of the first question with this ID, or -1 when
	 * there is none.
	 */
	public int GetQuesIdxByID(int inQuesID)
	{
		int retVal = -1;

		for (Question ques : this)
		{
			if (ques.getID() == inQuesID)
			{
				retVal = ques.getmIdx();
				break;
			}
		}

		return retVal;
	}

	/**
	 * Relies on the stored index equalling the list position. If indices are out of date after
	 * inserts or removals, this can return the wrong question.
	 */
	public Question GetQuestionByID(int inQuesID)
	{
		Question ques = null;
		int quesIdx = GetQuesIdxByID(inQuesID);
		if (quesIdx != -1)
		{
			ques = this.getItem(quesIdx);
		}
		return ques;

	}

	/**
	 * Every index is cleared first, and then indices 0..n-1 are assigned in iteration order. For
	 * example, three questions end up with indices 0, 1 and 2.
	 */
	public void UpdateIndices()
	{
		for (Question question : this)
		{
			question.ClearIndexAndVar();
		}
		int i = 0;
		for (Question ques : this)
		{
			ques.setmIdx(i);
			i++;
		}
	}
}
