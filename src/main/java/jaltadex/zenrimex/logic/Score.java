/*
 * Models one score row with eleven database columns. SetColumnData and GetColumnData read and
 * write these columns by position, and the positions match the parallel sTypes and sNames arrays.
 * The parts of a score are created lazily through getScoreParts. Each part points either at a
 * question or at another score. CalcHierachyScores and DoGetScoreQuestions walk that tree through
 * the survey's score list, and FixScores prunes parts whose target no longer exists. A score with
 * a category ID or the temp flag counts as created. Such a score gets different column names and
 * reports mOriginalScoreID.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;

public class Score extends SurveyObject
{
	/**
	 * The index into these parallel arrays is the column position used by the switch statements
	 * below. Their length of 11 is what GetNumOfCols reports.
	 */
	private static Class[]	sTypes	= { Guid.class, Integer.class, String.class, String.class, Integer.class, Boolean.class, Integer.class, Integer.class, Integer.class,
			Boolean.class, Boolean.class													};
	private static String[]	sNames	= { "SurveyID", "ScoreID", "Name", "ReportName", "Flags", "IsRoot", "ReportOrder", "Deleted", "ItemOrder", "IsSubScore", "IsQA"	};

	/**
	 * Returned by getOriginalScoreID only when a category ID is set. Otherwise mScoreID is used.
	 */
	public int				mOriginalScoreID;
	// Fields as declared in the DB
	protected Guid			mSurveyID		= Guid.Empty;
	protected int			mScoreID		= 0;
	protected String		mName			= "";
	protected String		mReportName		= "";
	protected int			mFlags			= 0;
	protected boolean		mIsRoot			= false;
	protected int			mReportOrder	= -1;
	protected int			mDeleted		= 0;
	protected int			mItemOrder		= 0;
	protected boolean		mIsSubScore		= false;
	protected boolean		mIsQA			= false;
	/**
	 * Stays null until getScoreParts or InitScoreParts runs. mLoaded records whether that has
	 * happened.
	 */
	protected ScoreParts	mScoreParts		= null;
	protected boolean		mLoaded			= false;

	// Relevant only for creator
	public int				mCatagoryID		= -1;
	public String			mCatagoryName	= null;
	public Chapter			mCatagory		= null;
	public boolean			mTempScrore		= false;

	protected Survey		mSurvey;

	public boolean getIsCreatedScore()
	{
		return mCatagoryID != -1 || mTempScrore;
	}

	/**
	 * The prefix depends on whether the score is created and whether it is root. A plain root
	 * score with ID 5 gives "ROOT_5", and a created non-root score with ID 5 gives "SC_5".
	 */
	public String GetCompressedColumnName()
	{
		String retVal = null;
		if (mCatagoryID == -1)
		{
			if (this.getIsRoot())
			{
				retVal = "ROOT_" + mScoreID;
			}
			else
			{
				retVal = "S_" + mScoreID;
			}
		}
		else if (this.getIsRoot())
		{
			retVal = "RSC_" + mScoreID;
		}
		else
		{
			retVal = "SC_" + mScoreID;
		}

		return retVal;
	}

	public Score(Survey inSurvey)
	{
		mSurvey = inSurvey;
		mSurveyID = inSurvey.getID();
	}

	@Override
	public String toString()
	{
		return mName;
	}

	public int getOriginalScoreID()
	{
		return (mCatagoryID != -1) ? mOriginalScoreID : mScoreID;
	}

	/**
	 * Records, for each descendant score, the product of the weights along the path to it.
	 * Starting with factor 1, a child of weight 2 whose own child has weight 3 yields child→2 and
	 * grandchild→6. Iterates mScoreParts directly, so the parts must already be loaded, and only
	 * recurses into children whose parts are loaded. A later path to the same child overwrites the
	 * earlier entry.
	 */
	public void CalcHierachyScores(Hashtable ioTable, int inFactor)
	{
		for (ScorePart part : mScoreParts)
		{

			if (part.getScorePartType() == eScorePartType.Score)
			{
				int factor = inFactor * part.getWeight();
				ioTable.put(part.getChildID(), factor);
				Score child = mSurvey.getScores().GetScoreByID(part.getChildID());
				if (child != null && child.mScoreParts != null)
				{
					child.CalcHierachyScores(ioTable, factor);
				}
			}
		}
	}

	/**
	 * Takes the single highest answer score across all question parts; it does not sum them.
	 * Answers scored 2 and 5 in one question and 3 in another give 5. The result starts at 0, so
	 * it never goes below 0.
	 */
	public double GetMaxScore(Questions inQuestons)
	{
		double retVal = 0;

		for (ScorePart p : this.getScoreParts())
		{
			if (p.getScorePartType() == eScorePartType.Question)
			{
				Question q = inQuestons.GetQuestionByID(p.getChildID());
				if (q != null && q.getIsAnswersQuestion())
				{
					for (Answer a : q.getAnswers())
					{
						if (a.getScore() > retVal)
						{
							retVal = a.getScore();
						}
					}
				}
			}
		}

		return retVal;
	}

	/**
	 * @return the surveyID
	 */
	public Guid getSurveyID()
	{
		return mSurveyID;
	}

	/**
	 * @param value
	 *            the surveyID to set
	 */
	public void setSurveyID(Guid value)
	{
		// Pushes the new survey ID down to the parts, but only if they are already loaded, so
		// reading the parts here never creates them.
		if (mScoreParts != null)
		{
			for (ScorePart part : this.getScoreParts())
			{
				part.setSurveyID(value);
			}
		}
		mSurveyID = value;
	}

	/**
	 * @return the scoreID
	 */
	public int getScoreID()
	{
		return mScoreID;
	}

	/**
	 * @param value
	 *            the scoreID to set
	 */
	public void setScoreID(int value)
	{
		// Like setSurveyID, this only re-stamps parts that are already loaded.
		if (mScoreParts != null)
		{
			for (ScorePart part : this.getScoreParts())
			{
				part.setScoreID(value);

			}
		}

		mScoreID = value;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * @param value
	 *            the name to set
	 */
	public void setName(String value)
	{
		mName = value;
	}

	/**
	 * @return the reportName
	 */
	public String getReportName()
	{
		// Falls back to mName when the stored report name is empty or is one of the two default
		// labels.
		String retVal = mName;

		if (!DotNetToJavaStringHelper.stringsEqual(mReportName, "") && !DotNetToJavaStringHelper.stringsEqual(mReportName, "New Score")
				&& !DotNetToJavaStringHelper.stringsEqual(mReportName, "Root Score"))
		{
			retVal = mReportName;
		}
		return retVal;
	}

	/**
	 * @param value
	 *            the reportName to set
	 */
	public void setReportName(String value)
	{
		// Stores the value only when it differs from the effective report name. Setting it to the
		// current fallback (for example mName while no report name is stored) leaves mReportName
		// unchanged.
		if (!DotNetToJavaStringHelper.stringsEqual(value, getReportName()))
		{
			this.mReportName = value;
		}
	}

	/**
	 * @return the flags
	 */
	public int getFlags()
	{
		return mFlags;
	}

	/**
	 * @param value
	 *            the flags to set
	 */
	public void setFlags(int value)
	{
		mFlags = value;
	}

	/**
	 * @return the isRoot
	 */
	public boolean getIsRoot()
	{
		return mIsRoot;
	}

	/**
	 * @param value
	 *            the isRoot to set
	 */
	public void setIsRoot(boolean value)
	{
		mIsRoot = value;
	}

	/**
	 * @return the reportOrder
	 */
	public int getReportOrder()
	{
		return mReportOrder;
	}

	/**
	 * @param value
	 *            the reportOrder to set
	 */
	public void setReportOrder(int value)
	{
		mReportOrder = value;
	}

	/**
	 * @return the deleted
	 */
	public int getDeleted()
	{
		return mDeleted;
	}

	/**
	 * @param value
	 *            the deleted to set
	 */
	public void setDeleted(int value)
	{
		mDeleted = value;
	}

	/**
	 * Replaces any existing parts with a new, empty collection and marks them loaded. It always
	 * returns true.
	 */
	public boolean InitScoreParts()
	{
		mScoreParts = new ScoreParts(this);
		mLoaded = true;
		return true;
	}

	public ScoreParts getScoreParts()
	{
		if (!mLoaded)
		{
			InitScoreParts();
		}

		return mScoreParts;
	}

	/**
	 * @return the itemOrder
	 */
	public int getItemOrder()
	{
		return mItemOrder;
	}

	/**
	 * @param value
	 *            the itemOrder to set
	 */
	public void setItemOrder(int value)
	{
		mItemOrder = value;
	}

	/**
	 * @return the isSubScore
	 */
	public boolean getIsSubScore()
	{
		return mIsSubScore;
	}

	/**
	 * @param value
	 *            the isSubScore to set
	 */
	public void setIsSubScore(boolean value)
	{
		mIsSubScore = value;
	}

	/**
	 * @return the isQA
	 */
	public boolean getIsQA()
	{
		return mIsQA;
	}

	/**
	 * @param value
	 *            the isQA to set
	 */
	public void setIsQA(boolean value)
	{
		mIsQA = value;
	}

	/**
	 * Drops question parts whose question ID is unknown, and every other part whose score ID is
	 * unknown. Parts are gathered first and removed afterwards, so the collection is not changed
	 * while it is being iterated. Any exception ends the pass without being reported.
	 */
	public void FixScores()
	{
		try
		{
			ArrayList<ScorePart> remove = new ArrayList<ScorePart>();
			for (ScorePart part : this.getScoreParts())
			{
				if (part.getScorePartType() == eScorePartType.Question)
				{
					if (mSurvey.getQuestions().GetQuesIdxByID(part.getChildID()) == -1)
					{
						remove.add(part);
					}
				}
				else
				{
					if (mSurvey.getScores().GetScoreByID(part.getChildID()) == null)
					{
						remove.add(part);
					}
				}
			}
			for (ScorePart part : remove)
			{
				this.getScoreParts().Remove(part);
			}
			remove.clear();
		}
		catch (Exception e)
		{

		}

	}

	/**
	 * A value of the wrong type leaves its field unchanged but still returns true. Only an index
	 * outside 0..10 returns false.
	 */
	@Override
	public boolean SetColumnData(int inIdx, Object inData)
	{
		boolean retVal = true;
		switch (inIdx)
		{
			case 0:
				if (inData instanceof Guid)
				{
					mSurveyID = (Guid) inData;
				}
				break;
			case 1:
				if (inData instanceof Integer)
				{
					mScoreID = ((Integer) inData);
				}
				break;
			case 2:
				if (inData instanceof String)
				{
					mName = (String) inData;
				}
				break;
			case 3:
				if (inData instanceof String)
				{
					mReportName = (String) inData;
				}
				break;
			case 4:
				if (inData instanceof Integer)
				{
					mFlags = ((Integer) inData);
				}
				break;
			case 5:
				if (inData instanceof Boolean)
				{
					mIsRoot = ((Boolean) inData);
				}
				break;
			case 6:
				if (inData instanceof Integer)
				{
					mReportOrder = ((Integer) inData);
				}
				break;
			case 7:
				if (inData instanceof Integer)
				{
					mDeleted = ((Integer) inData);
				}
				break;
			case 8:
				if (inData instanceof Integer)
				{
					mItemOrder = ((Integer) inData);
				}
				break;
			case 9:
				if (inData instanceof Boolean)
				{
					mIsSubScore = ((Boolean) inData);
				}
				break;
			case 10:
				if (inData instanceof Boolean)
				{
					mIsQA = ((Boolean) inData);
				}
				break;
			default:
				retVal = false;
				break;

		}

		return retVal;
	};

	/**
	 * Indices outside 0..10 return null.
	 */
	@Override
	public Object GetColumnData(int inIdx)
	{
		Object retVal = null;
		switch (inIdx)
		{
			case 0:
				retVal = mSurveyID;
				break;
			case 1:
				retVal = mScoreID;
				break;
			case 2:
				retVal = mName;
				break;
			case 3:
				retVal = mReportName;
				break;
			case 4:
				retVal = mFlags;
				break;
			case 5:
				retVal = mIsRoot;
				break;
			case 6:
				retVal = mReportOrder;
				break;
			case 7:
				retVal = mDeleted;
				break;
			case 8:
				retVal = mItemOrder;
				break;
			case 9:
				retVal = mIsSubScore;
				break;
			case 10:
				retVal = mIsQA;
				break;
			default:
				break;

		}

		return retVal;
	};

	@Override
	public int GetNumOfCols()
	{
		return sTypes.length;
	};

	@Override
	public String GetColumnName(int inIdx)
	{
		// An index outside the arrays throws ArrayIndexOutOfBoundsException.
		return sNames[inIdx];
	};

	@Override
	public Class GetColumnType(int inIdx)
	{
		return sTypes[inIdx];
	};

	/**
	 * Two scores are equal when both the survey ID and the score ID match. The name and parts are
	 * ignored.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean retVal = false;

		if (obj instanceof Score)
		{
			Score score = (Score) obj;
			if ((score.getSurveyID().equals(this.getSurveyID())) && (score.getScoreID() == this.getScoreID()))
			{
				retVal = true;
			}
			else
			{
				retVal = false;
			}
		}
		return retVal;
	}

	/**
	 * Returns null when the score has no parts. Otherwise it returns the flattened questions
	 * sorted by question index, and fills ioIDToWeight with question ID → weight.
	 */
	public Question[] GetScoreQuestions(HashMap<Integer, Integer> ioIDToWeight)
	{
		Question[] retVal = null;

		if ((this.getScoreParts() != null) && (this.getScoreParts().size() > 0))
		{
			ArrayList<Question> arr = new ArrayList<Question>();
			this.DoGetScoreQuestions(arr, ioIDToWeight);
			Collections.sort(arr, QIdxComparer.getInstance());
			retVal = arr.toArray(new Question[0]);
		}

		return retVal;
	}

	/**
	 * Depth-first walk. ioIDToWeight also acts as the visited set, so a question reached twice is
	 * listed once with the weight from its first occurrence. Child scores are looked up in the
	 * survey and followed, except for created parts, which are skipped.
	 */
	public void DoGetScoreQuestions(ArrayList ioList, HashMap<Integer, Integer> ioIDToWeight)
	{
		if ((this.getScoreParts() != null) && (this.getScoreParts().size() > 0))
		{

			for (ScorePart part : this.getScoreParts())
			{
				if (part.getScorePartType() == eScorePartType.Question)
				{
					Question tmp = mSurvey.getQuestions().GetQuestionByID(part.getChildID());
					if (tmp != null)
					{
						if (!ioIDToWeight.containsKey(part.getChildID()))
						{
							ioList.add(tmp);
							// keeep the weights
							ioIDToWeight.put(part.getChildID(), part.getWeight());
						}
					}
				}
				else if (part.getScorePartType() == eScorePartType.Score)
				{
					if (!part.getIsCreatedScorePart())
					{
						Score score = mSurvey.getScores().GetScoreByID(part.getChildID());
						if (score != null)
						{
							score.DoGetScoreQuestions(ioList, ioIDToWeight);
						}

					}
				}
			}
		}
	}
}
